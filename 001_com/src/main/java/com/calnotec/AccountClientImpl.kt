/*
 * Serves access tokens for one appId from a local auth cache, and falls back to login or token
 * refresh when the cache is stale, missing or belongs to another account. getAccountToken blocks a
 * worker thread on getAccountTokenAsync. That method reads the login status and the cached auth
 * response, then returns the cache, calls requestRefresh or login, or reports not-authorized.
 * Login, refresh and account-info requests all run on the scheduler built in init, each tagged
 * with a fresh trace id; login and refresh also record a start entry on a new trace chain.
 */
package com.calnotec

import android.app.Activity
import android.content.Context
import com.platform.usercenter.account.ams.AcAccountConfig
import com.platform.usercenter.account.ams.AcAccountManager
import com.platform.usercenter.account.ams.apis.AcCallback
import com.platform.usercenter.account.ams.apis.beans.AcAccountToken
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse
import com.platform.usercenter.account.ams.bean.AcLoginParam
import com.platform.usercenter.account.ams.clients.AcAccountScheduler
import com.platform.usercenter.account.ams.ipc.AcAccountInfo
import com.platform.usercenter.account.ams.ipc.AuthResponse
import com.platform.usercenter.account.ams.ipc.ResponseEnum
import com.platform.usercenter.account.ams.trace.AcChainManager
import com.platform.usercenter.account.ams.trace.AcTraceHelper
import com.platform.usercenter.common.util.AcJsonUtils
import com.platform.usercenter.common.util.AcLogUtil
import com.platform.usercenter.common.util.AcRequestHelper
import com.platform.usercenter.common.util.AcThreadPoolUtils

/**
 * description：ac客户端账号内部服务实现类
 */
class AccountClientImpl(val appId: String, context: Context) : BaseAccountClient(context) {

    var mContext: Context = context
    /**
     * The cache instance is created on first access through the delegate below; the refresh and
     * profile APIs are likewise built lazily from their suppliers.
     */
    private val cacheLazy: Lazy<LocalAuthApi> = lazy { LocalAuthApi() }
    internal val cache: LocalAuthApi by cacheLazy
    /**
     * Assigned once in init; its timeout also bounds the blocking wait in getAccountToken.
     */
    val scheduler: AcAccountScheduler
    private val refreshApiLazy: Lazy<AcRefreshTokenApi> = lazy(ClientInstanceSupplier)
    private val refreshApi by refreshApiLazy
    private val profileApiLazy: Lazy<AcGetProfileApi> = lazy(DefaultInstanceSupplier)
    private val profileApi by profileApiLazy

    init {
        val config = AcAccountManager.getConfig(appId)
        scheduler = AcAccountScheduler("AcInnerAccountClient", appId)
        // With no config registered for appId, the default request timeout applies.
        scheduler.timeout = config?.timeout ?: AcAccountConfig.DEFAULT_REQ_TIMEOUT
    }

    override fun getAccountToken(): AcApiResponse<AcAccountToken> {
        // Refused on the main thread because the call below blocks until the async path answers or
        // the timeout passes.
        if (AcThreadPoolUtils.isMainThread) {
            AcLogUtil.e(TAG, "getAccountToken error: main thread")
            return AcApiResponse(ResponseEnum.GET_TOKEN_IN_MAIN_ERROR.code, ResponseEnum.GET_TOKEN_IN_MAIN_ERROR.remark, null)
        }
        // A null result from the blocking wait becomes an unknown-inner-error response, so callers
        // always get a non-null response.
        return (AcThreadPoolUtils.runInBlock(scheduler.timeout) {
            getAccountTokenAsync(SubmitterCallback(this))
        } ?: AcApiResponse(ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.code, ResponseEnum.ERROR_UNKNOWN_INNER_ERROR.remark)).also {
            AuthLogger.log(LogMessageBuilder.begin("getAccountToken response on thread: ")
                .append(Thread.currentThread().id).append(", code: ")
                .append(it.code).append(", appId: "), appId, TAG)
            // Runs after every result except the main-thread refusal.
            AcChainManager.checkUpload(mContext, ChainStore.getInstance(mContext))
        }
    }

    override fun getAccountTokenAsync(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        // Only status values 1 and 2 are treated specially below; any other value goes straight to
        // the cache checks.
        val isLogin = CardAction.loginStatus(mContext)
        val cache = cache.getLocalAuthResponse(mContext, appId)
        AcLogUtil.s(TAG, "getAccountTokenAsync cache ${AcJsonUtils.toJson(cache)}, appId: $appId")
        AcLogUtil.i(TAG, "loginStatus $isLogin, has cache? ${cache.isSuccess}")

        // Wraps the caller's callback so that any failed login or refresh reaches the caller as
        // ERROR_NOT_AUTH, not as its original code.
        val cb = object : AcCallback<AcApiResponse<AcAccountToken>> {
            override fun call(response: AcApiResponse<AcAccountToken>) {
                AcLogUtil.s(TAG, "getAccountTokenAsync callback ${AcJsonUtils.toJson(response)}, appId: $appId")
                AcLogUtil.i(TAG, "getAccountTokenAsync callback code: ${response.code}, data is null? ${response.data == null}")
                if (response.isSuccess) {
                    callback.call(response)
                } else {
                    callback.call(AcApiResponse(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark))
                }
            }
        }
        // 用户未登陆
        if (isLogin == 1 && !cache.isSuccess) {
            AcLogUtil.i(TAG, "getAccountTokenAsync to login")
            // Status 1 with no usable cache triggers a login with isShowPage false.
            login(mContext, false, cb)
            return
        }
        // 用户已注销，清理账号数据
        if (isLogin == 2 && cache.isSuccess && cache.data != null) {
            AcLogUtil.i(TAG, "getAccountTokenAsync， ac logout, clear")
            // Status 2 with cached data clears local data and reports not-authorized without any
            // network request.
            AcRequestHelper.clearLocalData(mContext)
            callback.call(AcApiResponse(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark))
            return
        }
        // 有缓存 判断缓存是否有效
        if (cache.isSuccess && cache.data != null) {
            // 账号发生变化
            if (CardAction.accountChanged(mContext)) {
                AcLogUtil.i(TAG, "getAccountToken but account changed, clear authCache and login")
                // Local data is cleared before login so the old account's token cannot be served
                // again.
                AcRequestHelper.clearLocalData(mContext)
                login(mContext, false, cb)
                return
            }
            val refreshTokenExpTime = cache.data?.refreshTokenExp ?: 0L
            // Expiry times are compared with currentTimeMillis, and the advance values are
            // multiplied by 1000. For example, refreshTokenExp 1_000_000 with refreshTokenRfAdv 60
            // gives a gap of 940_000.
            val refreshTokenGap = refreshTokenExpTime - ((cache.data?.refreshTokenRfAdv ?: 0L) * 1000)
            val accessTokenGap = (cache.data?.accessTokenExp ?: 0L) - ((cache.data?.accessTokenRfAdv ?: 0L) * 1000)
            // A negative gap, such as an expiry of 0 with an advance of 5 (gap −5000), returns the
            // cache unchanged with no refresh.
            if (refreshTokenGap < 0 || accessTokenGap < 0) {
                AcLogUtil.i(TAG, "getAccountTokenAsync expTime is null, return")
                callback.call(cache.convertToAccountToken())
                return
            }

            // This is reached only when both gaps are non-negative, so both advances are zero or
            // below when both expiries are 0.
            if (refreshTokenExpTime == 0L && (cache.data?.accessTokenExp ?: 0L) == 0L)  {
                AcLogUtil.i(TAG, "getAccountTokenAsync refreshTokenExp=0 ,  to refresh")
                requestRefresh(mContext, false, cb)
                return
            }

            val now = System.currentTimeMillis()
            AcLogUtil.d(TAG, "now $now, refreshTokenGap $refreshTokenGap, accessTokenGap $accessTokenGap" )
            // With a refresh gap of 940_000, now 900_000 and an access gap of 800_000, the token
            // is refreshed. With now 950_000 instead, it falls through to login.
            if (now < refreshTokenGap) {
                if (now < accessTokenGap) {
                    // 缓存有效
                    AcLogUtil.i(TAG, "getAccountTokenAsync callback finish")
                    callback.call(cache.convertToAccountToken())
                    return
                } else {
                    // 刷新
                    AcLogUtil.i(TAG, "getAccountTokenAsync ac exp, to refresh")
                    requestRefresh(mContext, false, cb)
                    return
                }
            }
            // 登陆
            AcLogUtil.i(TAG, "getAccountTokenAsync rf exp, to login")
            login(mContext, false, cb)
            return
        }
        AcLogUtil.i(TAG, "getAccountTokenAsync no cache")
        // No cached data and no earlier case matched: not-authorized is reported without any
        // request.
        callback.call(AcApiResponse(ResponseEnum.ERROR_NOT_AUTH.code, ResponseEnum.ERROR_NOT_AUTH.remark))
    }

    override fun isTokenExist(): Boolean {
        // Logout and account-change checks clear local data here too, so a later
        // getAccountTokenAsync sees no cache.
        if (CardAction.loginStatus(mContext) == 2) {
            AcLogUtil.i(TAG, "isTokenExist， ac logout, clear")
            AcRequestHelper.clearLocalData(mContext)
            return false
        }
        // 账号发生变化
        if (CardAction.accountChanged(mContext)) {
            AcLogUtil.i(TAG, "isTokenExist， ac changed, clear")
            AcRequestHelper.clearLocalData(mContext)
            return false
        }
        return (cache.getLocalAuthResponse(mContext, appId).data != null).also {
            AcLogUtil.i(TAG, "isTokenExist $it")
        }
    }

    override fun refreshToken(callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        // Passes isRefreshOldToken true, whereas the refreshes triggered from getAccountTokenAsync
        // pass false.
        requestRefresh(mContext, true, callback)
    }

    override fun getId(): AcApiResponse<String> {
        // Synchronous call to profileApi; the result is logged with the thread id before being
        // returned.
        return profileApi.getId(mContext, appId).also {
            AuthLogger.log(LogMessageBuilder.begin("getId response on ")
                .append(Thread.currentThread().id)
                .append(", code: ").append(it.code).append(", appId: "), appId, TAG)
        }
    }

    override fun getAccountInfo(callback: AcCallback<AcApiResponse<AcAccountInfo>>) {
        val mContext = mContext
        AcChainManager.checkUpload(mContext, ChainStore.getInstance(mContext))
        // The same trace id labels the scheduled request and its response handler, so both can be
        // matched in traces.
        val tid = AcTraceHelper.createTraceId()
        scheduler.executeAsync(REQUEST_ACCOUNT_INFO, tid, callback) {
            val config = AcAccountManager.getConfig(appId)
            // When no config exists, an empty appKey is passed.
            profileApi.getAccountInfo(this.mContext, appId, config?.appKey ?: "", tid,
                GetAccountInfoResponseHandler(this, tid, it))
        }
    }

    override fun login(context: Context, isShowPage: Boolean, callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        AcLogUtil.i(TAG, "common login")
        // Plain login is loginWithParam with no login parameters.
        loginWithParam(context, isShowPage, null, callback)
    }

    override fun loginWithParam(
        context: Context,
        isShowPage: Boolean,
        param: AcLoginParam?,
        callback: AcCallback<AcApiResponse<AcAccountToken>>
    ) {
        AcLogUtil.i(TAG, "loginWithParam request == $param")
        // Captured before the chain is created, so the start entry spans trace setup.
        val requestTime = System.currentTimeMillis()

        val tid = AcTraceHelper.createTraceId()
        val config = AcAccountManager.getConfig(appId)
        val chain = AcChainManager.createChain(tid, appId)

        val loginCallback = LoginResponseCallback(chain, this, config, tid, callback)
        chain.add(mContext, AcTraceHelper.mapOfBizRequest(appId, config?.appKey ?: ""),
            requestTime, System.currentTimeMillis(),
            "AcInnerAccountClient_login", "start", mapOf("isShowPage" to "$isShowPage").toString(), null)

        // The action name ends in 1 when context is an Activity and 0 otherwise, e.g.
        // REQUEST_AUTH_SIGN_IN_1.
        val actionStr = LogMessageBuilder.begin(REQUEST_AUTH_SIGN_IN).append(if (context is Activity) "1" else "0").toString()
        scheduler.executeAsync(actionStr, tid, loginCallback,
            LoginRequestLambda(context, this, tid, config, isShowPage, param))
    }

    companion object {
        private const val TAG = "AcInnerAccountClient"
        private const val REQUEST_REFRESH_TOKEN = "REQUEST_REFRESH_TOKEN"
        private const val REQUEST_ACCOUNT_INFO = "REQUEST_ACCOUNT_INFO"
        private const val REQUEST_AUTH_SIGN_IN = "REQUEST_AUTH_SIGN_IN_"
    }

    fun AcApiResponse<AuthResponse>.convertToAccountToken(): AcApiResponse<AcAccountToken> {
        // On success, the auth fields are copied into an AcAccountToken, and a null id becomes an
        // empty string. On failure, only code and msg are kept.
        return if (isSuccess) {
            AcApiResponse(
                code,
                data = AcAccountToken(
                    data!!.accessToken, data!!.deviceId, data!!.id ?: "",
                    data!!.brand, data!!.country, data!!.idc
                )
            )
        } else {
            AcApiResponse(code, msg)
        }
    }

    /**
     * Shared by refreshToken and the expiry branches of getAccountTokenAsync; each call gets its
     * own trace id and chain.
     */
    fun requestRefresh(context: Context, isRefreshOldToken: Boolean, callback: AcCallback<AcApiResponse<AcAccountToken>>) {
        val tid = AcTraceHelper.createTraceId()
        val config = AcAccountManager.getConfig(appId)
        val chain = AcChainManager.createChain(tid, appId)
        val requestTime = System.currentTimeMillis()

        val cb = RefreshTokenCallback(chain, context, this, config, tid, callback)
        chain.add(context, AcTraceHelper.mapOfBizRequest(appId, config?.appKey ?: ""),
            requestTime, System.currentTimeMillis(),
            "AcInnerAccountClient_refreshToken", "start", null, null)
        scheduler.executeAsync(REQUEST_REFRESH_TOKEN, tid, cb) {
            // Unlike login, appId here comes from the config, so it is empty when no config is
            // registered; the outcome reaches the caller through RefreshTokenCallback.
            refreshApi.refreshToken(context, config?.appId ?: "", config?.appKey ?: "", tid, isRefreshOldToken,
                RefreshTokenResponseHandler(this, tid, it))
        }
    }
}
