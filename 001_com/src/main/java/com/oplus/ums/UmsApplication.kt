/*
 * Application class that sets up Koin dependency injection and runs startup in two phases for
 * every process. attachBaseContext starts the Koin container, sets the app version code and, in
 * the main process only, switches the decision SDK's debug mode and attaches it. onCreate then
 * starts logging; in the main process it also runs the database migration, tracking and SDK
 * creation. Each process then schedules background work. Trace sections are opened and closed in
 * nested pairs around each step. The injected properties are lazy and resolve from the container
 * that attachBaseContext starts.
 */
package com.oplus.ums

import android.content.Context
import card.AppInitTask
import cardaction.CardAction
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.garsatia.ums.cardservice.repository.request.CardServiceCallbackFunction
import com.oplus.ums.dynamic.manager.impl.PreviewCallbackImpl
import com.oplus.shortcuts.player.impl.TaskDispatchRunnable
import com.oplus.statistics.OTrackConfig
import com.oplus.statistics.OplusTrack
import com.oplus.ums.common.teltavel.TeltaVelComponent
import com.oplus.ums.common.aisetting.AiSettingComponent
import com.oplus.ums.common.breenoadvice.BreenoAdviceComponent
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.developer.DeveloperModeController
import com.oplus.ums.common.env.BaseApplication
import com.oplus.ums.common.env.Injector
import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.groupcardpoint.GroupCardPointManager
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.ums.common.utils.ProcessUtils
import com.oplus.ums.common.utils.TraceUtils
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import com.garsatia.server.content.servicecore.core.IPreviewCallback
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.dsl.module
import primary.PrimaryService
import java.util.concurrent.TimeUnit

private const val TAG = "UmsApplication"

class UmsApplication : BaseApplication() {

    /**
     * Each single definition yields one shared instance per Koin container, built on first request
     * rather than at startKoin.
     */
    internal val baseModule = module {
//        获取基本组件服务
        single<PrimaryService> {
            BasePrimaryServiceImp(ComponentInvoker, ProcessInvoker)
        }
        single<ServiceCallback> { ServiceCallbackImpl() }
    }

    internal val coreModule = module {
//        Uapp调用卡片提供预览的实现类定义
        single<IPreviewCallback> { PreviewCallbackImpl() }

    }

    internal val cardServiceModule = module {
//        卡片服务回调实现类
        single<CardServiceCallbackFunction> { CardServiceCallbackFunctionImp() }
        single<IComponentCallback> { ComponentCallbackImp() }
    }

    private val dynamicModule = module(moduleDeclaration = DynamicModuleLambda())

    /**
     * These Koin inject delegates are lazy, so nothing is resolved until first read; a read before
     * startKoin in attachBaseContext would find no started container.
     */
    private val primaryService: PrimaryService by inject()
    val staticSdkCallback: Lazy<CardAction> = inject()
    val previewCallback: IPreviewCallback by inject()

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        LogUtils.d(TAG, "attachBaseContext, isMainProcess = ${ProcessUtils.isMainProcess()}")
        TraceUtils.beginSection("ums:UmsApplication.attachBaseContext")
        // Koin starts here rather than in onCreate so its definitions can be resolved from the
        // earliest point of the process's lifetime.
        startKoin {
            androidLogger()
            androidContext(this@UmsApplication)
            modules(listOf(coreModule, baseModule, cardServiceModule, dynamicModule))
        }
        // The version code must be set before StaticAndDecisionSdk.attachBaseContext, which
        // receives it as an argument.
        UmsEnv.appVersionCode = 16050021
        if (ProcessUtils.isMainProcess()) {
            LogUtils.d(TAG, "attachBaseContext,StaticAndDecisionSdk attachBaseContext start")
            TraceUtils.beginSection("ums:StaticAndDecisionSdk.attachBaseContext")
            // The debug flag is applied before the SDK attaches, so the attach already runs in the
            // chosen test or production mode.
            changeEnvStatus()
            StaticAndDecisionSdk.attachBaseContext(this, UmsEnv.appVersionCode)
            TraceUtils.endSection()
        }
        registerTeltaVelCloudConfigListener()
        LogUtils.d(
            TAG,
            "当前进程名为： -> ${ProcessUtils.processName}"
        )
        // The advice component is stopped here, refreshed at the end of onCreate and paused in
        // onTerminate.
        ComponentManager.getService(BreenoAdviceComponent::class.java)?.stop()
        UtraceUtils.init(this)
        // Closes the section opened at the top of attachBaseContext; the SDK's inner section has
        // already been closed.
        TraceUtils.endSection()
        LogUtils.i(TAG, "attachBaseContext end")
    }

    override fun onCreate() {
        LogUtils.i(TAG, "onCreate")
        TraceUtils.beginSection("ums:UmsApplication.onCreate")
        // The trace section opens before super.onCreate, so the base class's own setup is counted
        // in the timing.
        super.onCreate()

        LogUtils.d(TAG, "onSyncInit, isMainProcess = ${ProcessUtils.isMainProcess()}")
        TraceUtils.beginSection("ums:UmsApplication.onSyncInit")
        LogUtils.init()
        if (ProcessUtils.isMainProcess()) {
            TraceUtils.beginSection("ums:OmsSplitManager.onApplicationCreate")
            // The plugin database migration runs only on OS 14 or above; older versions just log
            // and skip it.
            if (!ApplicationUtil.isAboveOsVersion14()) {
                LogUtils.w("OmsSplitManager", "onApplicationCreate, no need to run below os 14")
            } else {
                LogUtils.i("OmsSplitManager", "onApplicationCreate")
                CardServicePluginManager.startDatabaseMigration(this)
            }
            TraceUtils.endSection()
            OplusTrack.init(this, OTrackConfig.Builder().build())
            TraceUtils.beginSection("ums:StaticAndDecisionSdk.onCreate")
            StaticAndDecisionSdk.onCreate(this)
            TraceUtils.endSection()
            changeDeveloperStatus()
        }
        // Ends the onSyncInit section; the remaining steps fall only inside the outer onCreate
        // section.
        TraceUtils.endSection()
        ComponentManager.getService(BreenoAdviceComponent::class.java)?.refresh()
        initThreadPoolTask()
        initAiSettingComponent()
        TraceUtils.endSection()
        LogUtils.i(TAG, "onCreate end")
    }

    /**
     * On Android this callback runs only in emulated environments, so the releases below are not
     * reached on devices.
     */
    override fun onTerminate() {
        LogUtils.i(TAG, "onTerminate")
        super.onTerminate()
        // 取消日志注册监听
        LogUtils.releaseUtils()
        // 清理增强配置监听者
        GroupCardPointManager.getInstance().releaseBusiness()
        ComponentManager.getService(AiSettingComponent::class.java)?.initialize(this)
        ComponentManager.getService(BreenoAdviceComponent::class.java)?.pause()
    }

    private fun changeEnvStatus() {
        val isTest = EnvSwitchConfig.isTestEnv()
        LogUtils.always(TAG, "changeEnvStatus,isTest = $isTest")
        StaticAndDecisionSdk.setDebug(isTest)
    }

    private fun registerTeltaVelCloudConfigListener() {
        if (ProcessUtils.isMainProcess()) {
            ComponentManager.getService(TeltaVelComponent::class.java)?.registerCloudConfigListener()
        } else {
            LogUtils.d(TAG, "registerTeltaVelCloudConfigListener do nothing")
        }
    }

    // Only resolved when the developer checks in Injector allow it; otherwise null
    private fun changeDeveloperStatus() {
        LogUtils.d(TAG, "changeDeveloperStatus")
        Injector.injectFactoryForDeveloper<DeveloperModeController>()?.disable()
    }

    private fun initThreadPoolTask() {
        // AppInitTask is queued at once, while TaskDispatchRunnable waits 180 seconds, so it
        // starts three minutes after onCreate.
        ThreadPools.execute(AppInitTask(this, 3))
        ThreadPools.schedule(TaskDispatchRunnable(this, 1), 180L, TimeUnit.SECONDS)
    }

    /**
     * Runs the reset only in the main process; other processes leave the component untouched.
     */
    private fun initAiSettingComponent() {
        if (ProcessUtils.isMainProcess()) {
            ComponentManager.getService(AiSettingComponent::class.java)?.reset()
        }
    }
}
