/*
 * Logs the refresh-token result code with the client's appId and the trace id, then converts the
 * AuthResponse into an account token inside the client's scope before calling the inner callback.
 */
package com.calnotec

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AuthResponse

class RefreshTokenResponseHandler(
    private val accountClient: AccountClientImpl,
    private val traceId: String,
    private val innerCallback: AcCallback<Any>
) : (AcApiResponse<AuthResponse>) -> Unit {

     override fun invoke(res: AcApiResponse<AuthResponse>) {
        AuthLogger.log(
            StringBuilder("refreshToken response " + res.code + ", appId: ${accountClient.appId}, traceId: "),
            traceId,
            "AcInnerAccountClient"
        )
        // The conversion is an extension defined in AccountClientImpl, so it is only reachable
        // inside run on the client.
        innerCallback.call(accountClient.run { res.convertToAccountToken() })
    }
}
