/*
 * Fetches the signed-in user's profile and turns it into an AcAccountInfo response.
 * RealAccountInfoTask is the function that AccountClientHub.getAccountInfo hands to the scheduler.
 * It rejects logged-out users with ERROR_NOT_AUTH and otherwise asks the SDK for the signed-in
 * account. SignInAccountCallback then maps the SDK result to one of three outcomes:
 * REMOTE_DATA_NULL, a converted failure code, or SUCCESS with the account data.
 */
package com.calnotec

import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.common.util.AcLogUtil

private const val TAG = "AcOldAccountClient"

/**
 * @see AccountClientHub.getAccountInfo
 */
internal class RealAccountInfoTask(private val hub: AccountClientHub, private val traceId: String) :
    (AcCallback<Any>) -> Unit {
    /**
     * The logged-out branch answers innerCallback directly; otherwise the answer comes later from
     * SignInAccountCallback.onReqFinish.
     */
    override fun invoke(innerCallback: AcCallback<Any>) {
        val isLogin = AccountAgent.isLogin(hub.context4, "")
        AuthLogger.log(StringBuilder("realGetAccountInfo, isLogin? $isLogin，traceId: "), traceId, TAG)
        if (!isLogin) {
            val code: ResponseEnum = ResponseEnum.ERROR_NOT_AUTH
            innerCallback.call(AcApiResponse<Any?>(code.code, code.remark, null))
            return
        }

        AccountAgent.getSignInAccount(
            hub.context4, "",
            SignInAccountCallback(traceId, innerCallback)
        )
    }

    /**
     * Only onReqFinish answers the callback; the start and loading events are just logged with the
     * trace ID.
     */
    private class SignInAccountCallback(
        private val traceId: String,
        private val callback: AcCallback<Any>
    ) : AccountNameTask.onReqAccountCallback<SignInAccount> {
        override fun onReqStart() {
            AuthLogger.log(StringBuilder("realGetAccountInfo start..traceId: "), traceId, TAG)
        }

        override fun onReqFinish(data: SignInAccount?) {
            val accountData = data
            AcLogUtil.s(
                TAG,
                "request realGetAccountInfo finish, data: $accountData，traceId: $traceId"
            )
            AuthLogger.log(StringBuilder("request realGetAccountInfo finish, data is null? " + (accountData == null) + "，traceId: "), traceId, TAG)
            if (accountData == null) {
                val code: ResponseEnum = ResponseEnum.REMOTE_DATA_NULL
                callback.call(AcApiResponse<Any?>(code.code, code.remark, null))
                return
            }

            // An account that is returned but not logged in is reported with the SDK result code
            // passed through ResultCodeConverter, plus its message, or an empty message when there
            // is none.
            if (!accountData.isLogin) {
                val code = ResultCodeConverter.convertCode(accountData.resultCode)
                val msg = (if (accountData.resultMsg == null) "" else accountData.resultMsg)!!
                AcLogUtil.e(
                    TAG, "request realGetAccountInfo fail, code: "
                            + code + ", msg: " + msg + "，traceId: " + traceId
                )
                callback.call(AcApiResponse<Any?>(code, msg, null))
                return
            }

            AuthLogger.log(StringBuilder("realGetAccountInfo success，traceId: "), traceId, TAG)
            // Missing user info still yields SUCCESS: the four constructor fields become empty
            // strings and every optional setter receives null.
            val userInfo = accountData.userInfo
            val info = AcAccountInfo(
                userInfo?.avatarUrl ?: "",
                userInfo?.userName ?: "",
                userInfo?.accountName ?: "",
                userInfo?.ssoid ?: ""
            )
            info.setSex(userInfo?.gender)
            info.setClassifyByAge(userInfo?.classifyByAge)
            info.setStatus(userInfo?.status)
            info.setMaskedMobile(userInfo?.boundPhone)
            info.setMaskedEmail(userInfo?.boundEmail)
            info.setCountry(userInfo?.country)

            // True only when user info exists and does not ask for a name change. For example, a
            // null userInfo gives false here and a null register time on the next line.
            info.setNameHasModified(userInfo != null && !userInfo.userNameNeedModify)
            info.setRegisterTime(if (userInfo == null) null else userInfo.registerTime)
            val code = ResponseEnum.SUCCESS
            callback.call(AcApiResponse(code.code, code.remark, info))
        }

        override fun onReqLoading() {
            AuthLogger.log(StringBuilder("realGetAccountInfo loading..traceId: "), traceId, TAG)
        }
    }
}
