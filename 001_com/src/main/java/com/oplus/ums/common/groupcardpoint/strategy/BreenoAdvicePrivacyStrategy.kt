/*
 * Tracks personal_privacy_status from the advice settings provider, appending that name to the
 * settings URI and letting the base queryStatus read the column and save it.
 */
package com.oplus.ums.common.groupcardpoint.strategy

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.permission.Status
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.switches.AdviceUtils

class BreenoAdvicePrivacyStrategy(status: Status) : GroupCardPointStrategy(status) {
    override fun getUri(): Uri = Uri.withAppendedPath(AdviceUtils.getAdviceSettingsUri(UmsEnv.getApplicationContext()),
        "personal_privacy_status")

    override fun getStatusName(): String {
        return "BreenoAdvicePrivacyStatus"
    }

    override fun refreshStatus(context: Context) {
        // If the query fails or returns no rows, false is logged and the stored value is left
        // unchanged.
        val status = queryStatus(context, getUri(),  "personal_privacy_status")
        LogUtils2.info(getStatusName(), "getBreenoAdvicePrivacyStatus status: $status")
    }
}
