/*
 * Requests card configuration and card switching data from the cloud and publishes results and
 * failures on a single PublishSubject. initialize reads the refresh settings. When server requests
 * are supported, it also starts a repeating timer and subscribes to network, subject and locale
 * changes; otherwise it registers a base URL listener and waits. The timer, the subject and the
 * retry path all call requestAllData. requestAllData checks support, the main switch and network
 * validity, then starts a full request job with a 30-second timeout, cancelling or skipping one
 * that is already running. Outcomes go through handleSuccess, which records sync state and stops
 * retries, or through reportFailure; a server code of 10001 also starts a time-set observer.
 */
package com.oplus.ums.card.configuration.data

import android.annotation.SuppressLint
import android.content.Context
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.monitor.RxLocaleMonitor
import com.oplus.ums.card.common.monitor.RxNetworkMonitor
import com.oplus.ums.card.common.monitor.SubjectHolder
import com.oplus.ums.card.common.network.NetworkUtils2
import com.oplus.ums.card.common.observer.TimeSetObserver
import com.oplus.ums.card.common.toShortDescription
import com.oplus.ums.card.common.track.CardNetworkRequestMonitor
import com.oplus.ums.card.common.variable.CardThresholds
import com.oplus.ums.card.configuration.CloudCardConfigResult
import com.oplus.ums.card.configuration.RequestResult
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.oplus.ums.card.configuration.data.entity.ResponseDataVO
import com.oplus.ums.card.configuration.data.entity.ResponseModelV4
import com.oplus.ums.card.configuration.repository.local.impl.CardConfigDbStatusManager
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchApiService2
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingDataSource
import com.oplus.ums.card.configuration.repository.cloud.CardSwitchingNotifier
import com.oplus.ums.card.configuration.repository.cloud.CloudRequestUtils
import com.oplus.ums.card.middle.env.BaseUrlListener
import com.oplus.ums.card.middle.env.DebugListener
import com.oplus.ums.card.middle.env.EnvConfigManager
import com.oplus.ums.card.middle.request.ServiceClient
import com.oplus.ums.card.middle.serverconfig.ServerConfigProvider
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.random.Random
import kotlin.random.nextInt

/**
 * 全家桶卡片数据请求类
 */
class RestApiService : CardSwitchingNotifier, KoinComponent {
    // 服务端返回的数据列表
    private val responseSubject: PublishSubject<CloudCardConfigResult<ResponseModelV4>> =
        PublishSubject.create()
    /**
     * Success and failure results both go out on this subject. Because it is a PublishSubject, a
     * subscriber receives only what is emitted after it subscribes.
     */
    override fun getResponseSubject(): PublishSubject<CloudCardConfigResult<ResponseModelV4>> {
        return responseSubject
    }

    // 定时器观察者
    private var scheduledJob: Job? = null
    /**
     * Reads and writes happen inside requestMutex in scheduleTimeSetJob and cancelTimeSetJob, so
     * only one time-set observer is started at a time.
     */
    @Volatile
    private var timeSetJob: Job? = null
    // 刷新锁定
    private val requestMutex by lazy { Mutex() }

    // 刷新间隔，单位：秒
    internal var refreshInterval = 90000
    /**
     * Set only from config in initialize. onRefreshIntervalChanged does not reread it, so later
     * config changes keep the old value until initialize runs again.
     */
    internal var networkRequestInterval = 1800
    /**
     * Counts scheduled full-request retries. scheduleRetryOnRequestFailure stops scheduling once
     * it reaches 2, and handleSuccess resets it to 0.
     */
    private val retryCount = AtomicInteger(0)

    /**
     * Wall-clock milliseconds of the last fully successful sync, written only by handleSuccess.
     */
    internal var lastSyncTime: Long = 0L
    /**
     * Set to true by handleSuccess and never cleared in this class, so once true it stays true for
     * the object's lifetime.
     */
    private var serverSynced: Boolean = false

    /**
     * Set when requestAllData finds the main switch closed. The debug listener registered in that
     * branch clears it when the switch opens again.
     */
    internal val mainSwitchFailed = AtomicBoolean(false)
    /**
     * Set when requestAllData finds server requests unsupported; this class never clears it.
     */
    internal val notSupported = AtomicBoolean(false)
    /**
     * Created and registered at most once, the first time the main switch check fails.
     */
    private var envCallback: DebugListener? = null
    // 重试时附加的随机分钟数
    private val retryRandomRange: IntRange by lazy { 0..5 }

    /**
     * Used only to read the active network's capabilities before a full request.
     */
    private val appContext: Context by inject()

    /**
     * These Koin delegates resolve on first access, so constructing the object does not yet need
     * the Koin graph.
     */
    internal val serverConfig: ServerConfigProvider by inject()
    internal val remoteDataSource: CardSwitchApiService2 by inject()
    internal val switchingRepository: CardSwitchingDataSource by inject()
    /**
     * Kept as a Lazy rather than a delegated property, so the instance is resolved only when
     * .value is read.
     */
    internal val cloudRepository: Lazy<CardConfigDbStatusManager> = inject()

    /**
     * Volatile so the double-checked null test in initialize sees a listener set by another
     * thread.
     */
    @Volatile
    internal var supportCallback: BaseUrlListener<String>? = null

    // 持久化订阅
    private var changeObserver: Disposable? = null

    // 最后一次locale变化时间
    private val lastLocaleChangeTime: AtomicLong by lazy { AtomicLong(0L) }

    /**
     * 全家桶内容是否已加载到本地
     */
    override fun isServerSynced(): Boolean {
        return serverSynced
    }

    /**
     * 初始化配置
     */
    fun initialize() {
        // 服务支持
        if (ServiceClient.isRequestSupported()) {
            // 接口刷新时间，单位：秒
            refreshInterval =
                serverConfig.getInt(90000, "cardStore", "cardStore.refreshTime").let {
                    // Non-positive config values fall back to the default. For example, a value of
                    // 0 or -1 gives 90000 seconds, and the timer then waits 90,000,000 ms between
                    // runs.
                    if (it > 0) it else 90000
                }
            // 网络状态变化触发数据刷新后的间隔时间，单位：秒
            networkRequestInterval =
                serverConfig.getInt(
                    1800,
                    "cardStore",
                    "networkStateChange.requestInterval"
                ).let {
                    // Same clamp as above: a non-positive config value becomes 1800.
                    if (it > 0) it else 1800
                }
            // 注册相关的配置变化监听
            serverConfig.registerListener(RefreshIntervalListener(this))
            // 启动定时器
            initScheduledExecutors()
            // 注册网络状态监听
            if (networkStateJob == null) {
                // Seeds the flag with the current state before subscribing, so it is correct
                // before the flow's first emission.
                networkConnected.set(RxNetworkMonitor.networkEffective)
                // The null check on networkStateJob keeps repeated initialize calls from
                // collecting the network flow twice. Errors reaching catch end the collection.
                networkStateJob = RxNetworkMonitor.networkStateFlow
                    .onEach(RestApiServiceSubscribeNetworkStateChangeClosure(this))
                    .catch(RestApiServiceSubscribeNetworkStateChangeClosure2())
                    .launchIn(CoroutineScopes.getIoScope())
            }
            // 注册持久化订阅
            if (changeObserver == null) {
                // Each string emitted by the shared subject triggers a full request through
                // onSubjectChanged.
                changeObserver = SubjectHolder.getSubject<String>().subscribe(::onSubjectChanged)
            }
            // 注册Locale变化监听
            RxLocaleMonitor.register()
            // A failed locale stream is only logged; it is not resubscribed.
            RxLocaleMonitor.localeChanges
                .subscribe({ locale -> onLocaleChange(locale) }, { throwable ->
                    CardLogger.warn(TAG, "subscribeLocaleChange error: $throwable")
                })
        } else {
            // Without server support no timer or monitors are started. The listener registered
            // below lets onTestBaseUrlChanged start the requests once a base URL is set.
            CardLogger.infoChunked(TAG, "init skip, not support request from server", false)

            // 添加后续变化的注册监听
            if (null == supportCallback) {
                // Double-checked locking means concurrent initialize calls register only one
                // listener.
                synchronized(this) {
                    if (null == supportCallback) {
                        supportCallback = TestBaseUrlListener(this).also {
                            EnvConfigManager.registerBaseUrlListenerInner(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 网络变化监听
     */
    private var networkStateJob: Job? = null
    // 网络是否连接
    @JvmField
    internal val networkConnected = AtomicBoolean(false)

    /** The test server's base URL was set: the requests that were skipped start now. */
    internal suspend fun onTestBaseUrlChanged() = coroutineScope(RestApiServiceOnTestBaseUrlChangedClosure2(this))

    /**
     * The emitted value is only logged. Any emission starts a full request with reason 6 on the IO
     * scope.
     */
    private fun onSubjectChanged(value: String?) {
        CardLogger.debugLazy(TAG) { "onSubjectChanged, subject -> $value" }
        CoroutineScopes.getIoScope().launch {
            requestAllData(6, null)
        }
    }

    internal fun onLocaleChange(locale: Locale) {
        // getAndSet stores the new time and returns the previous one in a single atomic step. This
        // keeps two close calls from both reading the same old value.
        val currentTimeMillis = System.currentTimeMillis()
        val lastChangeTime = lastLocaleChangeTime.getAndSet(currentTimeMillis)
        // On the first call the stored time is 0, so diff is the whole epoch time and the change
        // is not frequent. A call 3000 ms after the previous one gives diff 3000, which is below
        // 5000, so it is treated as frequent.
        val diff = abs(currentTimeMillis - lastChangeTime)
        CardLogger.infoChunked(
            TAG,
            "subscribeLocaleChange, locale:$locale, lastChangeTime: $lastChangeTime, diff: $diff",
            false
        )
        // 5秒内重复变化
        val isFrequent = diff < 5000L
        // The frequency flag is handed to the coroutine, which runs on the IO scope so the Rx
        // callback thread is not blocked.
        CoroutineScopes.getIoScope().launch(block = RestApiServiceOnLocaleChangeClosure(this, isFrequent))
    }

    /**
     * 启动定时刷新
     */
    @SuppressLint("CheckResult")
    fun initScheduledExecutors() {
        // Runs the timer only while the main switch is enabled. Otherwise any existing timer is
        // cancelled.
        if (EnvConfigManager.isEnabled) {
            CardLogger.debug(TAG, "initScheduledExecutors, hasJob:${scheduledJob?.isActive}")
            // Keeps an active loop rather than starting a second one, so repeated calls do not
            // stack timers.
            if (scheduledJob?.isActive == true) {
                CardLogger.debug(TAG, "initScheduledExecutors, has scheduled")
                return
            }
            // The loop waits before each request, so the first timed request comes one full
            // interval after start. refreshInterval is reread on every pass, so a config change
            // applies from the next wait.
            scheduledJob = CoroutineScopes.getIoScope().launch {
                // 定时器
                while (isActive) {
                    delay(refreshInterval * 1000L)
                    requestAllData(2, null)
                }
            }
        } else {
            // 关闭定时器
            unInitScheduledExecutors()
        }
    }

    /**
     * 关闭定时器
     */
    fun unInitScheduledExecutors() {
        // Safe to call when no timer exists; a null job is just skipped.
        CardLogger.infoChunked(TAG, "unInitScheduledExecutors", false)
        try {
            // 取消订阅
            (scheduledJob)?.cancel()
            scheduledJob = null
        } catch (e: Throwable) {
            CardLogger.infoChunked(TAG, "unInitScheduledExecutors:$e", false)
        }
    }

    /**
     * 刷新间隔变化配置监听
     */
    private fun onRefreshIntervalChanged(params: List<String>) {
        // The params list is ignored: the value is always reread from config with the same clamp
        // as initialize. A running timer keeps its current wait and uses the new value on its next
        // pass.
        refreshInterval =
            serverConfig.getInt(90000, "cardStore", "cardStore.refreshTime").let {
                if (it > 0) it else 90000
            }
        CardLogger.infoChunked(TAG, "onRefreshIntervalChanged: $refreshInterval", false)
    }

    /**
     * 从服务端获取所有数据
     */
    override suspend fun requestAllData(reason: Int, responseModel: MergeResponse?) {
        // Wrapping everything here turns any thrown error into a failure report instead of letting
        // it escape to the caller.
        try {
            CardLogger.debug(TAG, "getAllDataFromServer($reason), start")
            // 服务支持
            if (!ServiceClient.isRequestSupported()) {
                // Each early return reports the failure on responseSubject, so subscribers are
                // notified even though no request is made.
                CardLogger.infoChunked(TAG, "getAllDataFromServer skip, not support", false)
                // 上报错误
                reportFailure(
                    reason,
                    CardThresholds.ERROR_CODE.toInt(),
                    "not support"
                )
                // 停止定时器
                notSupported.set(true)
                return
            }
            // 主开关
            if (!EnvConfigManager.isEnabled) {
                // 上报埋点
                reportFailure(
                    reason,
                    1006,
                    "main switch not pass"
                )

                // 此前的定时器不再运行
                mainSwitchFailed.set(true)

                // 注册主开关变化监听器
                if (null == envCallback) {
                    // Fires on later switch changes. When the switch opens, the flag is cleared,
                    // the timer is restarted and a request with reason 12 is launched.
                    envCallback = DebugListener { open ->
                        if (open) {
                            mainSwitchFailed.set(false)
                            initScheduledExecutors()

                            // 注册下一轮
                            CoroutineScopes.getIoScope().launch {
                                requestAllData(12, null)
                            }
                        }
                    }.also {
                        EnvConfigManager.registerDebugListeners(it)
                    }
                }
                return
            }

            // 网络判断
            val capabilities =
                NetworkUtils2.getActiveNetworkCapabilities(appContext)
            // Requires the network to be validated for internet access, not just connected.
            if (!NetworkUtils2.isInternetValidated(capabilities)) {
                // 网络错误
                reportFailure(
                    reason,
                    1003,
                    "network not connected"
                )
                return
            }

            // 是否正在进行全卡请求
            val isExecuting = fullRequestJob?.isActive == true
            CardLogger.debugLazy(TAG) { "getAllDataFromServer, isExecuting: $isExecuting" }
            // While a full request runs, a new call that CloudRequestUtils does not classify as a
            // full request is dropped with no failure report. One that is classified cancels the
            // running job and starts over with its own reason and response model.
            if (isExecuting) {
                // 是否需要进行全卡请求
                val isNeedFullRequest = CloudRequestUtils.isFullRequest(reason)
                CardLogger.infoChunked(
                    TAG,
                    "getAllDataFromServer is executing! isNeedFullRequest: $isNeedFullRequest",
                    false
                )
                if (isNeedFullRequest) {
                    try {
                        // 停止当前的全卡请求
                        fullRequestJob?.cancel()
                    } catch (e: Throwable) {
                        // 忽略异常
                    }

                    // 开始新的全卡请求
                    requestAllDataImpl(reason, responseModel)
                }
            } else {
                // 全卡请求
                requestAllDataImpl(reason, responseModel)
            }
        } catch (e: Throwable) {
            // 上报错误
            reportFailure(
                reason,
                CardThresholds.ERROR_CODE.toInt(),
                e.toShortDescription()
            )
        }
    }

    /**
     * Logs, tracks with status 2, then emits a Failure carrying the error code in RequestResult,
     * in that order.
     */
    private fun reportFailure(reason: Int, error: Int, msg: String) {
        CardLogger.warn(TAG, "getAllDataFromServer($reason), fail($error): $msg")
        // 埋点上报
        CardNetworkRequestMonitor.track(reason, 2, msg)

        // 异常通知
        responseSubject.onNext(
            CloudCardConfigResult.Failure(Exception(msg)).apply {
                requestResult = RequestResult(error, 0)
            }
        )
    }

    /**
     * Volatile because requestAllData reads it from whichever coroutine calls in, while
     * requestAllDataImpl replaces it.
     */
    @Volatile
    private var fullRequestJob: Job? = null

    /**
     * Returns right after launching. The caller does not wait for the request, and the new job
     * replaces the stored reference.
     */
    private fun requestAllDataImpl(reason: Int, responseModel: MergeResponse?) {
        // 开始获取全部卡片内容
        CardLogger.debug(TAG, "getAllDataFromServerImpl($reason), start")
        // 异步执行
        fullRequestJob = CoroutineScopes.getIoScope().launch {
            // withTimeout cancels the request after 30000 ms.
            try {
                // 超时
                withTimeout(
                    30000L,
                    RestApiServiceGetAllDataFromServerImplClosure1x1x1(this@RestApiService, reason, responseModel)
                )
            } catch (t: Throwable) {
                // If this job itself was cancelled, for example by a newer full request, the error
                // is rethrown and not reported. A timeout leaves the job active, so it is reported
                // as a failure.
                if (!isActive) throw t
                // 结果处理
                reportFailure(
                    reason,
                    CardThresholds.ERROR_CODE.toInt(),
                    t.toShortDescription()
                )
            }
        }
    }

    /**
     * 同时请求卡片配置与卡片切换数据
     */
    internal suspend fun getConfigsAndSwitchingFromServer(from: Int, lastResponse: MergeResponse?) {
        // Both requests are built inside one coroutineScope, so this line waits until that scope
        // finishes.
        val response = coroutineScope(RestApiServiceGetConfigsAndSwitchingFromServerResponseClosure(from, this))
        // 本次失败的部分沿用上次成功的结果
        if (!response.isCardConfigValid() && lastResponse != null && lastResponse.isCardConfigValid()) {
            response.cardConfigResponse = lastResponse.cardConfigResponse
        }
        if (!response.isCardSwitchingSuccess() && lastResponse != null && lastResponse.isCardSwitchingSuccess()) {
            response.cardSwitchingResponse = lastResponse.cardSwitchingResponse
        }
        val configsResponse = response.cardConfigResponse
        val switchingResponse = response.cardSwitchingResponse
        val data = configsResponse.data
        CardLogger.debugLazy(TAG) { "getConfigsAndSwitchingFromServer, data: ${data?.toLogString()}" }
        // A valid config is published even when switching failed. In that case a Failure with code
        // 1004 follows on the same subject.
        if (response.isCardConfigValid()) {
            responseSubject.onNext(
                CloudCardConfigResult.Success(configsResponse).apply {
                    requestResult = RequestResult(1001, 0)
                }
            )
            // Switching mappings are saved only when both parts are good; a null data list is
            // saved as an empty one.
            if (response.isCardSwitchingSuccess()) {
                switchingRepository.saveSwitchingMappings(switchingResponse.data ?: emptyList())
            }
        }
        // Only when both parts succeed is the sync recorded and are retries stopped.
        if (response.isCardConfigValid() && response.isCardSwitchingSuccess()) {
            handleSuccess(from, data)
            return
        }
        CardLogger.debugLazy(TAG) { "getConfigsAndSwitchingFromServer failed: $response" }
        // 时间无效时等待时间回正后再请求
        if (response.cardConfigResponse.code == 10001 || response.cardSwitchingResponse.code == 10001) {
            scheduleTimeSetJob(response) { "getConfigsAndSwitchingFromServer time invalid" }
        } else {
            cancelTimeSetJob(false)
        }
        reportFailure(from, 1004, "request failed")
        // The follow-up runs on the default scope, so this function returns without waiting for
        // it.
        CoroutineScopes.getDefaultScope().launch(
            block = RestApiServiceGetConfigsAndSwitchingFromServerClosure4(this, response)
        )
    }

    /**
     * 仅请求卡片配置数据
     */
    internal suspend fun getConfigsFromServer(from: Int) {
        CardLogger.debug(TAG, "getAllDataFromServer($from), start")
        // The config-only path: no switching request, no merge with an earlier response, and no
        // mappings saved.
        val response = remoteDataSource.requestResponseModel(from)
        val data = response.data
        // Success needs both code 8000 and non-null data; code 8000 with null data goes to the
        // failure path.
        if (response.code == 8000 && data != null) {
            CardLogger.debugLazy(TAG) { "getConfigsFromServer, data: ${data.toLogString()}" }
            responseSubject.onNext(
                CloudCardConfigResult.Success(response).apply {
                    requestResult = RequestResult(1001, 0)
                }
            )
            handleSuccess(from, data)
            return
        }
        CardLogger.debugLazy(TAG) { "getConfigsFromServer failed: $response" }
        // 时间无效时等待时间回正后再请求
        if (response.code == 10001) {
            scheduleTimeSetJob(null) { "getConfigsFromServer time invalid" }
        } else {
            cancelTimeSetJob(false)
        }
        reportFailure(from, 1004, "request failed")
        // As in the combined path, the failure follow-up runs on the default scope without being
        // awaited.
        CoroutineScopes.getDefaultScope().launch(block = RestApiServiceGetConfigsFromServerClosure2(this))
    }

    /**
     * Called only after a complete success. It tracks with status 1 and records sync state, then
     * stops every pending recovery path: retries, the retry count and the time-set observer.
     */
    private suspend fun handleSuccess(reason: Int, collected: ResponseDataVO?) {
        // 成功埋点上报
        val msg = collected?.toLogString() ?: ""
        // A null collected value is tracked with an empty message.
        CardNetworkRequestMonitor.track(reason, 1, msg)

        // 记录同步时间
        lastSyncTime = System.currentTimeMillis()
        serverSynced = true

        // 全卡同步成功，停止全卡重试
        retryJob?.cancel()
        // The reference is cleared after cancelling, so the next failure starts from a fresh job.
        retryJob = null
        // 重置重试次数
        retryCount.set(0)
        // 取消判断时间是否生效的定时器
        cancelTimeSetJob(true)
    }

    @Volatile
    internal var retryJob: Job? = null

    internal val retryJobLock = lazy { Mutex() }

    /**
     * 全卡请求失败，开启指定次数的重试
     */
    internal fun scheduleRetryOnRequestFailure(responseModel: MergeResponse?) {
        // 小于等于6分钟的定时器刷新，判为频繁，忽略本次重试
        if (refreshInterval <= 360) {
            // With refreshInterval at 360 seconds or less, the regular timer already requests
            // often enough, so no retry is scheduled. With the default of 90000, retries go ahead.
            CardLogger.infoChunked(TAG, "no retry for short refresh interval!", false)
            return
        }
        // 重试最多2次
        if (retryCount.get() < 2) {
            // Only one retry job is pending at a time; a new failure replaces the earlier one.
            try {
                // 取消当前正在运行的重试
                retryJob?.cancel()
            } catch (e: Throwable) {
                CardLogger.warn(TAG, "scheduleRetryOnRequestFailure cancel error: $e")
            }

            CardLogger.debug(TAG, "scheduleRetryOnRequestFailure, scheduler:${retryCount.get()}")
            // 全卡刷新
            retryJob = CoroutineScopes.getIoScope().launch {
                // 计算重试次数
                val count = retryCount.incrementAndGet()
                // count starts at 1 for the first retry after a success, because handleSuccess
                // resets retryCount to 0.
                CardLogger.debugLazy(TAG) { "scheduleRetryOnRequestFailure, count: $count" }
                // 计算间隔时间
                val interval = if (count <= 0) {
                    // 防止极端case溢出
                    Random.nextInt(retryRandomRange) + 5
                } else {
                    // 本地无卡片配置时少算一次
                    val actualCount =
                        if (CloudCardConfigTableAdapter.getCloudCardConfigCount() <= 0) count - 1 else count
                    // The delay is a random 0–5 minutes plus 5 per retry. First retry with local
                    // configs present: 5–10 minutes. Second retry: 10–15 minutes. With no local
                    // configs, the first retry drops to 0–5 minutes.
                    Random.nextInt(retryRandomRange) + actualCount * 5
                }
                CardLogger.debugLazy(TAG) { "scheduleRetryOnRequestFailure, delay: $interval" }
                // 单位：分钟
                delay(interval * 60000L)
                // 用原始信息重新请求
                CardLogger.debugLazy(TAG) { "scheduleRetryOnRequestFailure, retry: $responseModel" }
                // Retries with reason 15 and the original response model, so the merge in the
                // combined path can fall back to that model's good parts.
                requestAllData(15, responseModel)
            }
        } else {
            // After two retries no more are scheduled until handleSuccess resets the count.
            CardLogger.infoChunked(TAG, "scheduleRetryOnRequestFailure, too many times", false)
        }
    }

    private suspend fun scheduleTimeSetJob(
        responseModel: MergeResponse?,
        operation: () -> String
    ) {
        // Starts an observer only when none is active, so repeated 10001 failures do not add extra
        // collectors.
        requestMutex.withLock {
            if (timeSetJob?.isActive != true) {
                timeSetJob = TimeSetObserver.observeTimeSetFlow()
                    .onEach(RestApiServiceScheduleTimeSetJobClosure2x1(this, responseModel, operation))
                    .catch(RestApiServiceScheduleTimeSetJobClosure2x2())
                    .launchIn(CoroutineScopes.getIoScope())
            }
        }
    }

    private suspend fun cancelTimeSetJob(unregister: Boolean) {
        // Shares the mutex with scheduleTimeSetJob, so a cancel and a start cannot interleave.
        // Errors are logged, not thrown.
        requestMutex.withLock {
            try {
                // 取消时间回正监听
                if (timeSetJob?.isActive == true) {
                    timeSetJob?.cancel()
                }
                // Only handleSuccess passes true. Failures with other codes cancel the job but
                // keep the system listener registered.
                if (unregister) {
                    // 移除系统事件监听器
                    TimeSetObserver.unRegister()
                }
            } catch (throwable: Throwable) {
                CardLogger.debugLazy(TAG) { "cancelTimeSetJob error: $throwable" }
            }
        }
    }

    companion object {
        private const val TAG = "RestApiService"
    }
}
