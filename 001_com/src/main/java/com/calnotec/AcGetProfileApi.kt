// Written from its callers: the signed-in account's id (from the saved sign-in) and its profile (asked
// of the account service).
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcRequestHelper

/**
 * Two account queries: a local read of the signed-in id, and an IPC request to the account service
 * for the profile.
 */
class AcGetProfileApi {
    /**
     * Reads the saved sign-in for appId; a missing or empty id answers ERROR_NOT_AUTH, otherwise
     * success carrying the id.
     */
    fun getId(context: Context, appId: String): AcApiResponse<String> {
        val id = LocalAuthApi().getLocalAuthResponse(context, appId).data?.id
        return if (id.isNullOrEmpty()) {
            AcApiResponse(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark)
        } else {
            AcApiResponse(ResponseEnum.SUCCESS.code, data = id)
        }
    }

    /**
     * The answer arrives asynchronously through handler, not through the return value.
     */
    fun getAccountInfo(context: Context, appId: String, appKey: String, traceId: String,
                       handler: (AcApiResponse<AcAccountInfo>) -> Unit) {
        val request = IpcRequest().apply {
            requestType = REQUEST_ACCOUNT_INFO
            this.traceId = traceId
        }
        // The caller's app id and key are set on the device's basic info, which travels with the
        // request.
        val basicInfo = AcEnvUtil.getBasicInfo(context).apply {
            bizAppId = appId
            bizAppKey = appKey
        }
        AcRequestHelper.requestIpc(false, context, request, basicInfo, AcAccountInfo::class.java, traceId, true,
            object : AcCallback<AcApiResponse<AcAccountInfo>> {
                // The account service's reply, parsed as AcAccountInfo, reaches handler unchanged.
                override fun call(result: AcApiResponse<AcAccountInfo>) = handler(result)
            })
    }

    private companion object {
        const val REQUEST_ACCOUNT_INFO = -1004
    }
}
