/*
 * Tracks master_switch_status from the advice settings provider, using the name both as the URI
 * path segment and as the column that the base queryStatus reads and saves.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.AdviceUtils

class BreenoAdviceSwitchStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = Uri.withAppendedPath(AdviceUtils.getAdviceSettingsUri(UmsEnv.getApplicationContext()),
        "master_switch_status")

    override fun getStatusName(): String {
        return "BreenoAdviceSwitchStatus"
    }

    override fun refreshStatus(context: Context) {
        // queryStatus gives false on failure or on an empty cursor, so this log line cannot tell
        // those apart from a real 0.
        val status = queryStatus(context,  getUri(), "master_switch_status")
        LogUtils2.info(getStatusName(), "getBreenoAdviceSwichStatus status: $status")
    }
}
