/*
 * Keeps one shared client that starts the seedling SDK at most once at a time and caches one
 * manager per entrance type. init records the latest entrance and configuration under the class
 * lock, marks a start as running, then calls SeedlingSdk.init. The SDK answers through
 * initCallback. On success it fetches a manager, installs a launch interceptor, caches it, sets
 * initialized and drains engineCallbacks. On failure it notifies and clears the waiting listeners.
 * getSeedingManagerByEntrance serves later lookups from the cache or fetches and caches a manager,
 * and release resets every flag so the next init starts the SDK again.
 */
package garsatia.app.seedling

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper

import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.InitCallback
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.garsatia.fundation.internal.utils.ThreadUtils

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.Volatile

import logging.LogLevelHolder

import garsatia.app.ILaunchInterceptor
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance

import util.TraceUtil

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Only an application context is ever stored, taken from the first init.
 */
@SuppressLint("StaticFieldLeak")
internal object SeedlingCardClient {

    private const val TAG = "SeedCardClient"

    /**
     * Set once by the first init; release does not clear it.
     */
    var appContext: Context? = null

    /**
     * True only after onSuccess has cached a manager; getSeedingManagerByEntrance reads it without
     * the lock, so it is volatile.
     */
    @Volatile
    var initialized: Boolean = false

    /**
     * Replaced on every init call, even while a start is running, so the callbacks and lookups
     * read the latest interceptor map and enableV2Callback.
     */
    var configuration: Configuration? = null

    /**
     * Entrance from the most recent init; onSuccess fetches its manager for this value.
     */
    var currentEntrance: Entrance = Entrance.UNKNOWN

    /**
     * Read only in onSuccess to decide whether listeners are run inline or posted through
     * ThreadUtils.post.
     */
    var needMainThreadCallback = false

    /** Whether the cards that wait for the SDK's start read their package (upk) path, as the last of them asked. */
    @Volatile
    var enableQueryUpkPath = false

    /**
     * Listeners waiting for the current start; each outcome notifies all of them once and then
     * clears the list, so a listener hears at most one result per start.
     */
    val engineCallbacks: CopyOnWriteArrayList<SeedCardEngine.SeedlingInitListener> =
            CopyOnWriteArrayList()

    /**
     * Keyed by entranceType, so entrances sharing a type share one manager.
     */
    val seedlingManagerMap: ConcurrentHashMap<Int, ISeedlingManager> = ConcurrentHashMap()

    /**
     * Its isInitialized flag means a start is running or has succeeded; it goes true in init and
     * false on failure or release.
     */
    val seedlingStatusMonitor: AnimatorHolder by lazy(LazyThreadSafetyMode.NONE) { AnimatorHolder() }

    /**
     * Fallback interceptor installed by onSuccess when the configuration has no interceptor for
     * the entrance.
     */
    private val entranceActivityStarter: BusinessItem by lazy(LazyThreadSafetyMode.NONE) { BusinessItem() }

    /**
     * Receives only the two-argument update result; release drops it.
     */
    var pluginUpdateObserver: InitCallback? = null

    /**
     * The single callback passed to SeedlingSdk.init; its outcome methods reset or complete the
     * state set by init.
     */
    val initCallback: InitCallback = object : InitCallback {
        override fun onPluginCheckUpdateResult(status: Int, pluginType: Int) {
            LogLevelHolder.info(
                    TAG,
                    "initCallback: onPluginCheckUpdateResult,status = $status,pluginType=$pluginType"
            )
            pluginUpdateObserver?.onPluginCheckUpdateResult(status, pluginType)
        }

        // The detailed update result is only logged, not forwarded to pluginUpdateObserver.
        override fun onPluginCheckUpdateResult(
                status: Int,
                newVersion: Int,
                oldVersion: Int,
                downloadSize: Long
        ) {
            LogLevelHolder.info(
                    TAG,
                    "initCallback: onPluginCheckUpdateResult," +
                            "status = $status," +
                            "newVersion=$newVersion," +
                            "oldVersion=$oldVersion," +
                            "downloadSize=$downloadSize"
            )
        }

        override fun onFailed(code: Int, msg: String) {
            LogLevelHolder.error(
                    TAG,
                    "initCallback: onFailed,code = $code,msg = $msg"
            )
            // Clearing the running flag lets the next init call start the SDK again.
            seedlingStatusMonitor.isAnimatorEnabled = false
            seedlingStatusMonitor.isInitialized = false
            handleSDKInitFailed()
        }

        override fun onSuccess() {
            val pluginInfo = listOf(
                    LogLevelHolder.seedlingPluginName,
                    LogLevelHolder.seedlingPluginVersion
            )
            LogLevelHolder.debug(
                    TAG,
                    "initCallback: onSuccess,seedling plugin info = $pluginInfo "
            )

            // Fetches a manager for whatever entrance is current when the callback arrives, which
            // may differ from the entrance that started init; it is read once, so the manager is
            // set up and cached for that same entrance even if another init changes it meanwhile.
            val entrance = currentEntrance
            val seedlingManager = SeedlingSdk.gainSeedlingManager(entrance.entranceType)
            if (seedlingManager == null) {
                LogLevelHolder.error(
                        TAG,
                        "initCallback: onSuccess,seedlingManager is null,entrance = $entrance"
                )
                // Handled as a failed start: waiting listeners are told and the next init starts
                // the SDK again.
                seedlingStatusMonitor.isInitialized = false
                handleSDKInitFailed()
                return
            }
            // When the configuration or its map has no entry for this entrance, the let after the
            // elvis installs the default starter instead.
            configuration?.launchInterceptorMap?.get(entrance)?.let {
                LogLevelHolder.info(
                        TAG,
                        "set interceptStartActivity from map."
                )
                seedlingManager.interceptStartActivity(
                        DeviceCheck(
                                it,
                                configuration?.enableV2Callback ?: false
                        )
                )
            } ?: let {
                LogLevelHolder.info(
                        TAG,
                        "set interceptStartActivity  go default."
                )
                seedlingManager.interceptStartActivity(entranceActivityStarter)
            }

            // Uses the same lock as init, so an init call sees either the manager cached and
            // initialized set, or neither.
            synchronized(SeedlingCardClient::class.java) {
                // This section ends inline or inside the posted task, whichever path runs the
                // listeners.
                TraceUtil.beginSection("panta:sdk:SeedlingCardClient.initCallback.onSuccess")
                seedlingManagerMap[entrance.entranceType] = seedlingManager
                // Posts only when main-thread delivery is wanted and we are not on the main
                // looper; otherwise listeners run inline.
                val needSwitchThread =
                        needMainThreadCallback && (Looper.getMainLooper() != Looper.myLooper())
                LogLevelHolder.debug(
                        TAG,
                        "initCallback: onSuccess,save SeedlingManager = $seedlingManager to cache,cache = ${seedlingManagerMap}," +
                                "engineCallback size = ${engineCallbacks.size},needSwitchThread = $needSwitchThread"
                )
                // Set before listeners run, so a listener calling getSeedingManagerByEntrance gets
                // the cached manager instead of null.
                initialized = true
                if (needSwitchThread) {
                    ThreadUtils.post {
                        engineCallbacks.forEach { listener ->
                            listener.onInitSuccess(seedlingManager)
                        }
                        engineCallbacks.clear()
                        TraceUtil.endSection()
                    }
                } else {
                    engineCallbacks.forEach { listener ->
                        listener.onInitSuccess(seedlingManager)
                    }
                    engineCallbacks.clear()
                    TraceUtil.endSection()
                }
            }
        }
    }

    /**
     * Starts the seedling SDK for a card's entrance once: later calls only update the entrance and
     * the host's configuration while the start runs or after it succeeded; after a failure the next
     * card starts it again. The result reaches [initCallback].
     */
    fun init(
        context: Context,
        entrance: Entrance,
        launcherInterceptor: ILaunchInterceptor?,
        engineType: SeedingEngineType?,
        configuration: Configuration,
    ) {
        synchronized(SeedlingCardClient::class.java) {
            this.configuration = configuration
            currentEntrance = entrance
            if (appContext == null) {
                appContext = context.applicationContext
            }
            LogLevelHolder.info(
                TAG,
                "init,entrance = $entrance,engineType = $engineType,launcherInterceptor = $launcherInterceptor," +
                        "initialized = $initialized,starting = ${seedlingStatusMonitor.isInitialized}"
            )
            // For example, the first card sets the running flag and starts the SDK. A second card
            // arriving before the result only updates the entrance and configuration and returns
            // here.
            if (initialized || seedlingStatusMonitor.isInitialized) {
                return
            }
            seedlingStatusMonitor.isInitialized = true
        }
        // Called outside the lock, so other init calls return without waiting for the SDK start.
        TraceUtil.beginSection("panta:sdk:SeedlingCardClient.init")
        SeedlingSdk.init(context.applicationContext, toSeedlingInitConfig(configuration), initCallback)
        TraceUtil.endSection()
    }

    /**
     * 引擎初始化失败时通知所有监听者
     */
    private fun handleSDKInitFailed() {
        LogLevelHolder.info(
                TAG,
                "handleSDKInitFailed,to do"
        )
        // Callers clear the running flag first, so a listener that calls init again triggers a new
        // start.
        engineCallbacks.forEach { listener ->
            listener.onInitFailed()
        }
        engineCallbacks.clear()
        initialized = false
    }

    fun getSeedingManagerByEntrance(entrance: Entrance): ISeedlingManager? {
        // Returns null until the first successful start, and again after a failure or release.
        if (!initialized) {
            LogLevelHolder.debug(
                    TAG,
                    "getSeedingManagerByEntrance return null,step1, not init or initing" + ",entrance=$entrance"
            )
            return null
        }
        if (seedlingManagerMap.containsKey(entrance.entranceType)) {
            return seedlingManagerMap[entrance.entranceType].also {
                LogLevelHolder.info(
                        TAG,
                        "getSeedingManagerByEntrance$entrance in cache,just return,seedlingManager = $it"
                )
            }
        } else {
            // Cache miss: asks the SDK directly for this entrance type, which may differ from the
            // one onSuccess cached.
            val manager = SeedlingSdk.gainSeedlingManager(entrance.entranceType)
            return if (manager == null) {
                LogLevelHolder.debug(
                        TAG,
                        "getSeedingManagerByEntrance,SeedlingSdk.gainSeedlingManager return null,step2," +
                                " not init or initializing" + ",entrance=$entrance"
                )
                null
            } else {
                val interceptor = configuration?.launchInterceptorMap?.get(entrance)
                val enableV2 = configuration?.enableV2Callback ?: false
                if (interceptor == null) {
                    LogLevelHolder.debug(
                            TAG,
                            "getSeedingManagerByEntrance,launch interceptor of " + "$entrance is null" +
                                    ",not set interceptor,interceptorMap =${configuration?.launchInterceptorMap}"
                    )
                }
                // Unlike onSuccess, a missing interceptor still goes into DeviceCheck as null,
                // rather than falling back to the default starter.
                manager.interceptStartActivity(DeviceCheck(interceptor, enableV2))
                // Later calls for the same entrance type take the cache branch above.
                seedlingManagerMap[entrance.entranceType] = manager
                LogLevelHolder.debug(
                        TAG,
                        "getSeedingManagerByEntrance，save seedlingManager:[$manager] of $entrance to cache" + ",seedlingManagerMap = $seedlingManagerMap"
                )
                return manager
            }
        }
    }

    /**
     * Clears listeners and cached managers before releasing the SDK, so no stale manager is
     * returned; initialized is reset so a later init starts the SDK again.
     */
    fun release() {
        LogLevelHolder.info(
                TAG,
                "begin seedling engine release."
        )
        engineCallbacks.clear()
        seedlingManagerMap.clear()
        SeedlingSdk.release()
        initialized = false
        // Without this, init would keep seeing a start as running and return early forever.
        seedlingStatusMonitor.isInitialized = false
        seedlingStatusMonitor.isAnimatorEnabled = false
        pluginUpdateObserver = null
    }
}
