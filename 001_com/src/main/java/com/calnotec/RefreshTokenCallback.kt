/*
 * Wraps a token-refresh callback. The response is added as a node to the trace chain, the chain is
 * closed, and only then is the response passed on unchanged. OldTokenRefreshCallback only logs the
 * old-token refresh result.
 */
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.account.ams.trace.Chain
import com.platform.usercenter.common.util.AcLogUtil

class RefreshTokenCallback(
    private val chain: Chain,
    private val context: Context,
    private val accountClient: AccountClientImpl,
    private val config: AcAccountConfig?,
    private val traceId: String,
    private val callback: AcCallback<AcApiResponse<AcAccountToken>>
) : AcCallback<AcApiResponse<AcAccountToken>> {
     /**
      * Both timestamps are read at almost the same moment, so this node records almost no cost.
      * The node is marked with the response's success flag.
      */
     override fun call(response: AcApiResponse<AcAccountToken>) {
        // 回传响应消息
        chain.add(
            context,
            AcTraceHelper.mapOfBizResponse(
                accountClient.appId,
                config?.appKey ?: "",
                response.code,
                response.msg
            ),
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            "AcInnerAccountClient_refreshToken_response",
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
        // The caller is notified only after the chain has been closed.
        callback.call(response)
    }
}

/** Logs the answer when the old token is refreshed. */
internal class OldTokenRefreshCallback : AcCallback<AcApiResponse<*>> {
    /**
     * Logs only the code and whether data is null. Nothing is forwarded.
     */
    override fun call(response: AcApiResponse<*>) {
        AcLogUtil.i("AcRefreshTokenApi", "refreshOldToken response code: ${response.code}, data is null? ${response.data == null}")
    }
}
