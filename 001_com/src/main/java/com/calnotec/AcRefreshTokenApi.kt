// Written from its callers: asks the account service for a fresh token for the business app and saves
// it; refreshing the old token also logs its answer (OldTokenRefreshCallback).
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcRequestHelper

/**
 * Asks the account service over IPC for a new token and stores a successful answer before
 * reporting it.
 */
class AcRefreshTokenApi {
    fun refreshToken(context: Context, appId: String, appKey: String, traceId: String, isRefreshOldToken: Boolean,
                     handler: (AcApiResponse<AuthResponse>) -> Unit) {
        val request = IpcRequest().apply {
            // The flag picks between the two refresh request types.
            requestType = if (isRefreshOldToken) REQUEST_REFRESH_OLD_TOKEN else REQUEST_REFRESH_TOKEN
            this.traceId = traceId
        }
        val basicInfo = AcEnvUtil.getBasicInfo(context).apply {
            bizAppId = appId
            bizAppKey = appKey
        }
        AcRequestHelper.requestIpc(false, context, request, basicInfo, AuthResponse::class.java, traceId, true,
            object : AcCallback<AcApiResponse<AuthResponse>> {
                override fun call(result: AcApiResponse<AuthResponse>) {
                    // Only a successful answer that carries data is saved for appId, and this
                    // happens before the old-token callback and the handler run.
                    result.data?.takeIf { result.isSuccess }?.let { AcRequestHelper.saveAuthResponse(context, it, appId) }
                    // Only old-token refreshes also pass the answer to OldTokenRefreshCallback.
                    if (isRefreshOldToken) OldTokenRefreshCallback().call(result)
                    // handler gets every answer, failed ones included.
                    handler(result)
                }
            })
    }

    private companion object {
        const val REQUEST_REFRESH_TOKEN = -1002
        const val REQUEST_REFRESH_OLD_TOKEN = -1003
    }
}
