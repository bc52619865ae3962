/*
 * Tracks the seedling_permission_guide_status value of the advice settings provider, whose URI is
 * the settings URI with that name appended; the shared queryStatus reads and persists it.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.AdviceUtils

class BreenoAdvicePermissionGuideStrategy(status: Status) : GroupCardPointStrategy(status) {
    override fun getUri(): Uri = Uri.withAppendedPath(AdviceUtils.getAdviceSettingsUri(UmsEnv.getApplicationContext()),
        "seedling_permission_guide_status")

    override fun getStatusName(): String {
        return "BreenoAdvicePermissionGuideStatus"
    }

    override fun refreshStatus(context: Context) {
        // The same string names the column read; the returned value is only logged, since
        // queryStatus has already saved it.
        val status = queryStatus(context, getUri(), "seedling_permission_guide_status")
        LogUtils2.info(getStatusName(), "getBreenoAdvicePermissionGuideStatus status: $status")
    }

}
