// Written from its callers: the account client of guest mode, in which no account is signed in: each
// request answers not signed in.
package com.calnotec

import android.content.Context
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcLoginParam
import com.platform.usercenter.account.ams.clients.IAcAccountClient
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum

/**
 * Each request here returns, or calls back at once on the caller's thread, a new ERROR_NOT_AUTH
 * response; the two boolean checks answer false. No method reads the context, the network or saved
 * state.
 */
class GuestClient : IAcAccountClient {
    /**
     * One generic helper serves token, info and id answers alike, because the error response
     * carries no data.
     */
    private fun <T> notAuth() = AcApiResponse<T>(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark)

    /**
     * isShowPage is ignored, so guest mode never opens a sign-in page; the callback has already
     * run when login returns.
     */
    override fun login(context: Context, isShowPage: Boolean, callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun loginWithParam(context: Context, isShowPage: Boolean, param: AcLoginParam?,
                                callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun getAccountInfo(callback: AcCallback<AcApiResponse<AcAccountInfo>>) = callback.call(notAuth())

    override fun getAccountToken(): AcApiResponse<AcAccountToken> = notAuth()

    override fun getAccountTokenAsync(callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun getH5Token(callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun getSdkToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun refreshToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) = callback.call(notAuth())

    override fun getId(): AcApiResponse<String> = notAuth()

    /**
     * false matches the error answers above, so callers see no saved token.
     */
    override fun isTokenExist(): Boolean = false

    /**
     * The switch is refused and nothing is stored, unlike AccountStore.setDefaultEnv.
     */
    override fun switchEnv(env: Int, isOpOverSea: Boolean?): Boolean = false
}
