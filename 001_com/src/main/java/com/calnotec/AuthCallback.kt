/*
 * Handles the answer to an auth request. It maps the response code, adds a trace node, checks and
 * saves any returned auth data, and reacts to two error codes. It then records the result in the
 * FrequencyController and passes it to the caller's lambda. Each step runs once, in this order.
 * The one exception is an id-token parse failure: call then runs again with a PARSE_ID_ERROR
 * response in place of the original, and only that response reaches the cache and the callback.
 */
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcJsonUtils
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper

internal class AuthCallback(
    val traceId: String,
    val context: Context,
    val appId: String,
    val appKey: String,
    val responseCache: FrequencyController,
    val callback: (AcApiResponse<AuthResponse>) -> Unit
) : AcCallback<AcApiResponse<AuthResponse>> {

    override fun call(response: AcApiResponse<AuthResponse>) {
        var data: AcApiResponse<AuthResponse> = response
        // Taken before logging, so the trace node's cost covers the time from here until the node
        // is built.
        val responseTime: Long = System.currentTimeMillis()
        val originalCode: Int = data.code
        // A new response is built only when the mapped code differs from the original one. It
        // keeps the same msg and data, so the steps below see only the mapped code.
        val code: Int = IconUriResolver.mapResponseCode(data.code)
        if (code != originalCode) {
            data = AcApiResponse(code, data.msg, data.data)
        }
        AcLogUtil.i("AcAuthApi", "auth finish. response: ${data.code}, data is null? ${data.data == null}，traceId: $traceId")
        AcLogUtil.s("AcAuthApi", "auth finish, response " + AcJsonUtils.toJson(data))
        AcChainManager.addChainNode(
            traceId = traceId,
            context = context,
            bizMap = AcTraceHelper.mapOfBizResponse(appId, appKey, data.code, data.msg),
            costTimeStart = responseTime,
            costTimeEnd = System.currentTimeMillis(),
            key = "AcAuthApi_response",
            businessMethod = null,
            businessParam = null,
            businessResult = AcTraceHelper.mapOfAuthResponse(data.data).toString()
        )
        val presult: AuthResponse? = data.data
        if (presult != null) {
            if (!AcRequestHelper.parseIdToken(presult)) {
                AcLogUtil.e("AcAuthApi", "it parse error!")
                // The original response is dropped. It is neither saved, recorded nor passed on;
                // the nested call handles the error response instead.
                ResponseEnum.PARSE_ID_ERROR.let { call(AcApiResponse(it.code, it.remark)) }
                return
            }
            // Auth data is saved only after its id token parses.
            AcRequestHelper.saveAuthResponse(context, presult, appId)
        }
        // The branches test the mapped code. response.msg equals data.msg, because mapping keeps
        // the msg.
        if (code == ResponseEnum.REMOTE_SERVICE_DEAD.code) {
            AcTraceHelper.binderDepthTrace(appId, appKey, AcEnvUtil.getPkgName(context), AcEnvUtil.getPkgVersion(context), System.currentTimeMillis(), code, response.msg ?: "", traceId)
        } else if (code == ResponseEnum.NET_AUTH_EXPIRED.code) {
            AcRequestHelper.clearLocalData(context)
        }
        // The key is appId plus "_auth_api". The response is recorded before the caller is
        // notified, so the controller already holds it when the callback runs.
        responseCache.record(appId + "_auth_api", data)
        callback(data)
    }

}
