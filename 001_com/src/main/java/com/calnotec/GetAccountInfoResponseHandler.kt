/*
 * Logs the account-info result code with the client's appId and the trace id, then passes the same
 * response object, without conversion, to the inner callback, which is typed to accept any value.
 */
package com.calnotec

import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo

class GetAccountInfoResponseHandler(
    private val accountClient: AccountClientImpl,
    private val traceId: String,
    private val innerCallback: AcCallback<Any>
) : (AcApiResponse<AcAccountInfo>) -> Unit {
    override  fun invoke(res: AcApiResponse<AcAccountInfo>) {
        AuthLogger.log(
            StringBuilder("getAccountInfo response ${res.code}, appId: ${accountClient.appId}, traceId: "),
            traceId, "AcInnerAccountClient"
        )
        innerCallback.call(res)
    }
}
