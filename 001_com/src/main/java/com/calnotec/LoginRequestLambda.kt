/*
 * Runs one login request for a client behind a shared frequency controller. Every outcome goes
 * through one local handler, which logs the code, converts the AuthResponse into an account token
 * and passes it to the inner callback. If the controller intercepts, the answer comes from the
 * locally cached auth response or is a frequent-call error. Otherwise a request bean is serialized
 * into an IpcRequest, a trace node is recorded, and the request is sent over IPC. AuthCallback
 * receives the same controller and handler.
 */
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcLoginParam
import com.platform.usercenter.account.ams.helper.AcProcessForegroundMonitor
import com.platform.usercenter.account.ams.ipc.AcAuthLoginRequestBean
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.IpcRequest
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.util.AcEnvUtil
import com.platform.usercenter.common.util.AcJsonUtils
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper
import java.lang.ref.WeakReference

class LoginRequestLambda(
    private val context: Context,
    private val accountClient: AccountClientImpl,
    private val traceId :String,
    private val config: AcAccountConfig?,
    private val isShowPage: Boolean,
    private val request: AcLoginParam?,
) : (AcCallback<Any>) -> Unit {
    override  fun invoke(innerCallback: AcCallback<Any>) {
        // Only this weak reference to the caller's context goes to requestIpc; every other step
        // uses the client's own mContext.
        val weakCtx: WeakReference<Context> = WeakReference<Context>(context)
        val localAuthApi: LocalAuthApi = accountClient.cache
        val context3: Context = accountClient.mContext
        // A null config gives empty strings rather than null, so the frequency key, request bean
        // and basic info can still be built.
        val appId = config?.appId ?: ""
        val appKey = config?.appKey ?: ""
        // This handler is shared by the cached-success path, the frequency-error path and, through
        // AuthCallback, the IPC path, so every path logs and converts the same way.
        val function: (AcApiResponse<AuthResponse>) -> Unit = {
                res ->
            AuthLogger.log(
                StringBuilder("login response ${res.code}, appId: ${accountClient.appId}, traceId: "),
                traceId,"AcInnerAccountClient")
            innerCallback.call(accountClient.run { res.convertToAccountToken() })
        }

        // 防止多次调用
        var frequencyController: FrequencyController? = LocalAuthApi.cachedResponse
        // The controller is kept in the static LocalAuthApi.cachedResponse. Each invocation
        // therefore reuses the first one built, with both strategies registered in this order.
        if (frequencyController == null) {
            frequencyController = FrequencyController.Builder(context3, "authApiControl")
                .addStrategy("STRATEGY_SUCCESS").addStrategy(
                    "STRATEGY_ERROR"
                ).build()
            LocalAuthApi.cachedResponse = frequencyController
        }
        // The key is per appId; for example, appId "42" checks "42_auth_api". A null result means
        // no strategy intercepted; otherwise the result is the name of the intercepting strategy.
        val intercept = frequencyController.check(appId + "_auth_api")
        if (null != intercept) {
            AcLogUtil.e("AcAuthApi", "request freq, interrupted by $intercept , traceId: $traceId")
            if (intercept == "STRATEGY_SUCCESS") {
                // This answers from the locally stored auth response for this appId without making
                // an IPC call.
                function(localAuthApi.getLocalAuthResponse(context3, appId))
            } else {
                val result =
                    ResponseEnum.AUTH_CALLED_FREQUENTLY_ERROR
                // The error response carries only the enum's code and remark, and no data.
                function(AcApiResponse(result.code, result.remark))
            }
        } else {
            // The start time is taken before the bean is serialized, so the chain node's time span
            // includes request preparation.
            val start = System.currentTimeMillis()
            val isForeground: Boolean =
                AcProcessForegroundMonitor.getInstance().isForeground
            // The two nulls take fixed positions in the bean; the login parameter is passed
            // through even when it is null.
            val data: String = AcJsonUtils.toJson(
                AcAuthLoginRequestBean(
                    appId, appKey,
                    isForeground, isShowPage, null, null, request
                )
            )

            val ipcRequest = IpcRequest()
            ipcRequest.requestType = -1001
            ipcRequest.paramsJson = data
            ipcRequest.traceId = traceId
            AuthLogger.log(
                StringBuilder("request by isShowPage: " + isShowPage + ", isForeground: " + isForeground + ", traceId: "),
                traceId,"AcAuthApi"
            )
            // The node's extra field is the map's toString form, for example "{isShowPage=true,
            // isForeground=false}".
            AcChainManager.addChainNode(
                traceId, context3, AcTraceHelper.mapOfBizRequest(appId, appKey),
                start, System.currentTimeMillis(), "AcAuthApi_request", null,
                mapOf(
                    Pair(
                        "isShowPage",
                        isShowPage
                    ), Pair("isForeground", isForeground)
                ).toString(), null
            )
            val callback = AuthCallback(
                traceId, context3,
                appId, appKey,
                frequencyController, function
            )
            AcRequestHelper.requestIpc(true,
                context3,
                weakCtx,
                ipcRequest,
                AcEnvUtil.getBasicInfo(context3).apply {
                    this.bizAppId = appId
                    this.bizAppKey = appKey
                },
                AuthResponse::class.java,traceId,true,callback)
        }
    }
}
