/*
 * Builds and runs one remote-configuration controller per product and build key. The nested
 * Builder gathers settings, reuses a weakly held instance from ccMap when one is still alive, and
 * otherwise constructs a controller, registers its runtime components and starts initialization.
 * Initialization validates local configs and then decides whether to request updates. Each update
 * request passes interval gates that read lastCheckUpdateTime. It then either calls the data
 * source manager at once or posts a delayed message to a handler thread, and DispatchCallBack
 * performs that update later. Config interfaces become proxies through the proxy manager, each
 * config code gets an entity provider cached by id, and isInitialized and isTaskRunning are flags
 * shared by these paths.
 */
package com.heytap.nearx.tangramconfig

import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.anotation.AnnotationParser
import com.heytap.nearx.tangramconfig.api.AreaCode
import com.heytap.nearx.tangramconfig.api.AreaHost
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.api.ConfigParser
import com.heytap.nearx.tangramconfig.api.DefaultStatisticHandler
import com.heytap.nearx.tangramconfig.api.EntityAdapter
import com.heytap.nearx.tangramconfig.api.EntityConverter
import com.heytap.nearx.tangramconfig.api.EntityProvider
import com.heytap.nearx.tangramconfig.api.ExceptionHandler
import com.heytap.nearx.tangramconfig.api.ICloudConfig
import com.heytap.nearx.tangramconfig.api.ICloudConfigCtrl
import com.heytap.nearx.tangramconfig.api.IConfigStateListener
import com.heytap.nearx.tangramconfig.api.IConfigUpdateListener
import com.heytap.nearx.tangramconfig.api.IHardcodeSources
import com.heytap.nearx.tangramconfig.api.IIdProvider
import com.heytap.nearx.tangramconfig.api.StatisticHandler
import com.heytap.nearx.tangramconfig.bean.CheckupdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.ConfigVersionInfo
import com.heytap.nearx.tangramconfig.bean.CoreEntity
import com.heytap.nearx.tangramconfig.bean.QueryBuilder
import com.heytap.nearx.tangramconfig.business.AbsJSonCallBack
import com.heytap.nearx.tangramconfig.business.IFileCallBack
import com.heytap.nearx.tangramconfig.business.IFileService
import com.heytap.nearx.tangramconfig.business.IJSonFileService
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.datasource.DiscreteTimeManager
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.device.BuildKey
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.MatchConditions
import com.heytap.nearx.tangramconfig.impl.EntitiesAdapterImpl
import com.heytap.nearx.tangramconfig.impl.EntityConverterImpl
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.EntityFileProvider
import com.heytap.nearx.tangramconfig.impl.EntityPluginFileProvider
import com.heytap.nearx.tangramconfig.impl.FileServiceImpl
import com.heytap.nearx.tangramconfig.impl.FixedAreaCodeHost
import com.heytap.nearx.tangramconfig.impl.InnerConfigUpdateListener
import com.heytap.nearx.tangramconfig.kit.DataCallback
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.net.INetworkCallback
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.proxy.ParameterHandler
import com.heytap.nearx.tangramconfig.proxy.ProxyManager
import com.heytap.nearx.tangramconfig.receiver.NetStateChangeReceiver
import com.heytap.nearx.tangramconfig.retry.DefaultRetryPolicy
import com.heytap.nearx.tangramconfig.retry.IRetryPolicy
import com.heytap.nearx.tangramconfig.stat.TrackExceptionState
import com.heytap.nearx.tangramconfig.statistic.Statistics
import com.heytap.nearx.tangramconfig.strategy.KitHelper
import com.heytap.nearx.tangramconfig.util.AppInfoUtil
import com.heytap.nearx.tangramconfig.util.LogUtils
import com.heytap.nearx.tangramconfig.util.ProcessProperties
import com.heytap.nearx.tangramconfig.util.SPUtils
import com.heytap.nearx.tangramconfig.util.ScreenUtil
import com.heytap.nearx.tangramconfig.util.SystemProperty
import com.heytap.nearx.tangramconfig.util.getStorageContext
import com.heytap.nearx.tangramconfig.util.isMainThread

import com.heytap.common.Logger as ThreadLocalRandomSource

import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Only Builder.build calls this private constructor. It receives two MatchConditions built the
 * same way except for the app-name field: matchConditions takes the builder's app name or the
 * package name, while matchConditiones takes the device's app name and goes only to DirConfig.
 * Property initializers run in declaration order, so dirConfig exists before dataSourceManager,
 * which takes it as an argument.
 */
class TangramConfigCtrl private constructor(
    val context: Context,
    val apiEnv: Env,
    val logger: ThreadLocalRandomSource,
    statisticRatio: Int,
    private val providerFactory: EntityProvider.Factory<*>,
    private val entityConverterFactory: EntityConverter.Factory,
    private val adapterFactories: MutableList<EntityAdapter.Factory>,
    private val localConfigs: MutableList<IHardcodeSources>,
    private val defaultConfigs: List<Class<*>>,
    val productId: String,
    configRootDir: String,
    private var matchConditions: MatchConditions,
    private val matchConditiones: MatchConditions,
    val fireUntilFetched: Boolean = false,
    val networkChangeUpdateSwitch: Boolean = false,
    processName: String,
    var isGatewayUpdate: Boolean = false,
    var enableRandomTimeRequest: Boolean = false,
    provider: IIdProvider,
    val defaultIntervalParams: String,
    defaultConfigcodes: List<String>,
    val enableRegOberverKitChange: Boolean = false
) : ICloudConfigCtrl, ICloudConfig {
    private fun error(msg: String) = logger.error("CloudConfig", msg, null)

    private fun error(
        msg: Any?,
        tag: String = "CloudConfig"
    ) = logger.error(tag, msg.toString(), null)

    /**
     * A member function wins over the top-level kotlin.io.print. Every print(...) call inside this
     * class therefore goes to the logger at debug level, not to standard output.
     */
    private fun print(
        msg: Any?,
        tag: String = "CloudConfig"
    ) = logger.debug(tag, msg.toString(), null)

    /**
     * When true, checkUpdate skips both interval gates, and innerForceUpdate never takes the
     * delayed (discrete) path. Every request then goes out at once.
     */
    private var disableInterval = false
    /**
     * Created lazily inside innerForceUpdate under lock. It is quit and nulled when handler setup
     * fails or the immediate fallback runs, and destroy also quits it.
     */
    private var discreteDelayThread: HandlerThread? = null
    /**
     * Advanced only when a data check returns true, or before a kit-mode notification in
     * notifyProductUpdated. It starts at 0, so the first call passes all three interval gates:
     * currentTimeMillis minus 0 is far above 120000.
     */
    private var lastCheckUpdateTime = 0L
    /**
     * Bound to the looper of discreteDelayThread and dispatching to DispatchCallBack. Its creation
     * happens only inside synchronized(lock).
     */
    private var mDelayHandler: Handler? = null
    /**
     * Non-null only when networkChangeUpdateSwitch was set; destroy unregisters it under the same
     * condition.
     */
    private var mNetStateChangeReceiver: NetStateChangeReceiver? = null
    /**
     * Searched in order by nextEntityConverter and seeded with the core entity factory. It is
     * separate from entityConverterFactory, which newEntityConverter uses instead.
     */
    private val converterFactories: MutableList<EntityConverter.ConverterFactory>? =
        mutableListOf(EntityConverterImpl.CoreEntityFactory)
    private val proxyManager: ProxyManager = ProxyManager(this)
    private val runtimeComponents: NearXServiceManager = NearXServiceManager()
    /**
     * Maps a config id to its entity provider. newEntityProvider writes entries, replacing any
     * existing one; isModuleInitialized and onConfigItemChecked read them.
     */
    private val configsCache: ConcurrentHashMap<String, EntityProvider<*>> =
        ConcurrentHashMap()
    /**
     * Holds the first config type registered per config code through create. newEntityProvider
     * lets this value override the trace's own type.
     */
    private val configsCodeTypeCache: ConcurrentHashMap<String, Int> = ConcurrentHashMap()
    internal val dirConfig: DirConfig =
        DirConfig(context, apiEnv, productId, configRootDir, matchConditions, logger, networkChangeUpdateSwitch, processName, this.matchConditiones)
    val dataSourceManager: DataSourceManager = DataSourceManager.create(
        this,
        productId,
        statisticRatio,
        dirConfig,
        matchConditions,
        defaultConfigcodes
    )
    private val isInitialized = AtomicBoolean(false)

    private val lock = Any()
    /**
     * Preference key names are scoped by product, so controllers for different products keep
     * separate values; product "p1" gives "p1-intervalParameter".
     */
    private val intervalParamsKey = "$productId-intervalParameter"
    private val lastCheckUpdateTimeKey = "$productId-lastCheckUpdateTime"
    val idProvider: IIdProvider = provider
    internal val discreteTimeManager = DiscreteTimeManager(this)
    /**
     * Set to true when innerForceUpdate claims it before posting a delayed update. It is reset to
     * false when DispatchCallBack's update returns false, or when the initial update in cloudInit
     * fails.
     */
    internal var isTaskRunning = AtomicBoolean(false)
    /**
     * Codes merged through mergeConfigs. innerForceUpdate places them ahead of the
     * create-registered codes when it scans for never-fetched configs.
     */
    private val aggConfigcodes = CopyOnWriteArrayList<String>()
    /**
     * Dynamic config codes registered through create(service, configId, type), including the ones
     * getData, getFile and their variants register.
     */
    private val extConfigcodes = CopyOnWriteArrayList<String>()
    val kitHelper = KitHelper(this, dirConfig)
    val errorHelper = ErrorHelper(this, dirConfig)
    val innerConfigUpdateListener = InnerConfigUpdateListener(this)

    companion object {

        // A weak reference lets a controller that nothing else holds be collected. build then
        // finds a null referent and constructs a fresh one for that key. The map itself is created
        // on first access through the lazy initializer.
        internal val ccMap: ConcurrentHashMap<BuildKey, WeakReference<TangramConfigCtrl>> by lazy(
            TangramConfigCtrlCompanionCcMapClosure2
        )

        // Header name paired with "productId:productVersion" by productGatewayHeader.
        const val CLOUD_CONFIG_VER = "TAP-APP-CONF-VER"

        // Milliseconds (120 s). This is the normal minimum gap between successful checks that
        // isMinCheckUpdateInterval enforces; it also lets a delayed post bypass a still-set
        // isTaskRunning flag.
        const val MIN_UPDATE_INTERVAL = 120000
        // Used by isConfigNotExistMinInterval (15 s). checkUpdate consults it only together with
        // dataSourceManager.configIsNotAllExist().
        const val CONFIGID_NOT_EXIST_INTERVAL = 15000 // 配置不存在最小拉取间隔
        // Message what value. Both the delayed update post and its removal in destroy use it, and
        // DispatchCallBack only acts on it.
        const val CLOUD_HANDLER_WHAT_TAG = 1

        // A mutable companion value, so it is shared by every controller in the process.
        // Builder.setIntervalTime overwrites it immediately in milliseconds, and the default 90000
        // means 90 s.
        var MIN_REQUEST_INTERVAL_GATEWAY = 90000

    }

    override fun <T> create(service: Class<T>): T {
        // Returns a proxy for a config interface, built without a dynamic config code.
        return proxyManager.newProxy(service)
    }

    /**
     * 创建配置config的请求类（包括app动态key的配置项）
     * @param service  配置项的请求类
     * @param configId  配置项的动态key
     * @param configType  配置项的类型
     *
     * <br></br>
     */
    fun <T> create(service: Class<T>, configId: String, configType: Int = 0): T {
        // An empty code is only logged as a warning. The proxy is still created, and the type
        // cache below still records an entry under the empty key.
        if (configId.isNotEmpty()) {
            logger.debug("Create", "create方法中配置项config_code : $configId", null)
            // The code is added only when absent, which keeps repeated create calls for one code
            // from growing the list that innerForceUpdate scans.
            if (!extConfigcodes.contains(configId)) {
                extConfigcodes.add(configId)
            }
            proxyManager.registerConfigInfo(service, configId, configType)
        } else {
            logger.warn("Create", "create方法中配置项config_code 参数没有设置，请检查设置...")
        }
        // The first registration wins here. A later create with the same code but another type
        // keeps the earlier type in this cache, while the proxy below still receives the new type.
        if (!configsCodeTypeCache.containsKey(configId)) {
            configsCodeTypeCache[configId] = configType
        }
        return proxyManager.newProxy(service, configId, configType)
    }

    /**
     * @param categoryId categoryId app统计事件Id
     * @param eventId eventId app统计事件Id
     * @param map map
     */
    override fun recordCustomEvent(
        context: Context, categoryId: String, eventId: String, map: Map<String, String>
    ) {
        // Does nothing when no StatisticHandler is registered. Builder.build always registers one,
        // either the builder's own or a DefaultStatisticHandler. The numeric argument is passed
        // through unchanged.
        getComponent(StatisticHandler::class.java)?.recordCustomEvent(
            context,
            20246,
            categoryId,
            eventId,
            map
        )
    }

    /**
     * Returns a copy, so callers cannot change the list that innerForceUpdate iterates.
     */
    fun getExtConfigs(): List<String> = extConfigcodes.toList()

    override fun <T> getComponent(clazz: Class<T>): T? {
        return runtimeComponents.getService(clazz)
    }

    override fun <T> regComponent(clazz: Class<T>, impl: T) {
        return runtimeComponents.registerService(clazz, impl)
    }

    override fun fileService(): FileServiceImpl = proxyManager.getFileService()

    fun from(configCode: String): QueryBuilder {
        logger.debug("from", "from方法中配置项config_code : $configCode", null)
        return QueryBuilder.from(this, configCode)
    }

    /**
     * 统计初始化参数获取
     */
    fun getStatisticMap(): Map<String, String> {
        return matchConditions.toMap()
    }

    /**
     * 数据更新
     */
    override fun checkUpdate(): Boolean {
        // A public call is never a retry, so the 120 s gate in checkUpdate(Boolean) applies.
        return checkUpdate(false)
    }

    private fun dataCheckUpdate(sync: Boolean): Boolean {
        // Passes an empty key list. lastCheckUpdateTime advances only on a true result, so a
        // failed check does not open a new interval window.
        return dataSourceManager.checkUpdate(context, CopyOnWriteArrayList<String>())
            .apply {
                if (this) {
                    lastCheckUpdateTime = System.currentTimeMillis()
                }
            }
    }

    private fun dataCheckUpdate(
        keyList: List<String>
    ): Boolean {

        // Same as above but for a given key list. This is the variant that DispatchCallBack and
        // the immediate paths of innerForceUpdate use.
        return dataSourceManager.checkUpdate(context, keyList)
            .apply {
                if (this) {
                    lastCheckUpdateTime = System.currentTimeMillis()
                }
            }
    }

    @Synchronized
    override fun destroy() {
        // Pending delayed updates are removed first, so DispatchCallBack cannot start a request
        // after the caches and data source below are torn down.
        mDelayHandler?.let {
            mDelayHandler?.removeMessages(CLOUD_HANDLER_WHAT_TAG)
            discreteDelayThread.let { thread ->
                if (thread != null && thread.isAlive) {
                    discreteDelayThread?.quit()
                    discreteDelayThread = null
                    mDelayHandler = null
                }
            }
        }
        // Providers and proxies are dropped next. Later lookups through newEntityProvider or
        // create rebuild them.
        this.configsCache.clear()
        this.proxyManager.clear()
        this.dataSourceManager.destroy()
        // Unregistration follows the same switch that init used to register the receiver.
        if (networkChangeUpdateSwitch) {
            mNetStateChangeReceiver?.let {
                context.unregisterReceiver(it)
                mNetStateChangeReceiver = null
            }
        }
    }

    fun disableIntervalTime(disableInterval: Boolean) {
        this.disableInterval = disableInterval
    }

    fun entityAdapter(returnType: Type, annotations: Array<Annotation>): EntityAdapter<*, *> {
        // A null skipPast makes the search start at the first adapter factory.
        return nextEntityAdapter(null, returnType, annotations)
    }

    fun <In, Out> entityConverter(
        inType: Type, outType: Type
    ): EntityConverter<In, Out>? {
        // A null skipPast starts at the first converter factory; when none matches, the call
        // throws instead of returning null.
        return nextEntityConverter<In, Out>(null, inType, outType)
    }

    internal fun checkUpdate(retryState: Boolean): Boolean {

        // Reports progress 1 before the gate and 100 when the gate rejects; a passing call leaves
        // the rest of the reporting to innerForceUpdate and its listeners.
        updateProgress(1)
        // The request proceeds in three cases. The first is network or kit mode usable and either
        // 120 s passed or this is a retry. The second is intervals disabled. The third is 15 s
        // passed with some config missing locally, and that case checks no network. Example: last
        // success 30 s ago, network up, not retry. The first case fails at the 120 s gate. If a
        // config is missing, the third case passes because 30000 > 15000.
        if (((isNetworkAvailable() || kitHelper.canUseKitMode()) && isMinCheckUpdateInterval(retryState)) || disableInterval
            || (isConfigNotExistMinInterval() && dataSourceManager.configIsNotAllExist())
        ) {
            return innerForceUpdate(retryState)
        }
        updateProgress(100)
        return false
    }

    @JvmName("innerForceUpdate")
    internal fun innerForceUpdate(
        retryState: Boolean,
        keyList: List<String> = CopyOnWriteArrayList()
    ): Boolean {
        // Stays true only if every module code already has a max version recorded. One
        // never-fetched code sends the request out immediately instead of after a random delay.
        var allGroupIsDiscrete = true
        try {
            // Builds the scan order as aggregated codes, then create-registered codes, then
            // keyList. For example agg [a], ext [b], keyList [c] gives [a, b, c].
            var modules = if (extConfigcodes.isNotEmpty()) {
                extConfigcodes.toList() + keyList
            } else {
                keyList
            }
            if (aggConfigcodes.isNotEmpty()) {
                modules = aggConfigcodes.toList() + modules
            }
            if (modules.isNotEmpty()) {
                for (config in modules) {
                    // Empty codes are ignored. A code counts as fetched when configMaxVersion
                    // returns something other than the Int.MIN_VALUE default passed in.
                    if (TextUtils.isEmpty(config) || dirConfig.configMaxVersion(config, Int.MIN_VALUE) != Int.MIN_VALUE) {
                        continue
                    }
                    logger.debug("CloudConfig", "说明存在未拉取过的配置,不需要离散", null)
                    allGroupIsDiscrete = false
                    break
                }
            }
        } catch (e: Throwable) {
        }
        // Delay is considered only when this is not a retry, intervals are enabled, kit mode is
        // unusable, and every code was fetched before; every other case requests at once below.
        if (!retryState && !disableInterval && !kitHelper.canUseKitMode() && allGroupIsDiscrete) {
            if (discreteTimeManager.enableRandomTimeRequest()) {
                // When the discrete manager refuses the request, nothing is posted and the call
                // reports progress 100 and returns false.
                if (discreteTimeManager.isAllowRequestWithLimit()) {
                    try {
                        // The lock makes concurrent callers create at most one thread and one
                        // handler between them.
                        synchronized(lock) {
                            if (mDelayHandler == null) {
                                if (discreteDelayThread == null) {
                                    // The name carries the product id and creation time.
                                    discreteDelayThread =
                                        HandlerThread("${productId}_dd_${System.currentTimeMillis()}")
                                    logger.debug("Delay", "state : ${discreteDelayThread!!.state}", null)
                                    discreteDelayThread!!.start()
                                }
                                logger.debug("Delay", "state : ${discreteDelayThread!!.state}", null)
                                logger.debug("Delay", "live : ${discreteDelayThread!!.isAlive}", null)
                                logger.debug("Delay", "looper : ${discreteDelayThread!!.looper}", null)
                                // For a started thread, getLooper waits until its looper is ready.
                                // It returns null only when the thread is not alive, and then the
                                // fallback below runs.
                                if (discreteDelayThread!!.isAlive && discreteDelayThread!!.looper != null) {
                                    mDelayHandler = Handler(
                                        discreteDelayThread!!.looper,
                                        DispatchCallBack(this)
                                    )
                                } else {
                                    logger.debug("Delay", "创建离散线程不成功", null)
                                    // Fallback when the thread cannot supply a looper. The request
                                    // goes out at once, and the thread and handler are cleared so
                                    // the next call tries to create them again.
                                    innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
                                    return dataCheckUpdate(keyList).apply {
                                        discreteDelayThread?.let { thread ->
                                            thread.quitSafely()
                                            discreteDelayThread = null
                                        }
                                        if (mDelayHandler != null) {
                                            mDelayHandler = null
                                        }
                                    }
                                }
                            }
                        }
                        // Rechecked outside the lock. If no handler exists here, the request goes
                        // out immediately and the thread is quit.
                        if (mDelayHandler == null) {
                            logger.debug("Delay", "没有准备好离散，直接发送请求", null)
                            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
                            return dataCheckUpdate(keyList).apply {
                                discreteDelayThread?.let { thread ->
                                    thread.quitSafely()
                                    discreteDelayThread = null
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        logger.warn("Delay", "离散线程异常", e)
                    }
                    // Allows at most one pending delayed update; while one waits, further calls
                    // return false.
                    if (mDelayHandler?.hasMessages(CLOUD_HANDLER_WHAT_TAG) == false) {
                        val time = System.currentTimeMillis()
                        // 有任何有效未被更新完成的任务
                        if (isTaskRunning.compareAndSet(
                                false, true
                            ) || (time - lastCheckUpdateTime > MIN_UPDATE_INTERVAL)
                        ) {
                            val msg = mDelayHandler?.obtainMessage()
                            msg?.let {
                                it.what = CLOUD_HANDLER_WHAT_TAG
                                // The key list rides in the message, and DispatchCallBack casts it
                                // back for dataCheckUpdate.
                                it.obj = keyList
                                // The delay comes from the discrete time manager;
                                // sendMessageDelayed takes it in milliseconds.
                                val discreteTime = discreteTimeManager.getDiscreteTime()
                                mDelayHandler?.sendMessageDelayed(
                                    it,
                                    discreteTime
                                )
                            }
                            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartDiscretely)
                            // True here means the update was scheduled, not that it finished;
                            // completion runs later on the delay thread.
                            return true
                        } else {
                            logger.debug("Delay", "当前有任务尚未完成，请稍后重试。", null)
                        }
                    } else {
                        logger.debug("Delay", "正在延迟期间，请稍后重试。", null)
                    }
                }
                updateProgress(100)
                return false
            } else {
                innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
                return dataCheckUpdate(keyList)
            }
        } else {
            innerConfigUpdateListener.onCheckUpdateStatus(CheckUpdateStatus.StartImmediately)
            return dataCheckUpdate(keyList)
        }
    }


    private fun isConfigNotExistMinInterval(): Boolean {
        val time = System.currentTimeMillis()
        // Example: last success at t, now t + 20 s gives 20000 > 15000, so it returns true. Both
        // outcomes are logged.
        if (time - lastCheckUpdateTime > CONFIGID_NOT_EXIST_INTERVAL) {
            print(
                "over 15 seconds, if some configs not exist in local ,will checkupdate .",
                "Update($productId)"
            )
            return true
        }
        error(
            "you has already requested" + " in last 15 seconds from CheckUpdate",
            "Update($productId)"
        )
        return false
    }

    private fun isMinCheckUpdateInterval(retryState: Boolean): Boolean {
        val time = System.currentTimeMillis()
        // A retry bypasses the window. Example: last success at t, now t + 100 s, not a retry
        // gives 100000 < 120000, so it returns false after logging.
        if (time - lastCheckUpdateTime > MIN_UPDATE_INTERVAL || retryState) {
            return true
        }
        error(
            "you has already requested" + " in last 120 seconds from CheckUpdate",
            "Update($productId)"
        )
        return false
    }

    override fun productVersion(): Pair<String, Int> {
        return productId to dirConfig.productVersion()
    }

    fun productGatewayHeader(): Pair<String, String> {
        // For product "p1" at version 7 this yields ("TAP-APP-CONF-VER", "p1:7").
        return CLOUD_CONFIG_VER to "$productId:${dirConfig.productVersion()}"
    }

    fun updateProgress(progress: Int) {
        // Every progress event carries the same fixed version-info object; only the progress value
        // differs (1 or 100 in this class).
        innerConfigUpdateListener.onConfigUpdateProgress(
            CheckupdateInfo(progress), ConfigVersionInfo("noneedupdate", -1, 0, 0, 0)
        )
    }

    @Synchronized
    override fun notifyProductUpdated(newVersion: Int) {
        print("notify Update :productId $productId, new version $newVersion")
        // Proceeds with network up and 90 s passed since the last success (or the value
        // setIntervalTime set), or whenever kit mode is usable. Otherwise the notification is
        // dropped.
        if ((isNetworkAvailable() && isMinGatewayRequestInterval()) || kitHelper.canUseKitMode()
        ) {
            // Acts only on a strictly newer version. For example local 5 with notified 5 does
            // nothing.
            if (newVersion > dirConfig.productVersion()) {
                if (kitHelper.canUseKitMode()) {
                    // The timestamp is stamped before asking the kit, so repeated notifications
                    // inside the gateway window are rejected even if the kit call is still
                    // pending.
                    lastCheckUpdateTime = System.currentTimeMillis()
                    kitHelper.notifyProductUpdated(newVersion, object : DataCallback<String> {
                        override fun callback(data: String?) {
                            if (data?.isEmpty() == false) {
                                print("notify Update 有新的数据 : $data")
                                // Runs only when the kit returns non-empty data. With kit mode
                                // usable, innerForceUpdate skips the delay and requests
                                // immediately.
                                innerForceUpdate(false)
                            }
                        }

                    })
                } else {
                    innerForceUpdate(false)
                }
            }
        }
    }

    override fun configCodeVersion(configCode: String): Pair<String, Int> {
        // Product "p1" and code "c1" give the key "p1_c1" paired with that code's local version.
        return productId + "_" + configCode to dirConfig.configVersion(configCode)
    }

    override fun conditions(): Map<String, String> {
        return dataSourceManager.matchConditionsMap()
    }

    fun configStateListener(): IConfigStateListener {
        return dataSourceManager.stateListener
    }

    override fun debuggable(): Boolean {
        return apiEnv.isDebug()
    }

    fun regionCode(): String {
        return matchConditions.regionCode
    }

    fun getOSVersion(): String? {
        // takeUnless treats null and empty the same, so the second property is read whenever the
        // first is missing or blank, and "" is returned when both are missing.
        val osVersion =
            SystemProperty.get("ro.build.version.oplusrom").takeUnless { it.isNullOrEmpty() }
                ?: SystemProperty.get("ro.build.version.opporom")
        return osVersion ?: ""
    }

    fun isModuleInitialized(service: Class<*>): Boolean {
        val id = innerConfigInfo(service).first
        // Returns false when no provider has been cached yet for the service's config id.
        return configsCache[id]?.hasInit() ?: false
    }

    fun getConfigsCodeType(configCode: String): Int {
        // Unknown codes report type 0, the same default create uses.
        return if (configsCodeTypeCache.containsKey(configCode)) {
            configsCodeTypeCache[configCode]!!
        } else {
            0
        }
    }

    fun getDataMgr(): DataSourceManager = dataSourceManager

    // The area host adds its factory while another thread may already look one up.
    @Synchronized
    fun appendEntityAdapter(index: Int, entityAdapterFactory: EntityAdapter.Factory) {
        // An already present factory is ignored, so repeated calls never add a second copy.
        if (adapterFactories.contains(entityAdapterFactory)) {
            return
        }
        // An index past the end appends. A negative index is clamped to 0 and places the factory
        // ahead of the default one, so nextEntityAdapter tries it first. Example: size 2 and index
        // 5 appends at position 2; index -3 inserts at 0.
        if (index >= adapterFactories.size) {
            adapterFactories.add(entityAdapterFactory)
        } else {
            adapterFactories.add(Math.max(0, index), entityAdapterFactory)
        }
    }

    fun appendHardcodeSource(iSource: IHardcodeSources): TangramConfigCtrl {
        // This list is the same object the builder filled, so a source added here joins the
        // hardcode sources given to validateLocalConfigs.
        localConfigs.add(iSource)
        return this
    }

    /**
     * 重新加入配置项，并需要之前业务是否使用默认配置列表
     */
    private fun appendDefaultConfigs(configList: Array<out Class<*>>?) {
        // Reached from mergeInstance when a builder finds a cached controller. Null or empty input
        // does nothing.
        configList?.let {
            if (it.isNotEmpty()) {
                val confs = configList.map { clazz ->
                    innerConfigInfo(clazz).first
                }
                // Config classes are first resolved to their config ids through the proxy manager.
                dataSourceManager.onConfigBuild(confs)
                // In gateway-update mode, an existing product version means no request is made
                // here; otherwise an update runs, possibly delayed.
                if (isGatewayUpdate && dirConfig.productVersion() != 0) {
                    logger.debug(
                        "appendDefaultConfigs", "使用内存已有tangram，初始化不进行请求更新", null
                    )
                } else {
                    innerForceUpdate(false)
                }
            }
        }
    }

    private fun cloudInit() {
        Log.d(
            "NearX.CloudConfig",
            "cloudInit sdk version : unspecified app name : ${matchConditions.package_name}"
        )
        // Preferences are initialized before initProductTimeParams, which receives the two
        // product-scoped key names.
        SPUtils.init(context, matchConditions.processName)
        discreteTimeManager.initProductTimeParams(
            enableRandomTimeRequest,
            intervalParamsKey,
            lastCheckUpdateTimeKey,
            defaultIntervalParams
        )
        kitHelper.init()
        // Components registered in Builder.build are attached here, so build must register them
        // before init starts.
        getComponent(AreaHost::class.java)?.onAttach(this)
        TrackExceptionState.registerExceptionCollector(
            context, "unspecified"
        )
        getComponent(IRetryPolicy::class.java)?.attach(
            this, context, matchConditions.toMap()
        )
        // Any registered update listener is forwarded to the inner listener, which fans out
        // progress and status events.
        getComponent(IConfigUpdateListener::class.java)?.let {
            innerConfigUpdateListener.addConfigUpdateListener(
                it
            )
        }
        val allConfigs = defaultConfigs.map {
            innerConfigInfo(it).first
        }
        // The callback below runs after local configs are validated. It sets isInitialized and
        // chooses the first update path from network state and stored product version.
        dataSourceManager.validateLocalConfigs(
            context,
            localConfigs,
            allConfigs
        ) { _, stateListener ->
            if (!fireUntilFetched) {
                isInitialized.set(true)
            }
            stateListener.invoke()
            if (isNetworkAvailable()) {
                // Gateway mode with a stored version skips the network request. Only kit mode
                // still triggers a sync.
                if (isGatewayUpdate && dirConfig.productVersion() != 0) {
                    logger.debug(
                        "InitCheckUpdate", "本地存在配置并且已有网关，初始化不进行请求更新", null
                    )
                    if (kitHelper.canUseKitMode()) {
                        dataCheckUpdate(false)
                    }
                } else {
                    logger.debug(
                        "InitCheckUpdate", "初始化进行请求更新", null
                    )
                    // Version 0 means nothing is cached. The request goes straight to the data
                    // source, bypassing the delay path, and then initialization is marked.
                    if (dirConfig.productVersion() == 0) {
                        logger.debug(
                            "InitCheckUpdate", "本地无缓存，初始化进行请求更新", null
                        )
                        dataCheckUpdate(false)
                        isInitialized.compareAndSet(false, true)
                    } else {
                        // With a cached version, the update may be delayed. On false, the running
                        // flag is cleared so later calls can claim it, and failure is reported to
                        // the data source.
                        val update: Boolean = innerForceUpdate(false)
                        isInitialized.compareAndSet(false, true)
                        if (!update) {
                            isTaskRunning.set(false)
                        }
                        print(
                            "on ConfigInstance initialized , net checkUpdating ${if (update) "success" else "failed"}, and fireUntilFetched[${fireUntilFetched}]\n"
                        )
                        if (!update) {
                            dataSourceManager.callOnCheckFailed()
                        }
                    }

                }
            } else {
                // Offline start marks initialization at once. Kit mode can still sync; otherwise
                // the check is reported as failed.
                isInitialized.compareAndSet(false, true)
                if (kitHelper.canUseKitMode()) {
                    dataCheckUpdate(false)
                } else {
                    dataSourceManager.callOnCheckFailed()
                }
            }
        }
    }

    private fun init() {
        // With the builder's setNetWorkChangeUpdate, a network change checks the configs again.
        if (networkChangeUpdateSwitch) {
            // The receiver is handed this controller and dirConfig, and destroy unregisters it.
            mNetStateChangeReceiver = NetStateChangeReceiver(this, dirConfig).also {
                context.registerReceiver(it, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
            }
        }
        // Initialization runs on the IO thread when called from the main thread
        if (isMainThread()) {
            Scheduler.executeIO {
                // needCompatibles always runs before cloudInit, whichever thread is used.
                dirConfig.needCompatibles()
                LogUtils.d("CloudConfigCtrl", " running Main Thread")
                cloudInit()
            }

        } else {
            dirConfig.needCompatibles()
            LogUtils.d("CloudConfigCtrl", "running IO Thread")
            cloudInit()
        }
    }

    /**
     * The returned pair's first value is the config id; callers in this class use only that part.
     */
    @JvmName("innerConfigInfo")
    internal fun innerConfigInfo(service: Class<*>): Pair<String, Int> {
        return proxyManager.configInfo(service)
    }


    @Suppress("UNCHECKED_CAST")
    private fun <In, Out> nextEntityConverter(
        skipPast: EntityConverter.ConverterFactory?,
        inType: Type,
        outType: Type
    ): EntityConverter<In, Out>? {

        // 从默认解析之后开始寻找可用的解析器
        val start = converterFactories!!.indexOf(skipPast) + 1

        for (i in start until converterFactories.size) {
            // The first factory that returns a non-null converter wins.
            val converter = converterFactories[i].createConverter<In, Out>(this, inType, outType)
            if (converter != null) {
                return converter as EntityConverter<In, Out>?
            }
        }

        // When no factory matches, the error lists the skipped and tried factory classes and the
        // call throws IllegalArgumentException.
        val builder = StringBuilder("Could not locate converter from ")
        builder.append(inType)
        builder.append(" to ")
        builder.append(outType)
        builder.append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Shares the instance monitor with appendEntityAdapter, so a search never overlaps an
     * insertion into adapterFactories.
     */
    @Synchronized
    private fun nextEntityAdapter(
        skipPast: EntityAdapter.Factory?, returnType: Type, annotations: Array<Annotation>
    ): EntityAdapter<*, *> {

        if (returnType == null) {
            throw IllegalArgumentException("returnType == null")
        }

        if (annotations == null) {
            throw IllegalArgumentException("annotations == null")
        }

        // 从默认解析之后开始寻找可用的解析器
        val start = adapterFactories.indexOf(skipPast) + 1
        for (i in start until adapterFactories.size) {
            val adapter = adapterFactories[i].get(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
        }

        // No match throws IllegalArgumentException naming the return type and the factories
        // skipped and tried.
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType)
        builder.append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until adapterFactories.size) {
            builder.append("\n   * ").append(adapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    fun isNetworkAvailable(): Boolean {
        val networkCallback = getComponent(INetworkCallback::class.java)
        // Reports false when no INetworkCallback is registered.
        return networkCallback != null && networkCallback.isNetworkAvailable()
    }

    internal fun isInitialized(): Boolean = isInitialized.get()

    fun mergeConfigs(configs: List<String>, forceUpdate: Boolean = false) {
        // An empty list is a no-op and never triggers an update.
        if (configs.isEmpty()) {
            return
        }
        print("mergeConfigs list : $configs")
        // Adds and pushes the full aggregated list to the data source only when some given code is
        // new. For example agg [a] with [b] gives agg [a, b]; with [a] nothing changes.
        if (!aggConfigcodes.containsAll(configs)) {
            aggConfigcodes.addAll(configs)
            dataSourceManager.mergeConfigList(aggConfigcodes)
        }
        if (forceUpdate) {
            // forceUpdate is passed as retryState. True therefore skips both the interval gate and
            // the random delay, and the request goes out at once.
            innerForceUpdate(forceUpdate)
        }
    }

    private fun isMinGatewayRequestInterval(): Boolean {
        val time = System.currentTimeMillis()
        if (time - lastCheckUpdateTime > MIN_REQUEST_INTERVAL_GATEWAY) {
            return true
        }
        // The message divides by 1000, so 90000 shows as "90 seconds".
        error(
            "you has already requested in last ${MIN_REQUEST_INTERVAL_GATEWAY / 1000} seconds [Gateway version checker] form Gateway",
            "Update($productId)"
        )
        return false
    }


    /**
     * Collects settings for one product and then builds or reuses the controller; build throws if
     * productId is blank.
     */
    class Builder {

        private var apiEnv: Env = Env.RELEASE

        private var statisticHandler: StatisticHandler? = null

        /**
         * Raised to verbose by a debug environment in apiEnv, or at build when
         * AppInfoUtil.logEnable is set.
         */
        private var logLevel: LogLevel = LogLevel.LEVEL_ERROR

        /**
         * Used only when no area host was set, to derive one in build for non-debug environments.
         */
        private var areaCode: AreaCode = AreaCode.CN

        private var logHooker: ThreadLocalRandomSource.LogHook? = null

        private var exceptionHandler: ExceptionHandler? = null

        private var areaHost: AreaHost? = null

        private var productId: String = ""

        private var configDir: String = ""

        /**
         * Asset file names are wrapped into hardcode sources at build and appended to
         * localConfigs.
         */
        private var assetConfigs: Array<out String>? = null

        /**
         * This list object is passed to the controller itself, so later appendHardcodeSource calls
         * add to it.
         */
        private var localConfigs: MutableList<IHardcodeSources> = CopyOnWriteArrayList()

        private var statisticRatio = 100

        private var defaultModule: Array<out Class<*>>? = null

        private var configParser: ConfigParser = ConfigParser.DEFAULT

        private var dataProviderFactory: EntityProvider.Factory<*> =
            EntityProvider.DEFALUT

        private var entityConverterFactory: EntityConverter.Factory =
            EntityConverterImpl.DEFAULT

        /**
         * Seeded with the default adapter factory. The same list object becomes the controller's
         * adapterFactories, and addAdapterFactory puts new factories after the default one.
         */
        private var entityAdaptFactories: MutableList<EntityAdapter.Factory> =
            CopyOnWriteArrayList<EntityAdapter.Factory>().also {
                it.add(EntitiesAdapterImpl.FACTORY)
            }

        private var fireUntilFetched: Boolean = false

        private var switch: Boolean = false

        /**
         * An empty value means the current process name is looked up at build.
         */
        private var mProcessName: String = ""

        /**
         * Supplies the build key for ccMap and the region, build number, channel, brand and custom
         * parameters used for matching.
         */
        private var apkBuildInfo: ApkBuildInfo = ApkBuildInfo()

        private var httpClient: ICloudHttpClient = ICloudHttpClient.DEFAULT

        private var isGatewayUpdate: Boolean = false

        private var enableRandomTimeRequest = false

        private var networkCallback: INetworkCallback = INetworkCallback.DEFAULT

        private var configUpdateListener: IConfigUpdateListener = IConfigUpdateListener.DEFAULT

        private var idProvider: IIdProvider = IIdProvider.DEFAULT

        /**
         * A value above 0 replaces the installed version code in the match conditions.
         */
        private var version = 0

        private var mIRetryPolicy: IRetryPolicy? = null

        private var mAppName: String = ""

        /**
         * Filled from the device on the first build path when empty. Because the builder field
         * itself is written, the second path finds it set.
         */
        private var versionName = ""

        private var defaultIntervalParams = ""

        private var defaultConfigCodes: List<String> = CopyOnWriteArrayList<String>()

        private var enableRegOberverKitChange = false


        private fun buildCustomParams(
            apkBuildInfo: ApkBuildInfo,
            ctx: Context
        ): MatchConditions {
            val deviceInfo = DeviceInfo(ctx)
            val versionCode = deviceInfo.getVersionCode()
            // For example version 12 with installed code 30 gives 12; version 0 gives 30.
            val appVer = if (version > 0) version else versionCode
            if(versionName.isEmpty()){
                versionName = deviceInfo.getVersionName()
            }
            val resolution = ScreenUtil.getExResolution(ctx)
            // Process name falls back to lookup and then "". Region " cn " becomes "CN". An empty
            // brand becomes Build.BRAND. adg % 10000 keeps the last four decimal digits of a
            // non-negative value, so 123456 gives 3456. App name prefers setAppName over the
            // package name.
            return MatchConditions(
                if (mProcessName.isNotEmpty()) mProcessName else ProcessProperties.getProcessName(
                    ctx
                ) ?: "",
                apkBuildInfo.region.trim().uppercase(),
                if (mAppName.isNotEmpty()) mAppName else deviceInfo.getPackageName(),
                appVer,
                apkBuildInfo.buildNo,
                apkBuildInfo.channelId,
                apkBuildInfo.brand.ifEmpty { Build.BRAND },
                0,
                deviceInfo.getRomVersion(),
                null,
                apkBuildInfo.adg % 10000,
                0,
                apkBuildInfo.customParams.toMutableMap(),
                versionName,
                resolution.resolutionWidth, resolution.resolutionHeight
            )

        }


        /**
         * Mirrors buildCustomParams except that the app field always comes from the device's app
         * name. The result goes to the constructor's matchConditiones.
         */
        private fun buildCustomParames(
            apkBuildInfo: ApkBuildInfo,
            ctx: Context
        ): MatchConditions {
            val deviceInfo = DeviceInfo(ctx)
            val versionCode = deviceInfo.getVersionCode()
            val appVer = if (version > 0) version else versionCode
            if(versionName.isEmpty()){
                versionName = deviceInfo.getVersionName()
            }
            val resolution = ScreenUtil.getExResolution(ctx)
            return MatchConditions(
                if (mProcessName.isNotEmpty()) mProcessName else ProcessProperties.getProcessName(
                    ctx
                ) ?: "",
                apkBuildInfo.region.trim().uppercase(),
                deviceInfo.getAppName(),
                appVer,
                apkBuildInfo.buildNo,
                apkBuildInfo.channelId,
                apkBuildInfo.brand.ifEmpty { Build.BRAND },
                0,
                deviceInfo.getRomVersion(),
                null,
                apkBuildInfo.adg % 10000,
                0,
                apkBuildInfo.customParams.toMutableMap(),
                versionName,
                resolution.resolutionWidth, resolution.resolutionHeight
            )

        }

        /**
         * Compares this builder's settings with an existing controller and mostly only logs the
         * differences. The log hook, a non-default config parser and the default configs are the
         * only settings applied to it.
         */
        private fun mergeInstance(ins: TangramConfigCtrl) {
            if (apiEnv.ordinal != ins.apiEnv.ordinal) {
                ins.error("you have set different apiEnv with same cloudInstance[$productId], current env is ${ins.apiEnv}")
            }
            // httpClient and networkCallback always have a value, so a builder left at the
            // defaults is still compared against the registered instances.
            if (httpClient !=  ins.getComponent(ICloudHttpClient::class.java)) {
                ins.error("you have reset httpClient with cloudInstance[$productId]")
            }
            if (exceptionHandler != null && exceptionHandler != ins.getComponent(ExceptionHandler::class.java)) {
                ins.error("you have reset ExceptionHandler with cloudInstance[$productId]")
            }
            if (statisticHandler != null && statisticHandler != ins.getComponent(
                    StatisticHandler::class.java
                )
            ) {
                ins.error("you have reset StatisticHandler with cloudInstance[$productId]")
            }
            if (mIRetryPolicy != null && mIRetryPolicy != ins.getComponent(IRetryPolicy::class.java)) {
                ins.error("you have reset IRetryPolicy with cloudInstance[$productId]")
            }
            if (networkCallback != ins.getComponent(INetworkCallback::class.java)) {
                ins.error("you have reset INetworkCallback with cloudInstance[$productId]")
            }

            if (dataProviderFactory != ins.providerFactory) {
                ins.error("you have set different dataProviderFactory with same cloudInstance[${productId}]..")
            }

            if (entityConverterFactory != ins.entityConverterFactory) {
                ins.error("you have set different entityConverterFactory with same cloudInstance[${productId}]..")
            }

            // List equality is element by element in order, so the same factories in another order
            // count as different.
            if (entityAdaptFactories != ins.adapterFactories) {
                ins.error("you have set different entityAdaptFactories with same cloudInstance[${productId}]..")
            }

            logHooker?.let { ins.logger.setLogHook(it) }
            // A non-default parser is registered only when default classes were also given.
            if (configParser != ConfigParser.DEFAULT) {
                defaultModule?.let {
                    if (it.isNotEmpty()) {
                        ins.registerConfigParser(
                            configParser,
                            *it
                        )
                    }
                }
            }
            // May trigger an update for the newly added default configs unless gateway mode
            // already has a product version.
            ins.appendDefaultConfigs(defaultModule)
            ins.logger.info("CloudConfig", "use cached cloudConfig Instance...", null)

        }

        fun defaultConfigs(
            configParser: ConfigParser? = null,
            vararg clazz: Class<*>
        ): Builder {
            defaultModule = clazz
            // A null parser keeps the previously set one.
            if (configParser != null) {
                this.configParser = configParser
            }
            return this
        }

        fun defaultConfigs(vararg clazz: Class<*>): Builder {
            defaultModule = clazz
            return this
        }

        @JvmOverloads
        fun statisticHandler(
            statisticHandler: StatisticHandler,
            sampleRatio: Int = 100
        ): Builder = this

        /**
         * Appended after existing factories, so it is tried after the default adapter factory.
         */
        fun addAdapterFactory(factory: EntityAdapter.Factory) = apply {
            this.entityAdaptFactories.add(factory)
        }


        fun apiEnv(env: Env) = apply {
            this.apiEnv = env
            // A debug environment raises the log level, but a later logLevel call overrides it, so
            // call order matters.
            if (env.isDebug()) {
                logLevel(LogLevel.LEVEL_VERBOSE)
            }
        }

        fun areaCode(areaCode: AreaCode) = apply {
            this.areaCode = areaCode
        }

        fun areaHost(areaHost: AreaHost) = apply {
            this.areaHost = areaHost
        }

        @Synchronized
        fun build(ctx: Context): TangramConfigCtrl {
            // A blank product id throws here, before any cached instance is looked up.
            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }

            // Falls back to the given context when no storage context is available.
            val app = getStorageContext(ctx) ?: ctx
            // Builders with the same product id and build info map to one key and so share one
            // controller.
            val key = apkBuildInfo.buildKey(productId)

            // A missing entry or a collected referent leads to a fresh controller; otherwise the
            // else branch reuses the live one.
            if (ccMap[key] == null || ccMap[key]!!.get() == null) {
                // An explicit host, for example one from configUpdateUrl, is kept. Otherwise a
                // debug environment uses the fixed test update URL and others derive the host from
                // the area code.
                if (this.areaHost == null) {
                    this.areaHost = if (apiEnv.isDebug()) {
                        FixedAreaCodeHost(apiEnv.testUpdateUrl())
                    } else {
                        areaCode.areaHost()
                    }
                }
                assetConfigs?.let {
                    this.localConfigs.addAll(it.map { f -> TangramConfigCtrlBuilderBuildClosure3x1(app, f) }.toList())
                }
                if (AppInfoUtil.logEnable) {
                    logLevel = LogLevel.LEVEL_VERBOSE
                }
                // One logger per build, tagged with the product id; LogUtils is attached to it as
                // well.
                val logger =
                    ThreadLocalRandomSource(logLevel, "NearX.CloudConfig($productId)")
                logHooker?.let { logger.setLogHook(it) }
                LogUtils.attach(logger)
                val isStorage = getStorageContext(app)
                // Constructor property initializers, including DirConfig and DataSourceManager,
                // run before the apply block registers components.
                return TangramConfigCtrl(
                    isStorage ?: app,
                    apiEnv,
                    logger,
                    statisticRatio,
                    dataProviderFactory,
                    entityConverterFactory,
                    entityAdaptFactories,
                    localConfigs,
                    defaultModule?.toList() ?: CopyOnWriteArrayList<Class<*>>(),
                    productId,
                    configDir,
                    buildCustomParams(apkBuildInfo, app),
                    buildCustomParames(apkBuildInfo, app),
                    fireUntilFetched,
                    switch,
                    mProcessName,
                    isGatewayUpdate,
                    enableRandomTimeRequest,
                    idProvider,
                    defaultIntervalParams,
                    defaultConfigCodes,
                    enableRegOberverKitChange
                ).apply {
                    // Every controller gets a statistic handler, so recordCustomEvent always finds
                    // one.
                    val handler = statisticHandler ?: DefaultStatisticHandler(app, logger)
                    this.regComponent(StatisticHandler::class.java, handler)
                    exceptionHandler?.let {
                        this.regComponent(ExceptionHandler::class.java, it)
                    }
                    this.regComponent(ICloudHttpClient::class.java, httpClient)
                    // Non-null here because the block above defaulted it.
                    this.regComponent(AreaHost::class.java, areaHost!!)
                    this.regComponent(
                        IRetryPolicy::class.java,
                        mIRetryPolicy ?: DefaultRetryPolicy()
                    )
                    this.regComponent(INetworkCallback::class.java, networkCallback)
                    this.regComponent(IConfigUpdateListener::class.java, configUpdateListener)
                    // Parser registration happens before init() starts cloudInit, which resolves
                    // the same classes through innerConfigInfo.
                    defaultModule?.let {
                        if (it.isNotEmpty()) {
                            this.registerConfigParser(
                                configParser,
                                *it
                            )
                        }
                    }
                    Statistics.init(app)
                    // From the main thread, initialization continues on an IO thread. build can
                    // then return before cloudInit has run, and isInitialized stays false until it
                    // does.
                    this.init()
                    // Stored only after init, as a weak reference; the caller must keep the
                    // controller to keep it cached.
                    ccMap[key] = WeakReference(this)
                }
            }else{
                // Reuse path: the live controller is checked against this builder's settings and
                // returned.
                val ctrl = ccMap[key]!!.get()!!
                mergeInstance(ctrl)
                return ctrl

            }
        }

        fun configDir(dir: String) = apply {
            this.configDir = dir
        }


        fun configUpdateUrl(url: String) = apply {
            // Fixes the host to this URL; build keeps it because the area host is already
            // non-null.
            areaHost = FixedAreaCodeHost(url)
        }

        fun convertFactory(factory: EntityConverter.Factory) = apply {
            this.entityConverterFactory = factory
        }

        fun enableRandomTimeRequest(enableRandomTimeRequest: Boolean) = apply {
            this.enableRandomTimeRequest = enableRandomTimeRequest
        }

        fun enableRegOberverKitChange(enable: Boolean) = apply {
            this.enableRegOberverKitChange = enable
        }

        fun entityProviderFactory(factory: EntityProvider.Factory<*>) = apply {
            this.dataProviderFactory = factory
        }

        fun exceptionHandler(exceptionHandler: ExceptionHandler) = apply {
            this.exceptionHandler = exceptionHandler
        }

        fun executorService(executorService: ExecutorService) = apply {
            // Changes the Scheduler's IO executor right away and process-wide, not at build.
            Scheduler.ioExecutor(executorService)
        }

        fun fireUntilFetched() = apply {
            this.fireUntilFetched = true
        }

        fun hardcodeConfigs(vararg configs: IHardcodeSources) = apply {
            this.localConfigs.addAll(configs)
        }

        fun localAssetConfigs(vararg localConfigs: String) = apply {
            // Names are stored now and turned into hardcode sources only at build.
            assetConfigs = localConfigs
        }

        fun logHook(hook: ThreadLocalRandomSource.LogHook) = apply {
            this@Builder.logHooker = hook
        }

        fun logLevel(logLevel: LogLevel) = apply {
            this.logLevel = logLevel
        }

        fun networkCallback(networkCallback: INetworkCallback) = apply {
            this.networkCallback = networkCallback
        }

        fun productId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setAppName(appName: String) = apply {
            this.mAppName = appName
        }

        fun setBuildInfo(params: ApkBuildInfo): Builder {
            this.apkBuildInfo = params
            return this
        }


        fun setDefaultConfigs(configs: List<String>) = apply {
            this.defaultConfigCodes = configs
        }

        fun setDefaultIntervalParams(defaultParams: String) = apply {
            this.defaultIntervalParams = defaultParams
        }

        fun setGatewayUpdate(): Builder {
            this.isGatewayUpdate = true
            return this
        }

        fun setIntervalTime(time: Int): Builder {
            // Takes seconds and changes the shared gateway window for every controller at once;
            // for example 30 gives 30000 ms.
            MIN_REQUEST_INTERVAL_GATEWAY = time * 1000
            LogUtils.d(
                "CloudConfigCtrl",
                "MIN_REQUEST_INTERVAL_GATEWAY is ${MIN_REQUEST_INTERVAL_GATEWAY / 1000} seconds"
            )
            return this
        }

        /**
         * 设置网络变化切回去更新，默认为不监听
         */
        fun setNetWorkChangeUpdate(): Builder {
            // Read by the controller's init to register the connectivity receiver.
            this.switch = true
            return this
        }

        fun setProcessName(processName: String) = apply {
            this@Builder.mProcessName = processName
        }

        fun setProvider(provider: IIdProvider): Builder {
            this.idProvider = provider
            return this
        }

        fun setRetryPolicy(mIRetryPolicy: IRetryPolicy) = apply {
            this.mIRetryPolicy = mIRetryPolicy
        }

        fun setVersion(version: Int): Builder {
            // Only values above 0 take effect; see buildCustomParams.
            this.version = version
            return this
        }

        fun setVersionName(verName: String) = apply {
            this.versionName = verName
        }


        fun updateCallback(updateListener: IConfigUpdateListener) = apply {
            this.configUpdateListener = updateListener
        }

    }

    fun updateRegionCode(countryCode:String){
        // Mutates the MatchConditions object in place; that object is the one handed to DirConfig
        // and DataSourceManager at construction.
        matchConditions.regionCode = countryCode
    }

    override fun onConfigItemChecked(checkType: Int, configId: String, version: Int) {
        print("onConfigChecked: NetWork configType:$checkType, configId:$configId, version:$version", "ConfigState")
        // Types 1, 2 and 3 select the DB, file and plugin-file provider kinds. A new provider is
        // built only when the cached one is of another kind. Example: "c1" cached as a file
        // provider with checkType 1 gets a new provider of type 1 that replaces it.
        when (checkType) {
            1 ->
                if (!(configsCache[configId] is EntityDBProvider)) {
                    newEntityProvider(configId, 1, true)
                }
            2 ->
                if (!(configsCache[configId] is EntityFileProvider)) {
                    newEntityProvider(configId, 2, true)
                }
            3 ->
                if (!(configsCache[configId] is EntityPluginFileProvider)) {
                    newEntityProvider(configId, 3, true)
                }
            else -> {
                print("NewWork excation configType：$checkType" + ",configId:$configId" + ",version:$version", "ConfigCheck")
            }
        }
    }

    fun syncKitConfigs(keyList: List<String> = CopyOnWriteArrayList()): Boolean {
        // Passes the application context and key list to the data source; an empty list is the
        // default.
        return dataSourceManager.syncKitConfigs(context, keyList)
    }


    /**
     * @param configParser service 接口中配置的解析器<br></br>
     * @param clazz config类<br></br>
     */
    fun registerConfigParser(
        configParser: ConfigParser? = null, vararg clazz: Class<*>
    ) {
        // A null or default parser is ignored, so nothing is registered for those classes.
        if (configParser != null && configParser != ConfigParser.DEFAULT) {
            proxyManager.registerConfigParser(configParser, apiEnv, logger, *clazz)
        }
    }

    /**
     * @param configParser service 接口中配置的解析器<br></br>
     * @param clazz config类<br></br>
     */
    fun registerModuleParser(
        configParser: ConfigParser? = null, vararg clazz: Class<*>
    ) {
        // Same behavior as registerConfigParser.
        registerConfigParser(configParser, *clazz)
    }

    /**
     * @param annotationParser 自定义注解方法的解析器<br></br>
     *
     * <br></br>
     */
    fun registerAnnotationParser(annotationParser: AnnotationParser) {
        proxyManager.registerAnnotationParser(annotationParser)
    }

    internal fun <H> parseParamsHandler(
        method: Method,
        p: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H>? {
        return proxyManager.parseParamsHandler(
            method, p, type, annotations, annotation
        )
    }

    private fun <E> innerGetData(
        configCodes: String,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>?,
        hold: Boolean = false,
        isSuc: Boolean = false
    ) {
        // A blank code only logs a warning; the callback is never invoked.
        if (configCodes.isBlank()) {
            logger.warn(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }
        val isSuccess = AtomicReference<Boolean?>(true)
        // Creating the service with type 2 also registers the code in extConfigcodes and, if new,
        // in the type cache. A code read here therefore joins later update scans.
        create(
            IJSonFileService::class.java,
            configCodes,
            2
        ).getJSonFile()
            .subscribe(TangramConfigCtrlInnerGetDataClosure(callback, isSuc, this, isSuccess, configCodes, clsName), {
                logger.warn(
                    "CloudConfig",
                    "CloudConfig JSon 获取数据 ${it.localizedMessage} ${it.message}${it.stackTrace}"
                )
                // Every stream error reaches the callback as code -1 with the throwable.
                callback?.onError(-1, it)
            }).run {
                 // When hold is false, the subscription is disposed as soon as subscribe returns;
                 // with hold true it stays open.
                 if (!hold) {
                    dispose()
                }
            }
    }

    private fun <E> innerDataList(
        configCodes: String,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>?,
        hold: Boolean = false,
        isSuc: Boolean = true
    ) {
        // Same flow as innerGetData, but parses into the given element class through a different
        // subscriber.
        if (configCodes.isBlank()) {
            logger.warn(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }
        val isSuccess = AtomicReference<Boolean?>(true)
        create(
            IJSonFileService::class.java,
            configCodes,
            2
        ).getJSonFile()
            .subscribe(TangramConfigCtrlInnerDataListClosure(callback, isSuc, this, isSuccess, configCodes, clazz), {
                logger.warn(
                    "CloudConfig",
                    "CloudConfig JSon 获取数据 ${it.localizedMessage} ${it.message}${it.stackTrace}"
                )
                callback?.onError(-1, it)
            }).run {
                 if (!hold) {
                    dispose()
                }
            }
    }


    fun getFile(
        configCodes: String,
        callback: IFileCallBack
    ) {
        // A blank code logs a warning and returns without calling the callback.
        if (configCodes.isBlank()) {
            logger.warn(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }
        create(
            IFileService::class.java,
            configCodes,
            2
        )
            .getFile()
            .subscribe({ file: File ->
                callback?.onFile(errorHelper.errorCode(configCodes, file))
            }, { throwable: Throwable ->
                callback?.onFile(errorHelper.errorCode(configCodes, null))
            })
            .dispose()
    }

    fun subscribeFile(
        configCodes: String,
        callback: IFileCallBack
    ) {
        if (configCodes.isBlank()) {
            logger.warn(
                "Create",
                "getJSonConfig方法中配置项config_code参数没有设置，请检查设置..."
            )
            return
        }

        // Unlike getFile, the subscription is never disposed here and stays open.
        create(
            IFileService::class.java,
            configCodes,
            2
        )
            .getFile()
            .subscribe( { file: File ->
                callback?.onFile(errorHelper.errorCode(configCodes, file))
            }, { throwable: Throwable ->
                callback?.onFile(errorHelper.errorCode(configCodes, null))
            })
    }

    /***
     * 获取数据
     * @param configCodes config_code
     * @param callback 解析完成的回调
     *
     */
    fun <E> getData(
        configCodes: String,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>
    ) {
        // hold false: a one-shot read.
        innerGetData(configCodes,clsName, callback,false,true)
    }

    /***
     * 订阅数据
     * @param configCodes config_code
     * @param clsName 解析的类型
     * @param callback 解析完成的回调
     *
     */
    fun <E> subcribeData(
        configCodes: String,
        clsName: Class<*>,
        callback: AbsJSonCallBack<E>) {
        // hold true keeps the subscription open after the call returns.
        innerGetData(configCodes,clsName, callback, true,true)
    }

    fun <E> getDataList(
        configCodes: String,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>
    ){
        // One-shot list read; the subscription is disposed after subscribe.
        innerDataList(configCodes, clazz, callback,false,true)
    }

    fun <E> subscribeDataList(
        configCodes: String,
        clazz: Class<E>,
        callback: AbsJSonCallBack<E>
    ) {
        // List variant that keeps the subscription open.
        innerDataList(configCodes, clazz, callback,true,true)
    }

    @Synchronized
    override fun notifyConditionDimenChanged(conditionDimen: Int) {
        // The check that follows still passes the normal gates. A change within 120 s of the last
        // success requests only when intervals are disabled or a config is missing locally.
        dataSourceManager.changeConditions(conditionDimen)
        // 条件切换向服务器请求数据
        checkUpdate()
    }

    internal fun preloadIfConfigUnExists(configId: String) {
        // Does nothing before initialization completes. After that, the preload is allowed when
        // the network or kit mode is usable.
        if (!isInitialized.get()) {
            return
        }
        dataSourceManager.preloadIfConfigUnExists(
            context, configId, isNetworkAvailable() || kitHelper.canUseKitMode()
        )
    }

    internal fun <T> newEntityConverter(
        type: Type,
        annotations: Array<Annotation>
    ): EntityConverter<CoreEntity, T>? {
        // Uses the builder-supplied converter factory, not the converterFactories list that
        // entityConverter searches.
        return entityConverterFactory.entityConverter(type, annotations, this)
    }

    internal fun newEntityProvider(
        moduleId: String,
        type: Int,
        newEntity: Boolean = false
    ): EntityProvider<*>? {
        if (!newEntity && configsCache.containsKey(moduleId)) {
        }
        // The config type is resolved in steps. The argument fills the trace only when it is 0,
        // and the create-time type cache then overrides it. Example: trace 0, argument 1, cache 2
        // gives final type 2.
        val configTrace = trace(moduleId)
        if (configTrace.configType == 0) {
            configTrace.configType = type
        }
        // Preloading needs both initialization and the trace's own preload condition.
        if (isInitialized.get() && configTrace.needPreload()) {
            preloadIfConfigUnExists(moduleId)
        }
        if (configsCodeTypeCache.containsKey(moduleId)) {
            configTrace.configType = configsCodeTypeCache[moduleId]!!
        }

        logger.debug("CloudConfig", "configTrace.configType : ${configTrace.configType}",null)
        logger.debug("CloudConfig", "configTrace.configTrace : $configTrace",null)
        val module = providerFactory.newEntityProvider(
            context, configTrace
        )

        // Links the trace's updates to this provider before it is watched and cached.
        configTrace.registerObserver(TangramConfigCtrlNewEntityProviderClosure1x1x1(configTrace, module))

        proxyManager.getFileService().watch(module)

        // Any existing provider for the id is replaced.
        configsCache[moduleId] = module
        return module
    }

    fun trace(configId: String): ConfigTrace {
        // Traces come from the data source's state listener, shared with configStateListener.
        return dataSourceManager.stateListener.trace(configId)
    }

    override fun onUnexpectedException(msg: String, throwable: Throwable) {
        // Dropped when no ExceptionHandler is registered.
        getComponent(ExceptionHandler::class.java)?.onUnexpectedException(msg, throwable)
    }

    /**
     * Runs on the discrete delay thread and performs the update that innerForceUpdate scheduled.
     */
    class DispatchCallBack(private val configCtrl: TangramConfigCtrl) : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == CLOUD_HANDLER_WHAT_TAG) {
                // Stored discrete times are cleared before the request is made.
                configCtrl.discreteTimeManager.clearDiscreteTimes()
                @Suppress("UNCHECKED_CAST")
                val keyList = msg.obj as List<String>
                // On failure the running flag is released so the next innerForceUpdate can claim
                // it. On success the flag stays set until the 120 s bypass or a later failure.
                if (!configCtrl.dataCheckUpdate(keyList)) {
                    configCtrl.isTaskRunning.set(false)
                }
            }
            // Every message is reported as handled, including ones with another what value.
            return true
        }
    }


}
