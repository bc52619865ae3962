/*
 * Wraps the account SDK so other code can read the current login state as a LoginUserInfo.
 * initAccountSdk initializes the SDK once, fetches account info on the IO scope, then registers a
 * receiver whose debounced broadcast actions go to LoginEventHandler. getAccountInfoSync is
 * synchronized, returns the cached loginUserInfo unless a refresh is forced or pending, and turns
 * the SDK callback from getUCAccountInfoImpl into a blocking call. When the SDK result code is
 * "2001", postDelayJob schedules one recheck after DELAY_TIME that may update the cache and
 * publish true on SubjectHolder.
 */
package com.oplus.ums.card.middle.login

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.heytap.usercenter.accountsdk.AccountSdkExtension
import com.heytap.usercenter.accountsdk.SignInAccountCallback
import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.heytap.usercenter.accountsdk.utils.app.UserCenterOperateReceiver
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.SubjectHolder
import com.oplus.ums.card.common.network.NetworkUtils2 as NetworkUtils
import com.oplus.ums.card.common.asyncRegisterReceiver
import com.oplus.ums.card.middle.env.EnvConfigManager
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import com.oplus.garsatia.ums.headset.frontplay.ConfigValueSupplier

class UCAccountProxy : KoinComponent {

    /**
     * Injected through Koin; used to configure the SDK, check the network, register the receiver
     * and query the account.
     */
    private val context by inject<Context>()

    /**
     * 锁，保证只初始化一次。
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Read lazily on first access, so the config is first read when a broadcast arrives; only
     * actions in this list reach actionSubject.
     */
    @Suppress("UNCHECKED_CAST")
    private val loginActions: List<String> by lazy { ConfigValueSupplier(1)() as List<String> }

    /**
     * Checked with isInitialized in initAccountSdk so the receiver is created and registered at
     * most once.
     */
    private lateinit var receiver: AccountActionReceiver

    /**
     * Cached result; getAccountInfoSync and the delayed recheck both write it while holding this
     * object's monitor.
     */
    var loginUserInfo: LoginUserInfo? = null

    @Volatile
    private var loginCheckJob: Job? = null

    /**
     * 账号切换登录状态变更刷新标记。
     */
    private val refreshPending = AtomicBoolean(false)

    /**
     * 登录状态延迟检测任务
     */
    private var delayedJob: Job? = null

    /**
     * Calls super first so the SDK's own receiver logic still runs before the broadcast is
     * filtered here.
     */
    inner class AccountActionReceiver : UserCenterOperateReceiver() {

        /**
         * Debounced in initAccountSdk, so a burst of broadcasts is handled as one event.
         */
        val actionSubject: PublishSubject<String> = PublishSubject.create()

        override fun onReceive(context: Context?, intent: Intent?) {
            super.onReceive(context, intent)
            CardLogger.dbeugLazy("UCAccountProxy") { "Account action receiver, $intent" }
            if (!EnvConfigManager.isEnabled) {
                CardLogger.infoChunked("UCAccountProxy", "Host main switch off, do nothing.")
                return
            }
            // A null intent or action gives null, which is not in a List<String>, so this branch
            // only runs with a non-null action.
            if (intent?.action in loginActions) {
                actionSubject.onNext(intent!!.action!!)
            }
        }
    }

    fun initAccountSdk() {
        // compareAndSet lets only the first caller initialize; the flag is set before the SDK init
        // and pre-fetch finish.
        if (initialized.compareAndSet(false, true)) {
            val config = AccountSDKConfig.Builder().context(context)
                .env(AccountSDKConfig.ENV.ENV_RELEASE)
                .extension(AccountSdkExtension()).create()
            AccountAgentClient.get().init(config)
            CardLogger.dbeugLazy("UCAccountProxy") { "Account sdk init done." }
            // Runs on the IO scope because getAccountInfoSync blocks the calling thread with
            // runBlocking.
            CoroutineScopes.getIoScope().launch {
                // forceUpdate bypasses the cache; if the main switch is off this returns null but
                // the receiver is still registered below.
                val info = getAccountInfoSync(forceUpdate = true)
                CardLogger.dbeugLazy("UCAccountProxy") { "Pre-fetched account info:$info" }
                if (!::receiver.isInitialized) {
                    CardLogger.dbeugLazy("UCAccountProxy") { "Register account action receiver." }
                    val accountReceiver = AccountActionReceiver()
                    // Only the last action within 1000 ms passes; e.g. a login broadcast followed
                    // 300 ms later by USERINFO_CHANGED handles only USERINFO_CHANGED, 1000 ms
                    // after it arrives.
                    accountReceiver.actionSubject.debounce(1000L, TimeUnit.MILLISECONDS)
                        .subscribe({
                            LoginEventHandler(this, 0)(it)
                        }, {
                            CardLogger.infoChunked(
                                "UCAccountProxy",
                                "Error on account action receiver, $it."
                            )
                        })
                    // Assigned before registration so the isInitialized check above sees it.
                    receiver = accountReceiver
                    // Actions registered here are still filtered against loginActions in
                    // onReceive.
                    context.asyncRegisterReceiver(receiver, IntentFilter().apply {
                        addAction("oppo.intent.action.usercenter.ACCOUNT_LOGIN")
                        addAction("com.oppo.usercenter.account_logout")
                        addAction("com.heytap.usercenter.account_logout")
                        addAction("com.usercenter.action.broadcast.USERINFO_CHANGED")
                        addAction("com.usercenter.action.receiver.account_login")
                        addAction("com.oppo.usercenter.modify_name")
                    })
                } else {
                    CardLogger.dbeugLazy("UCAccountProxy") { "Account action receiver registered." }
                }
            }
        }
    }


    /**
     * The lock serializes callers with each other and with the delayed recheck's cache update.
     */
    @Synchronized
    fun getAccountInfoSync(forceUpdate: Boolean = false): LoginUserInfo? {
        CardLogger.dbeugLazy("UCAccountProxy") {
            "getAccountInfoSync in, forceUpdate:$forceUpdate, thread:${Thread.currentThread().name}"
        }

        if (!EnvConfigManager.isEnabled) {
            CardLogger.infoChunked("UCAccountProxy", "Host main switch off, get nothing.")
            return null
        }
        if (!initialized.get()) {
            CardLogger.infoChunked("UCAccountProxy", "Proxy not initialized, get nothing.")
            return null
        }
        // Without forceUpdate or a pending refresh this returns the cache, which is null before
        // any successful fetch.
        if (!(forceUpdate || refreshPending.get())) {
            return loginUserInfo
        }
        // With no validated internet, the pending flag makes the next call refetch even without
        // forceUpdate; the cache stays unchanged but null is returned.
        if (!NetworkUtils.isInternetValidated(NetworkUtils.getActiveNetworkCapabilities(context))) {
            CardLogger.infoChunked("UCAccountProxy", "Network not connected, get nothing.")
            // 标记需要执行依次刷新数据
            refreshPending.compareAndSet(false, true)
            return null
        }
        // Cleared before fetching, so a fetch that then fails does not set the flag again.
        refreshPending.compareAndSet(true, false)
        // Blocks while holding the lock until the SDK callback answers; any exception becomes
        // null.
        val signInAccount: SignInAccount? = runBlocking {
            try {
                getUCAccountInfoImpl()
            } catch (e: Throwable) {
                CardLogger.dbeugLazy("UCAccountProxy") { "getUCAccountInfoImpl onError:$e" }
                null
            }
        }
        CardLogger.dbeugLazy("UCAccountProxy") { "getAccountInfoSync getUCAccountInfoImpl signInAccount=$signInAccount" }
        // A null or logged-out account maps to a non-null logged-out LoginUserInfo, so the cache
        // is non-null after this point.
        loginUserInfo = signInAccount.toLoginUserInfo()

        // Only "2001" schedules a recheck; any other code, or a null account, cancels a waiting
        // recheck instead.
        if("2001" == signInAccount?.resultCode){
            // 开启延时再次检测登录状态的任务
            postDelayJob {
                // The SDK call runs outside the lock; only the cache update below takes it.
                val signInAccount2: SignInAccount? = try {
                        getUCAccountInfoImpl()
                    } catch (e: Throwable) {
                        CardLogger.dbeugLazy("UCAccountProxy") { "delayedJob getUCAccountInfoImpl error: $e" }
                        null
                    }
                CardLogger.dbeugLazy("UCAccountProxy") { "delayedJob getUCAccountInfoImpl signInAccount=$signInAccount2" }
                synchronized(this) {
                    // Inside the job, delayedJob is this job, so it is inactive only if a later
                    // call cancelled it; that drops a stale result, and a logged-out result never
                    // overwrites the cache.
                    if(signInAccount2?.isLogin ==true && delayedJob?.isActive == true){
                        loginUserInfo = signInAccount2.toLoginUserInfo()
                        //通知登录状态已更新
                        SubjectHolder.getSubject<Boolean>().onNext(true)
                    }
                }
            }
        }else{
            // A cancelled recheck stops at its delay, before block runs.
            try {
                //终止可能未完成的延迟检测任务
                delayedJob?.cancel()
            }catch (e:Throwable){
                CardLogger.dbeugLazy("UCAccountProxy") { "cancel job error:$e" }
            }

        }
        return loginUserInfo
    }

    /**
     * 延迟 DELAY_TIME 后执行 block，已有任务在运行时不重复启动。
     */
    fun postDelayJob(block: suspend () -> Unit) {
        // At most one recheck waits at a time; a call while one is active drops its block rather
        // than queuing it.
        try {
            CardLogger.dbeugLazy("UCAccountProxy"){"postDelayJob in"}
            if (delayedJob?.isActive == true) {
                CardLogger.dbeugLazy("UCAccountProxy"){"Previous delayed task is still running."}
                return
            }
            // The job is stored so getAccountInfoSync can cancel it and the recheck can test
            // whether it is still active.
            delayedJob = CoroutineScopes.getIoScope().launch {
                CardLogger.dbeugLazy("UCAccountProxy"){"Delay task will be start in $DELAY_TIME ms"}
                delay(DELAY_TIME)
                CardLogger.dbeugLazy("UCAccountProxy"){"Delay task will run."}
                block()
            }
        }catch (e:Throwable){
            CardLogger.dbeugLazy("UCAccountProxy"){"postDelayJob error:$e"}
        }
    }

    companion object {

        /**
         * 账号接口返回2001时，延迟多少ms再次检测
         *  6min
         */
        private const val DELAY_TIME = 6 * 60 * 1_000L

        /**
         * Example: a non-null account with isLogin true copies token, name, avatar and age class;
         * null or isLogin false gives isLogin false with ageLevel "UN_LOGIN".
         */
        private fun SignInAccount?.toLoginUserInfo(): LoginUserInfo {
            return if (this != null && isLogin) {
                LoginUserInfo(
                    isLogin = true,
                    token = token,
                    nickName = userInfo.userName,
                    avatar = userInfo.avatarUrl,
                    ageLevel = userInfo.classifyByAge

                )
            } else {
                LoginUserInfo(isLogin = false, ageLevel = "UN_LOGIN")
            }
        }
    }

    /**
     * Turns the SDK callback into a suspend result; onError resolves with null instead of
     * throwing.
     */
    private suspend fun getUCAccountInfoImpl(): SignInAccount? {
        return suspendCancellableCoroutine { continuation ->
            CardLogger.infoChunked("UCAccountProxy", "getUCAccountInfoImpl in")
            val callback = object : SignInAccountCallback() {
                override fun onSuccess(signInAccount: SignInAccount?) {
                    CardLogger.dbeugLazy("UCAccountProxy") { "getAccountInfoSync onSuccess signInAccount=$signInAccount" }
                    // Resumes only while the continuation is active, so a callback after
                    // cancellation is ignored and never resumes twice.
                    if (continuation.isActive) {
                        continuation.resume(signInAccount) {
                            CardLogger.dbeugLazy("UCAccountProxy") {
                                "getAccountInfoSync onCancellation->signInAccount=$signInAccount"
                            }
                        }
                    }
                }

                override fun onError(code: Int, message: String?) {
                    CardLogger.dbeugLazy("UCAccountProxy") { "getAccountInfoSync onError: $code, $message" }
                    // Same guard as onSuccess; the cancellation handler only logs.
                    if (continuation.isActive)
                        continuation.resume(null) { ex ->
                            CardLogger.dbeugLazy("UCAccountProxy") {
                                "getAccountInfoSync onCancellation:$ex"
                            }
                        }
                }
            }
            AccountAgent.getSignInAccount(context, "", callback)

        }
    }
}
