/*
 * Minimal retry policy that keeps the controller only for logging. A failed check is logged and
 * nothing is rescheduled, the retry time is a fixed 30000 ms, and network changes and successes
 * are ignored.
 */
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

/**
 * 默认重试策略
 */
class DefaultRetryPolicy : IRetryPolicy {

    private var cloudCtrl: TangramConfigCtrl? = null

    override fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>) {
        this.cloudCtrl = cloudConfigCtrl
    }

    override fun getRetryTime(): Long = 30 * 1000L

    override fun onCheckUpdateFailed(tag: String) {
        cloudCtrl?.logger?.log("DefaultRetryPolicyTAG", "request failed.....default policy catch")
    }

    override fun onNetChanged() {
    }

    override fun onRetrySuccess() {
    }
}
