/*
 * Mirrors a system integer, read by AppSettingUtils.getSystemInt, into the stored status, counting
 * only 1 as enabled; the observed URI comes from PermissionUris.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class DeepthinkerEnhanceStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.deepthinkerUri

    override fun getStatusName(): String {
        return "DeepthinkerEnhanceStatus"
    }

    override fun refreshStatus(context: Context) {
        var status = false
        context.runCatching {
            // On any exception nothing is saved, so the previous stored value stays and the log
            // reports false.
            status = AppSettingUtils.getSystemInt(contentResolver) == 1
            saveStatus(status)
        }.onFailure {
            LogUtils2.error(getStatusName(), "getDeepthinkerEnhanceStatus fail: ", it)
        }
        LogUtils2.info(getStatusName(), "getDeepthinkerEnhanceStatus status: $status")
    }
}
