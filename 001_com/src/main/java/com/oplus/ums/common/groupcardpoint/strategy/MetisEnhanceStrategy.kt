/*
 * Tracks the secure setting metis_strengthen_service_toggle, read with a default of 0, so only an
 * explicit 1 is stored as true; the observed URI comes from PermissionUris.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.groupcardpoint.permission.PermissionUris
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils

class MetisEnhanceStrategy(status: Status) : GroupCardPointStrategy(status) {

    override fun getUri(): Uri = PermissionUris.metisToggleUri

    override fun getStatusName(): String {
        return "MetisEnhanceStatus"
    }

    override fun refreshStatus(context: Context) {
        var status = false
        context.runCatching {
            // If the read throws, saveStatus is skipped, so the stored value keeps its last state
            // while the log reports false.
            status = AppSettingUtils.getSecureInt(contentResolver, "metis_strengthen_service_toggle", 0) == 1
            saveStatus(status)
        }.onFailure {
            LogUtils2.error(getStatusName(), "getMetisEnhanceStatus fail: ", it)
        }
        LogUtils2.info(getStatusName(), "getMetisEnhanceStatus status: $status")
    }

}
