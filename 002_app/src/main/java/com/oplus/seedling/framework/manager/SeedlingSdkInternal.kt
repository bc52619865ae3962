/*
 * Implements the plugin side of the SDK lifecycle: version exchange, one-time initialization,
 * forwarding of configuration, memory and blur events, and shutdown. Any initSdk call that is not
 * a repeat does two kinds of setup. Internal modules that need the context proxy (unlock
 * notifications, install monitoring, click handling) are set up synchronously. External modules
 * (tracing, static content, rendering engine) are set up on the main thread. All shared state
 * lives in this singleton: the once-only flag guarded by initObject, the user and app contexts,
 * the chosen engine type, and a blocking queue through which releaseSdk signals a waiting quitSdk.
 * The engine's init result is passed back to the host only if exchangeVersion has already stored
 * an entrance version code of 1000036 or higher.
 */
package com.oplus.seedling.framework.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import business.UserUnlockNotifier
import app.click.ClickHelper
import app.click.ContextProxy
import com.oplus.channel.server.IUserContext
import com.oplus.seedling.common.CommonUtils
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.remoteviewsengine.RemoteViewsEngine
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.InstallMonitorCallback
import com.oplus.seedling.sdk.entity.EngineType
import com.oplus.seedling.sdk.manager.IInitManager
import com.oplus.utrace.sdk.UTraceApp
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.velveno.oapm.SeedlingSdkDebugUtil
import app.seedling2.SeedlingContainerManager
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import headset.HeadsetHelper
import install.monitor.InstallMonitorManager
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.card.UleLiteInitializer
import app.context.ContextUtils
import statistics.StatisticsTrackUtil2 as StatisticsTrackUtil
import app.track2.GarsatiaTrackUtil
import app.ule.bridge.ULESdk
import util.SdkVersionInfo
import util.TraceUtil
import device.DeviceCheck

/**
 * [IInitManager] 接口的实现
 */
object SeedlingSdkInternal : IInitManager {
    private const val TAG = "SeedlingSdkInternal"
    /**
     * 使能utrace
     */
    private const val UTRACE_OPEN = 1
    /**
     * 关闭utrace
     */
    private const val UTRACE_CLOSE = 0
    //支持的feature
    private val SUPPORT_FEATURES = setOf(0, 1, 2, 3, 4)
    /**
     * Filled only by exchangeVersion; until it runs, the entrance code stays 0, which suppresses
     * the engine-init callback in replySdkInternalInitedResultIfNeed.
     */
    var entranceSdkVersionName: String? = null
    private var pluginSdkVersionName: String? = null
    private var pluginGitCommitHash: String? = null
    var entranceSdkVersionCode: Int = 0
    var pluginSdkVersionCode: Int = 0


    /**
     * 应用上下文proxy，带有userId
     */
    @SuppressLint("StaticFieldLeak")
    var contextProxy: ContextProxy? = null

    /**
     * 是否已经初始化
     */
    private val isInitialed = AtomicBoolean(false)
    /**
     * Lock shared by initSdk and releaseSdk so that setup and teardown never interleave.
     */
    private val initObject = Object()

    /**
     * Created or cleared on each successful init; releaseSdk offers a value into it and quitSdk
     * polls for it, so quit waits briefly for release.
     */
    private var quitBlockingQueue: ArrayBlockingQueue<Boolean>? = null

    /**
     * Kept so releaseSdk can unregister the observer that init registered.
     */
    private var headsetHelper: HeadsetHelper? = null

    /**
     * 是否支持该Feature
     * @param feature the feature requested
     *
     * @return true if this feature is supported, false otherwise
     */
    override fun isPluginSupportFeature(feature: Int): Boolean {
        SDPLog.d(TAG,"isPluginSupportFeature, feature:$feature, " +
                "SUPPORT_FEATURES:$SUPPORT_FEATURES, pluginSdkVersionCode:$pluginSdkVersionCode")
        // Only feature ids 0 through 4 are accepted, for example 3 returns true and 5 returns
        // false; the plugin version code is logged but does not affect the answer.
        return SUPPORT_FEATURES.contains(feature)
    }

    /**
     * 与入口SDK交换版本信息
     * @param sdkVersionName seedlingsdk version name
     * @param sdkVersionCode seedlingsdk version code
     * @return list of seedlingsdk version infos
     */
    override fun exchangeVersion(sdkVersionName: String, sdkVersionCode: String): List<String> {
        SDPLog.d(TAG, "exchangeVersion, entrance SeedlingSdk version, sdkVersionName = " +
               "$sdkVersionName, sdkVersionCode = $sdkVersionCode")
        // toInt throws NumberFormatException if the host passes a non-numeric code, so for example
        // "1000036" becomes 1000036.
        entranceSdkVersionCode = sdkVersionCode.toInt()
        entranceSdkVersionName = sdkVersionName
        // Plugin version values are fixed in code and returned unchanged on every call.
        pluginSdkVersionCode = "160500021".toInt()
        pluginSdkVersionName = "16.50.21"
        pluginGitCommitHash = "0204b9a9"
        SdkVersionInfo.record(entranceSdkVersionName,entranceSdkVersionCode,
            "16.50.21","0204b9a9")
        //log记录上述的版本信息
        ContextUtils.configureLog(entranceSdkVersionName,entranceSdkVersionCode,
            pluginSdkVersionName,pluginGitCommitHash)
        //给主工程返回的插件版本信息
        return listOf("16.50.21",
            "160500021",pluginGitCommitHash?:"null")
    }

    override fun initSdk(userContext: IUserContext, callback: InstallMonitorCallback){
        // The user context must be stored before the inner initSdk runs, because debugSdk builds
        // contextProxy from sUserContext.
        this.initUserContext(userContext)
        this.initSdk(userContext.context,callback)
    }

    /**
     * 统一初始化函数
     *
     *  当该进程是第一次在使用该SDK时，需要调用该函数完成SDK内部的模块初始化，
     *  之后的其它SeedlingSDK调用都必须在该函数之后执行。
     */
    override fun  initSdk(appContext:Context, callback:InstallMonitorCallback){
        // Logging is initialized before the lock so that even repeated or failing calls can log.
        SDPLog.init(appContext)
        SDPLog.d(TAG,"initSdk begin, before synchronized")
        //只执行一次初始化
        synchronized(initObject){
            debugSdk(appContext)
            // The flag flips to true only for the first caller; later callers return here until
            // releaseSdk resets it to false.
            if (!isInitialed.compareAndSet(false, true)) {
                SDPLog.w(TAG,"sdk has been init,seedling plugin already init, ignore it")
                return
            }
            SDPLog.d(TAG,"start init sdk, SeedlingSdk version of plugin = 160500021")
            // Any exception from setup is logged here and not rethrown, but isInitialed stays
            // true, so a failed init is not retried without releaseSdk.
            runCatching {
                // Assigned before anything else so later helpers such as
                // replySdkInternalInitedResultIfNeed can read the package name.
                this.sAppContext = appContext
                initInternalModules(callback,appContext)
                // This compares threads, not processes: it is true only when initSdk is called on
                // the main looper's thread.
                val isMainProcess = Looper.getMainLooper().thread == Thread.currentThread()
                SDPLog.d(TAG,"currentThread is main:$isMainProcess")
                if (isMainProcess) {
                    initExternalModules(appContext,callback)
                } else {//非主线程时通过协程初始化外部模块
                    // Off the main thread, external setup is posted to the main dispatcher and
                    // runs after this method returns, outside the lock and this runCatching.
                    CoroutineScope(Dispatchers.Main).launch {
                        initExternalModules(appContext,callback)
                    }
                }
                val pkgName = appContext.packageName
                reportInitSuccessStatistics(appContext,pkgName)
                SDPLog.d(TAG,"init sdk success.")
                runCatching {
                    // clear returns Unit, so an existing queue is emptied and kept; only a null
                    // queue triggers creating a new one with capacity 5.
                    quitBlockingQueue?.clear() ?: ArrayBlockingQueue<Boolean>(
                        QUIT_BLOCKING_QUEUE_SIZE
                    ).also {
                        quitBlockingQueue = it
                    }
                }.onFailure {
                    SDPLog.e(TAG,"quitBlockingQueue error",throwable = it)
                }
                headsetHelper = HeadsetHelper().also {
                    it.registerObserverAndStartHeadsetServiceIfNeed(appContext)
                }
            }.onFailure {
                SDPLog.e(TAG,"initSdk error",throwable = it)
            }
        }
    }
    private fun debugSdk(context: Context){
        // A new ContextProxy is built from sUserContext, which may be null when the overload
        // without an IUserContext is used, and it becomes the shared contextProxy.
        SeedlingSdkDebugUtil.registerObserver(ContextProxy(sUserContext, context).also { contextProxy = it })
        SeedlingSdkDebugUtil.initSdkFail()
        // Logs the classloader chain that loaded the static content SDK class.
        printClassLoaderTree(ContentSdk.javaClass)
    }

    /**
     * Order is tracing, then static content, then engine, then the remote-views version, matching
     * the step numbers in the log messages.
     */
    private fun initExternalModules(context: Context,callback: InstallMonitorCallback){
        //UTraceSDK在SeedlingSDK中初始化
        initUtraceSdk(context)
        //静态下发模块初始化
        initStaticSdk(context)
        //根据不同的引擎类型，初始化UI展示engine
        initSeedlingEngine(context,callback)
        SDPLog.d(TAG,"initSdk，do initRemoteViewVersion")
        RemoteViewsEngine.initRemoteViewVersion(context)
    }

    private fun initInternalModules(callback: InstallMonitorCallback,context: Context){
        TraceUtil.begin("panta:sdp:SeedlingSdkInternal.initInternalModules")
        // If contextProxy is null, none of these three registrations happen and only a warning is
        // logged.
        contextProxy?.let {
            UserUnlockNotifier.register(it)
            //自动安装监控模块初始化
            InstallMonitorManager.getInstance().startMonitor(it,callback)
            ClickHelper.setContextProxy(it)
        }?:SDPLog.w(TAG,"initSdk,contextProxy is null.")
        TraceUtil.end()
    }

    /**
     * 初始化SEEDLINGSDK引擎
     */
    private fun initSeedlingEngine(context: Context, callback: InstallMonitorCallback) {
        //反射获取引擎类型
        SDPLog.d(TAG, "initSdk，do initSeedlingEngine begin")
        // The engine type is read by reflection from a private field; a missing field or a null
        // value throws, and that failure then reaches whichever handler covers the calling thread.
        val engineTypeField = SeedlingSdk::class.java.getDeclaredField("sEngineType")
        engineTypeField.isAccessible = true
        engineType = engineTypeField.get(SeedlingSdk) as EngineType
        SDPLog.d(TAG,"initSdk get engineType $engineType,initSeedlingEngine")
        TraceUtil.begin(
            "panta:sdp:SeedlingSdkInternal.initSeedlingEngine#" + engineType)
        //初始化SeedlingSdkFramework引擎
        if (engineType == EngineType.STANDARD) {
            // The standard engine reports its init result asynchronously through this lambda,
            // which is forwarded to the host.
            ULESdk.init(context) { isInitSuccess ->
                SDPLog.d(TAG,"initSeedlingEngine callback from engine,initResult = $isInitSuccess")
                //初始化引擎结果通知给app层
                replySdkInternalInitedResultIfNeed(callback,isInitSuccess)
            }
        } else {
            // Any non-standard type falls through to the lite initializer.
            UleLiteInitializer.initialize(context){ isInitSuccess ->
                SDPLog.d(TAG,"initSeedlingEngine callback from lite engine,initResult = $isInitSuccess")
                //初始化引擎结果通知给app层
                replySdkInternalInitedResultIfNeed(callback,isInitSuccess)
            }
        }
        TraceUtil.end()
    }


    private fun initStaticSdk(context: Context){
        TraceUtil.begin("panta:sdp:SeedlingSdkInternal.initStaticSdk")
        // Prefers the per-user context when one was supplied; otherwise the plain application
        // context is used.
        sUserContext?.let {
            SDPLog.d(TAG,"initSdk step2,StaticSdk init userContext, userId:${it.getUserId()}")
            ContentSdk.staticSdk.init(it, true)
        }?: run {
            SDPLog.d(TAG,"initSdk step2,StaticSdk init normal context")
            ContentSdk.staticSdk.init(context, true)
        }
        TraceUtil.end()
    }


    private fun initUserContext(userContext: IUserContext){
        // An equal user context is ignored, so the stored reference does not change.
        if(sUserContext == userContext){
            SDPLog.d(TAG,"initUserContext, already init,not need to update userContext, just ignore")
            return
        }
        sUserContext = userContext
        SDPLog.d(TAG,"initUserContext success!")
    }

    /**
     * 初始化utrace
     */
    private fun initUtraceSdk(context: Context) {
        SDPLog.d(TAG,"initSdk step1,UTrace init in SeedlingSDK")
        TraceUtil.begin("panta:sdp:SeedlingSdkInternal.initUtraceSdk")
        //通用跟踪
        UTraceApp.init(context,"SeedlingSdkFramework")
        // Flag 1 depends on the device check, while flag 2 is always set to open.
        val utraceFlag = if(DeviceCheck.isEnabled()) UTRACE_OPEN else UTRACE_CLOSE
        SDPLog.d(TAG,"initSdk utraceFlagValue: $utraceFlag")
        UTraceApp.setFlag(1, utraceFlag)
        UTraceApp.setFlag(2, UTRACE_OPEN)
        //用户路径跟踪open
        GarsatiaTrackUtil.getInstance().init(context)
        TraceUtil.end()
    }


    private fun printClassLoaderTree(clazz: Class<*>) {
        var traceClassLoader: ClassLoader? = clazz.classLoader
        SDPLog.d(TAG,"printClassLoaderTree, the classloader of class($clazz) is= $traceClassLoader")
        var traceStep = 0
        // Walks parent links until a null parent is reached, logging each loader with an
        // increasing step index starting at 0.
        while (traceClassLoader != null) {
            SDPLog.d(TAG,"printClassLoaderTree,step = $traceStep,classLoader is= $traceClassLoader")
            traceClassLoader = traceClassLoader.parent
            ++traceStep
        }
    }


    /**
     * 只有在主工程sdk版本>=1000036，才回调该接口
     */
    private fun replySdkInternalInitedResultIfNeed(callback: InstallMonitorCallback,isInitSuccess:Boolean){
        // For example, an entrance code of 1000036 calls back and 1000035 only logs; an exception
        // thrown by the host callback is caught and logged.
        if(entranceSdkVersionCode>= 1000036){
            kotlin.runCatching {
                SDPLog.d(TAG, "replySdkInternalInitedResultIfNeed" + " success!" )
                callback.onSdkInternalInited(isInitSuccess)
            }.onFailure {
                SDPLog.e(TAG, "replySdkInternalInitedResultIfNeed error, errorMsg:${it.message}" )
            }
        }else {
            // Relies on sAppContext having been set in initSdk; reading it earlier would throw for
            // an uninitialized lateinit property.
            val pkgName = sAppContext.packageName
            SDPLog.d(TAG, "replySdkInternalInitedResultIfNeed old version, no need reply to interface, " +
                    "sdkVersion:$entranceSdkVersionCode, pkgName:$pkgName")
        }
    }

    override fun dispatchConfigurationChanged(newConfig: Configuration) {
        // Forwarded as is to the container manager; this method keeps no state of its own.
        SeedlingContainerManager.dispatchConfigurationChanged(newConfig)
    }

    /**
     * 上报初始化成功的事件
     */
    private fun reportInitSuccessStatistics(context: Context,pkgName:String) {
        // The lambda builds the event fields; engineType is read when the lambda runs and stays
        // LITE until initSeedlingEngine assigns it.
        StatisticsTrackUtil.uploadTechTrackWithTask(context,"seedlingsdk_plugin_version") {
            // Looks up the version code of a companion package and includes it as a string in the
            // reported event.
            val umsVersion = CommonUtils.getVersionCode(context,"com.oplus.garsatia.ums").toString()
            val map = mutableMapOf(Pair("packagename", pkgName),
                Pair("plugin_version", SDPLog.sdkAndPluginInfo()),
                Pair("ums_version", umsVersion),Pair("plugin_engine_type", engineType.name))
            // userId is added only when a context proxy exists.
            val userId = contextProxy?.userId
            userId?.let {
                map["userId"] = "$userId"
            }
            map
        }
    }



    override fun notifyHostBlurAbilityChanged(
        canBlurBackGround: Boolean,
        isWindowColorLight: Boolean,
        params: Map<String, Any?>
    ) {
        SDPLog.d(TAG,"notifyHostBlurAbilityChanged," +
                "isSupportBlur:$canBlurBackGround," +
                "isLightColor:$isWindowColorLight," +
                "extras:$params")
        // Blur ability, color lightness and extras go straight to the engine; nothing here
        // validates them.
        ULESdk.updateState(canBlurBackGround, isWindowColorLight, params)
    }

    override fun onTrimMemory(level: Int) {
        SDPLog.d(TAG,"onTrimMemory")
        // The trim level is passed through unchanged.
        SeedlingContainerManager.dispatchTrimMemory(level)
    }

    override fun quitSdk(context: Context) {
        SDPLog.d(TAG, "quitSdk() context=$context")
        // Waits at most one second for releaseSdk to offer a value; if none arrives, poll returns
        // null and quit continues anyway.
        quitBlockingQueue?.run {
            SDPLog.d(TAG, "quitSdk wait take")
            runCatching {
                poll(1, TimeUnit.SECONDS)
            }.onFailure {
                SDPLog.e(TAG, "quitSdk() wait take error: ${it.message}")
            }
        }
        // These shutdown calls run whether or not init or release ever happened.
        ContentSdk.staticSdk.quit()
        DispatchersUtil.release()
        UTraceApp.uninit()
        SDPLog.d(TAG, "quitSdk() success")
    }

    override fun releaseSdk() {
        synchronized(initObject){
            // Only an initialized SDK is torn down, and resetting the flag allows initSdk to run
            // again later.
            if(isInitialed.compareAndSet(true,false)){
                SDPLog.d(TAG,"start release sdk.")
                contextProxy?.let {
                    InstallMonitorManager.getInstance().stopMonitor(it)
                    SeedlingSdkDebugUtil.unRegisterObserver(it)
                    UserUnlockNotifier.unregister(it)
                }
                ContentSdk.staticSdk.release()
                // Only the standard engine is uninitialized here; the lite engine gets no matching
                // call.
                if(engineType == EngineType.STANDARD){
                    ULESdk.unInit(sAppContext)
                }
                ClickHelper.release()
                GarsatiaTrackUtil.getInstance().release()
                runCatching {
                    // Offer waits up to 100 ms for space, since the queue holds at most 5 values;
                    // a full queue just drops this signal.
                    quitBlockingQueue?.offer(true, QUIT_BLOCKING_QUEUE_TIMEOUT, TimeUnit.MILLISECONDS)
                }.onFailure {
                    SDPLog.e(TAG, "release() offer error: ${it.message}")
                }
                headsetHelper?.unregisterHeadsetSettingContentObserver()
            }else{
                SDPLog.d(TAG,"already release sdk. ignore it")
            }
        }
    }

    /**
     * Written by initUserContext and read by debugSdk, initStaticSdk and the context-proxy setup.
     */
    @Volatile
    internal var sUserContext: IUserContext? = null
    /**
     * Set in initSdk and used for the package name and for uninitializing the standard engine.
     */
    @Volatile
    lateinit var sAppContext: Context
    /**
     * 初始化的引擎类型
     */
    var engineType: EngineType = EngineType.LITE
        private set

    /**
     * The queue's capacity and its offer timeout in milliseconds.
     */
    private const val QUIT_BLOCKING_QUEUE_SIZE = 5
    private const val QUIT_BLOCKING_QUEUE_TIMEOUT = 100L

}
