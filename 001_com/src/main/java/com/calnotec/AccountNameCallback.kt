// Written from its callers: turns the old account SDK's sign-in answer into the token answer of the
// request that asked for it.
package com.calnotec

import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum

/**
 * Adapts the old SDK's sign-in request callback. Start and loading are only logged with the trace
 * id. The finish result becomes exactly one AcApiResponse on callback.
 */
class AccountNameCallback<T>(
    private val requestName: String,
    private val traceId: String?,
    private val hub: AccountClientHub,
    private val callback: AcCallback<Any?>
) : AccountNameTask.onReqAccountCallback<SignInAccount> {

    override fun onReqStart() {
        AuthLogger.log(StringBuilder("$requestName start, traceId: "), traceId, TAG)
    }

    override fun onReqLoading() {
        AuthLogger.log(StringBuilder("$requestName loading, traceId: "), traceId, TAG)
    }

    override fun onReqFinish(data: SignInAccount?) {
        if (data == null) {
            // A null account answers REMOTE_DATA_NULL and stops there.
            callback.call(AcApiResponse<Any?>(ResponseEnum.REMOTE_DATA_NULL.code, ResponseEnum.REMOTE_DATA_NULL.remark))
            return
        }
        if (!data.isLogin) {
            // A signed-out account passes on its own result code, converted by
            // ResultCodeConverter, and an empty message when it has none.
            callback.call(AcApiResponse<Any?>(ResultCodeConverter.convertCode(data.resultCode), data.resultMsg ?: ""))
            return
        }
        AuthLogger.log(StringBuilder("$requestName success, traceId: "), traceId, TAG)
        val user = data.userInfo
        // Only the token, ssoid and country are filled, and the other fields are empty strings;
        // missing user info leaves ssoid and country empty too.
        callback.call(AcApiResponse<Any?>(ResponseEnum.SUCCESS.code, ResponseEnum.SUCCESS.remark,
            AcAccountToken(data.token, "", user?.ssoid ?: "", "", user?.country ?: "", "")))
    }

    private companion object {
        /**
         * Log lines use this tag, the name of the old account client.
         */
        const val TAG = "AcOldAccountClient"
    }
}
