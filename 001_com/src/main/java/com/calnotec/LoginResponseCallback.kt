/*
 * Finishes the login trace chain before handing the response to the caller's callback. It adds a
 * response node built from the code, message, token map and success flag, then closes the chain in
 * the client's ChainStore, passing true when the response failed. Only after that is the unchanged
 * response forwarded.
 */
package com.calnotec

import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.account.ams.trace.Chain

class LoginResponseCallback(
    private val chain: Chain,
    private val accountClient: AccountClientImpl,
    private val config: AcAccountConfig?,
    private val traceId: String,
    private val callback: AcCallback<AcApiResponse<AcAccountToken>>
) :AcCallback<AcApiResponse<AcAccountToken>> {
    override fun call(response: AcApiResponse<AcAccountToken>) {
        // 回传响应消息
        chain.add(
            accountClient.mContext,
            AcTraceHelper.mapOfBizResponse(
                accountClient.appId,
                config?.appKey ?: "",
                response.code,
                response.msg
            ),
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            "AcInnerAccountClient_login_response",
            "end",
            null,
            AcTraceHelper.mapOfAccountToken(response.data).toString(),
            response.isSuccess
        )

        //结束链路
        AcChainManager.closeChain(
            accountClient.mContext,
            ChainStore.getInstance(accountClient.mContext),
            traceId,
            !response.isSuccess
        )
        // Forwarding comes last, so the caller's callback runs only after the response node is
        // added and the chain is closed.
        callback.call(response)
    }
}
