/*
 * Stores the group_card_component_pos global setting as a raw integer rather than a boolean, so it
 * goes through saveToLocal under the same per-status key; -1 stands for a missing or unreadable
 * value.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class GroupCardComponentPosStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.componentPosUri

    override fun getStatusName(): String {
        return "GroupCardComponentPos"
    }

    override fun refreshStatus(context: Context) {
        // -1 marks "unknown" both as the global-setting default and when the read fails.
        var status = -1
        context.runCatching {
            status = AppSettingUtils.getGlobalInt(contentResolver, "group_card_component_pos", -1)
            // Unlike the other strategies this saves an Int: a setting of 2 is stored as 2, not as
            // true or false.
            saveToLocal(status)
        }.onFailure {
            LogUtils2.error(getStatusName(), "getGroupCardComponentPos fail: ", it)
        }
        LogUtils2.info(getStatusName(), "getGroupCardComponentPos status: $status")
    }
}
