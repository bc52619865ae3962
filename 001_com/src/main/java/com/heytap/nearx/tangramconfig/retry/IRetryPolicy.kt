// Written from its callers: part of the bundled cloud-config SDK that the tree lacks.
package com.heytap.nearx.tangramconfig.retry

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl

/** When and how often a failed check-update is tried again. */
interface IRetryPolicy {
    fun attach(cloudConfigCtrl: TangramConfigCtrl, context: Context, map: Map<String, String>)
    fun getRetryTime(): Long
    fun onCheckUpdateFailed(tag: String)
    fun onNetChanged()
    fun onRetrySuccess()
}
