package com.calnotec

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.common.util.AcLogUtil

internal class RefreshTokenCallback : AcCallback<AcApiResponse<*>> {
    override fun call(response: AcApiResponse<*>) {
        // Only logs the outcome and does not act on the refreshed token.
        AcLogUtil.i("AcRefreshTokenApi", "refreshOldToken response code: ${response.code}, data is null? ${response.data == null}")
    }
}
