package com.oplus.seedling.sdk

import android.content.Context
import com.oplus.seedling.sdk.callback.InitCallback
import com.oplus.seedling.sdk.callback.InstallMonitorCallback
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.manager.IInitManager
import com.oplus.seedling.sdk.manager.ISeedlingManager
import com.oplus.seedling.sdk.plugin.PluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import logging.LogLevelHolder

/**
 * The host's entry point of the seedling card SDK, written from its callers and its closures. The
 * seedling plug-in (the engine that builds the cards) is loaded through the plug-in manager: the
 * SDK exchanges versions with its entry and starts it, and each entrance gets the plug-in's card
 * manager (the plug-in's own cards ask for theirs here too); where none is loaded, a host's start
 * fails and no entrance gets a card manager. It also keeps the host's entrance package and whether
 * the host has asked the cards that still load to stop.
 */
object SeedlingSdk {
    /** The start failed because no seedling plug-in is loaded. */
    const val ERROR_PLUGIN_NOT_LOADED = -1

    /** Package name of the entrance (host) the SDK serves; empty until a host sets it. */
    @JvmStatic
    var entrancePkgName: String = ""

    /** Set by the host while the cards that are still loading should stop loading. */
    @JvmStatic
    @Volatile
    var interruptCreatingCard: Boolean = false

    @JvmStatic
    fun shouldInterruptCreatingCard(): Boolean = interruptCreatingCard

    private val scope = CoroutineScope(Dispatchers.IO)

    /** The engine the host starts the plug-in with; the plug-in reads it by this field's name. */
    private var sEngineType: EngineType = EngineType.LITE

    @Volatile
    private var initConfig: SeedlingInitConfig? = null

    /** The loaded plug-in's entry and its card managers by entrance type. */
    @Volatile
    private var plugin: IInitManager? = null
    private val managers = ConcurrentHashMap<Int, ISeedlingManager>()

    /** The options the host started the SDK with, null before its start. */
    @JvmStatic
    fun getInitConfig(): SeedlingInitConfig? = initConfig

    /** Starts the SDK for a host: the result reaches [callback] once the plug-in is (or is not) loaded. */
    @JvmStatic
    fun init(context: Context, config: SeedlingInitConfig, callback: InitCallback) {
        entrancePkgName = context.packageName
        initConfig = config
        sEngineType = config.engineType
        LogLevelHolder.i(TAG, "init, entrancePkgName:$entrancePkgName, config:$config")
        val entry = PluginManager.sInstance.load(PLUGIN_ENTRY) as? IInitManager
        if (entry == null) {
            callback.onFailed(ERROR_PLUGIN_NOT_LOADED, "seedling plugin is not loaded")
            return
        }
        plugin = entry
        LogLevelHolder.seedlingPluginVersion = entry.exchangeVersion(SDK_VERSION_NAME, SDK_VERSION_CODE).first()
        entry.initSdk(context, object : InstallMonitorCallback {
            override fun onUmsUpdated() = LogLevelHolder.i(TAG, "onUmsUpdated")
            override fun onSdkInternalInited(isInited: Boolean) = LogLevelHolder.i(TAG, "onSdkInternalInited:$isInited")
        })
        callback.onSuccess()
    }

    /** The plug-in's card manager of an entrance, null while no plug-in is loaded. */
    @JvmStatic
    fun gainSeedlingManager(entranceType: Int): ISeedlingManager? {
        LogLevelHolder.i(TAG, "gainSeedlingManager, entranceType:$entranceType, loaded:${PluginManager.sInstance.isLoaded}")
        if (plugin == null) return null
        return managers.computeIfAbsent(entranceType) {
            Class.forName(PLUGIN_MANAGER).getConstructor(Int::class.javaPrimitiveType).newInstance(entranceType) as ISeedlingManager
        }
    }

    @JvmStatic
    fun release() {
        plugin?.releaseSdk()
        plugin = null
        managers.clear()
        scope.launch(block = SeedlingSdkReleaseClosure("release", System.currentTimeMillis()))
    }

    private const val TAG = "SeedlingSdkInterface"

    /** The plug-in's entry and card manager, which the plug-in manager loads by name. */
    private const val PLUGIN_ENTRY = "com.oplus.seedling.framework.manager.SeedlingSdkInternal"
    private const val PLUGIN_MANAGER = "com.oplus.seedling.framework.manager.SeedlingManager"

    /**
     * The host SDK's own version, which the plug-ins (this one and the group card's) read their host's features from:
     * as `GarsatiaClient` and `DecisionManager` give it.
     */
    const val SDK_VERSION_NAME = "1.3.130"
    const val SDK_VERSION_CODE = "10030130"
}
