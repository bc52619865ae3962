/*
 * Tracks the secure setting group_card_used_state, read with a default of 0, so an absent setting
 * stores false and only an explicit 1 stores true.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class GroupCardUsedStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.groupCardUsedUri

    override fun getStatusName(): String {
        return "GroupCardUsedStatus"
    }

    override fun refreshStatus(context: Context) {
        var status = false
        context.runCatching {
            // A failed read saves nothing; the log then shows false whatever the stored value is.
            status = AppSettingUtils.getSecureInt(contentResolver, "group_card_used_state", 0) == 1
            saveStatus(status)
        }.onFailure {
            LogUtils2.error(getStatusName(), "getGroupCardUsedStatus fail: ", it)
        }
        LogUtils2.info(getStatusName(), "getGroupCardUsedStatus status: $status")
    }
}
