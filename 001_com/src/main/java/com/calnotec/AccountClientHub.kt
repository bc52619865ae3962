/*
 * Adapts the AccountAgent SDK to the BaseAccountClient interface and turns its sign-in callbacks
 * into AcApiResponse results. getInstance hands out a single shared instance. Each asynchronous
 * request is wrapped as a task that the scheduler runs under a fresh trace ID and request name,
 * and the result comes back through AccountNameCallback or RealAccountInfoTask. The tasks check
 * login state on context4 before calling the SDK and report ERROR_NOT_AUTH when that check fails.
 * Login and refresh reinitialise the SDK with an AccountExtension before requesting sign-in, while
 * getAccountToken blocks a worker thread until getAccountTokenAsync answers.
 */
package com.calnotec

import android.annotation.SuppressLint
import android.content.Context
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcLoginParam
import com.platform.usercenter.account.ams.clients.AcAccountScheduler
import com.platform.usercenter.account.ams.helper.AcProcessForegroundMonitor
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcThreadPoolUtils
import com.platform.usercenter.common.util.Submitter

private const val TAG = "AcOldAccountClient"

class AccountClientHub(context: Context) : BaseAccountClient(context) {

    /**
     * Runs every request as a named task with a trace ID, and its timeout also limits the blocking
     * wait in getAccountToken.
     */
    internal val scheduler = AcAccountScheduler("AcOldAccountClient", "")
    /**
     * Context kept for the client's lifetime and used by the SDK calls that take no context
     * argument; login uses its own context parameter instead.
     */
    internal var context4: Context
    private var sdkConfig: AccountSDKConfig? = null

    init {
        context4 = context
    }

    /**
     * Delegates to the base class but always reports true, ignoring the base call's outcome.
     */
    override fun switchEnv(env: Int, b: Boolean?): Boolean {
        super.switchEnv(env, b);
        return true;
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AccountClientHub? = null

        @JvmStatic
        fun getInstance(context: Context): AccountClientHub {
            // Double-checked creation: the context from the first call builds the single instance,
            // and contexts passed in later calls are ignored.
            return instance ?: synchronized(this) {
                instance ?: AccountClientHub(context).also { instance = it }
            }
        }

        private fun initSdkWithExtension(hub: AccountClientHub, isShowPage: Boolean) {
            // Keeps the config that was active before this call, builds a copy of it that carries
            // AccountExtension(isShowPage), and reinitialises the SDK with that copy.
            hub.sdkConfig = AccountAgentClient.get().config
            val config = AccountAgentClient.get().config
                .newBuilder()
                .extension(AccountExtension(isShowPage))
                .create()
            AccountAgentClient.get().init(config)
        }

    }

    override fun getAccountInfo(callback: AcCallback<AcApiResponse<AcAccountInfo>>) {
        // A call from the main thread is reposted to a worker thread, where the method runs again
        // and takes the else branch to queue RealAccountInfoTask.
        if (AcThreadPoolUtils.isMainThread) {
            AcLogUtil.i(TAG, "run getAccountInfo on new thread")
            AcThreadPoolUtils.runOnWorkerThread(
                Runnable { this@AccountClientHub.getAccountInfo(callback) })
        } else {
            val traceId = AcTraceHelper.createTraceId()
            scheduler.executeAsync("REQUEST_GET_USER_INFO", traceId, callback, RealAccountInfoTask(this, traceId))
        }
    }

    override fun getAccountToken(): AcApiResponse<AcAccountToken?> {
        //Only support the method in worker thread
        if (AcThreadPoolUtils.isMainThread) {
            // A call from the main thread gets GET_TOKEN_IN_MAIN_ERROR at once rather than
            // blocking.
            AcLogUtil.e(TAG, "getAccountToken error: main thread")
            val code = ResponseEnum.GET_TOKEN_IN_MAIN_ERROR
            return AcApiResponse<AcAccountToken?>(code.code, code.remark, null)
        }

        // runInBlock supplies a Submitter as this, and SubmitCallback forwards the async result to
        // it, so this thread waits up to the scheduler timeout for getAccountTokenAsync.
        var response: AcApiResponse<AcAccountToken?>? = AcThreadPoolUtils.runInBlock<AcApiResponse<AcAccountToken?>>(scheduler.getTimeout()) {
            this@AccountClientHub.getAccountTokenAsync(TokenBlock.SubmitCallback(this))
        }

        // A null result from runInBlock becomes ERROR_UNKNOWN_INNER_ERROR, so the caller always
        // gets a non-null response.
        if (response == null) {
            AcLogUtil.e(TAG, "getAccountToken error, data is null")
            val code = ResponseEnum.ERROR_UNKNOWN_INNER_ERROR
            response = AcApiResponse<AcAccountToken?>(code.code, code.remark, null)
        }

        return response
    }

    override fun getAccountTokenAsync(callback: AcCallback<AcApiResponse<AcAccountToken?>>) {
        val traceId = AcTraceHelper.createTraceId()
        scheduler.executeAsync<AcAccountToken?>("REQUEST_GET_ACCOUNT", traceId, callback,
            { innerCallback: AcCallback<Any> ->
                val isLogin = AccountAgent.isLogin(context4, "")
                AuthLogger.log(StringBuilder("getAccountTokenAsync, isLogin? $isLogin，traceId: "), traceId, TAG)
                if (!isLogin) {
                    val code = ResponseEnum.ERROR_NOT_AUTH
                    innerCallback.call(AcApiResponse<Any?>(code.code, code.remark, null))
                    return@executeAsync
                }

                // The signed-in account reaches innerCallback through AccountNameCallback, tagged
                // REQUEST_GET_ACCOUNT.
                AccountAgent.getSignInAccount(
                    context4,
                    "",
                    createCallback(this, traceId, "REQUEST_GET_ACCOUNT", innerCallback)
                )
            })
    }

    /**
     * Reads the stored account synchronously, with no scheduler and no thread check. A missing
     * entity gives ERROR_NOT_AUTH, a null ssoid gives REMOTE_DATA_NULL, and otherwise the result
     * is SUCCESS with the ssoid as data and a null message.
     */
    override fun getId(): AcApiResponse<String?> {
        val entity = AccountAgent.getAccountEntity(context4, "")
        if (entity == null) {
            AcLogUtil.e(TAG, "getId failed! User didn't login")
            val code = ResponseEnum.ERROR_NOT_AUTH
            return AcApiResponse<String?>(code.code, code.remark, null)
        }
        val id = entity.ssoid
        if (id == null) {
            AcLogUtil.e(TAG, "getId failed! id is null")
            val code = ResponseEnum.REMOTE_DATA_NULL
            return AcApiResponse<String?>(code.code, "Id is null", null)
        }
        AcLogUtil.i(TAG, "getId success")
        val code = ResponseEnum.SUCCESS
        return AcApiResponse<String?>(code.code, null, id)
    }

    override fun isTokenExist(): Boolean {
        return AccountAgent.isLogin(context4, "")
    }

    override fun login(
        context: Context,
        isShowPage: Boolean,
        callback: AcCallback<AcApiResponse<AcAccountToken?>>
    ) {
        // Older account app and no login page requested: reuse an existing login, otherwise report that a page is needed
        if(AccountPackageUtils.getAccountPackageVersion(context) < 8_23_00 && !isShowPage) {
            // Example: with a version of 8_22_00, isShowPage false and no login,
            // AUTH_NOT_SHOW_PAGE goes straight to the callback without passing through the
            // scheduler. With a login, the token arrives through getAccountTokenAsync instead.
            if (AccountAgent.isLogin(context, "")) {
                AcLogUtil.i(TAG, "account isLogin, start getAccountToken")
                getAccountTokenAsync(callback)
            } else {
                AcLogUtil.i(TAG, "account isUnLogin, isShowPage needs to be set to true")
                val code = ResponseEnum.AUTH_NOT_SHOW_PAGE
                callback.call(AcApiResponse<AcAccountToken?>(code.code, code.remark, null))
            }

            // Returning here keeps this case from falling through to the sign-in request below.
            return;
        }

        val traceId = AcTraceHelper.createTraceId()
        scheduler.executeAsync<AcAccountToken?>(
            "REQUEST_AUTH_SIGN_IN",
            traceId,
            callback,
            { innerCallback: AcCallback<Any> ->
                initSdkWithExtension(this, isShowPage)
                // initSdkWithExtension must run before reqSignInAccount so the request sees the
                // new isShowPage setting. This call uses the caller's context, not context4.
                AccountAgent.reqSignInAccount(
                    context,
                    "",
                    createCallback(this, traceId, "REQUEST_AUTH_SIGN_IN", innerCallback)
                )
            })
    }

    override fun loginWithParam(
        context: Context,
        isShowPage: Boolean,
        acLoginParam: AcLoginParam?,
        callback: AcCallback<AcApiResponse<AcAccountToken?>>
    ) {
        // acLoginParam is ignored, so this behaves exactly like login.
        AcLogUtil.i(TAG, "not support login with param, just common login")
        login(context, isShowPage, callback)
    }

    override fun refreshToken(callback: AcCallback<AcApiResponse<AcAccountToken?>>) {
        val traceId = AcTraceHelper.createTraceId()
        scheduler.executeAsync<AcAccountToken?>("REQUEST_REFRESH_TOKEN", traceId, callback,
            { innerCallback: AcCallback<Any> ->
                if (!AcProcessForegroundMonitor.getInstance().isForeground) {
                    AcLogUtil.e(
                        TAG,
                        "refreshToken failed, app is in background，traceId: $traceId"
                    )
                    val code = ResponseEnum.ERROR_JUMP_IN_BACKGROUND
                    innerCallback.call(
                        AcApiResponse<Any?>(
                            code.code,
                            "Can't refresh token in background",
                            null
                        )
                    )
                    return@executeAsync
                }

                val isLogin = AccountAgent.isLogin(context4, "")
                AuthLogger.log(StringBuilder("refreshToken, isLogin? $isLogin，traceId: "), traceId, TAG)
                if (!isLogin) {
                    val code = ResponseEnum.ERROR_NOT_AUTH
                    innerCallback.call(AcApiResponse<Any?>(code.code, code.remark, null))
                    return@executeAsync
                }

                // Refresh reuses the sign-in request with isShowPage false, and only after the
                // login check has passed.
                initSdkWithExtension(this, false)
                AccountAgent.reqSignInAccount(
                    context4, "",
                    createCallback(this, traceId, "REQUEST_REFRESH_TOKEN", innerCallback)
                )
            })
    }

    private class TokenBlock {
        /**
         * Bridges the callback API to runInBlock by submitting each response it receives to the
         * waiting Submitter.
         */
        class SubmitCallback(private val submitter: Submitter<AcApiResponse<AcAccountToken?>>) :
            AcCallback<AcApiResponse<AcAccountToken?>> {
            override fun call(response: AcApiResponse<AcAccountToken?>) {
                submitter.submit(response)
            }
        }
    }

    /**
     * @see .getAccountTokenAsync
     * @see .login
     * @see .refreshToken
     */
    private fun createCallback(
        hub: AccountClientHub,
        traceId: String?,
        requestName: String,
        callback: AcCallback<*>
    ): AccountNameTask.onReqAccountCallback<SignInAccount> {
        // The wildcard callback is cast unchecked to AcCallback<Any?> so that AccountNameCallback
        // can deliver any response type; every shown caller passes this as hub.
        return AccountNameCallback<Any?>(requestName, traceId, hub, callback as AcCallback<Any?>)
    }
}
