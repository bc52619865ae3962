/*
 * Starts the card service and connects it to client apps through ClientChannel and ServerChannel.
 * init runs once: it sets up RxJava, loads the Koin modules, gets the CardFacade and registers a
 * fixed set of client channels. It then hands three jobs to other threads: a scan of running
 * processes, a lazy client closure on the IO dispatcher, and a call to ServerChannel. The scan
 * registers a channel for each known app whose process is running and records each registered
 * authority in providerAuthorities. At the end, initialed and initBehaviorSubject report that init
 * has finished.
 */
package com.oplus.pantanal.ums.cardservice.application.service

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

import activityresult.ErrorLogger

import com.oplus.channel.client.ClientChannel
import com.oplus.channel.server.ServerChannel
import com.oplus.ums.card.common.Injector
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.application.service.AppServiceInitLazyClientImplIfNeedClosure
import com.oplus.garsatia.ums.cardservice.application.service.CardServiceMapper
import com.oplus.garsatia.ums.cardservice.application.service.ClientPackageUnfreezer
import com.oplus.garsatia.ums.cardservice.application.service.CardServiceFunction
import com.oplus.garsatia.ums.cardservice.di.CardServiceModuleConfig
import com.oplus.pantanal.ums.cardservice.di.CardServiceModule2
import com.oplus.garsatia.ums.cardservice.domain.ClientImpl
import com.oplus.garsatia.ums.cardservice.domain.ClientImpl.ClientFactory
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.pantanal.ums.cardservice.ExecutorSchedulerWrapper
import com.oplus.pantanal.ums.cardservice.service.ICardServiceEntry
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheManagerImpl
import com.oplus.ums.card.common.ThrowableUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor

import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.ConcurrentSkipListSet

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Entry point of the card service, resolved through Koin as a KoinComponent; all shared state
 * lives in the fields below the companion object.
 */
internal class AppService : ICardServiceEntry, KoinComponent {
    companion object {
        /**
         * Process and package names, matched exactly against ActivityManager process names in
         * initClientsForRunningProcesses, or passed to isSupportLateInitChannel.
         */
        private const val BACKEND_HEADSET = "com.oplus.pantanal.ums:headset"
        private const val BACKEND_NEARME_AI_FLOW = "com.oplus.pantanal.ums:teltavel"
        private const val CALENDAR = "com.coloros.calendar"
        private const val CAR_LAUNCHER = "com.oplus.ocar"
        private const val FULL_SEARCH = "com.heytap.quicksearchbox"
        /**
         * Returned by getProviderAuthority when the provider authority is null, so callers always
         * get a non-null String.
         */
        private const val EMPTY = ""
        private val TAG = "AppService"
        private const val HEALTH = "com.heytap.health"
        private const val HEALTH_EXPORT = "com.heytap.health.international"
        private const val LINK_CN = "com.realme.linkcn"
        private const val LINK_EXPORT = "com.realme.link"
        /**
         * Each authority is paired with a client name, and the pair is passed as the first two
         * arguments of ClientChannel.initClientImpl.
         */
        private const val HEALTH_CLIENT_PROVIDER_AUTHORITY = "com.oplus.card.server.health.provider"
        private const val CLIENT_HEALTH = "seedling_client_health"
        private const val CLIENT_HEALTH_INTERNATIONAL_PROVIDER_AUTHORITY =
            "com.oplus.card.server.health.international.provider"
        private const val CLIENT_CALENDAR = "seedling_client_calendar"
        private const val CLIENT_CALENDAR_PROVIDER_AUTHORITY = "com.oplus.card.server.calendar.provider"
        private const val CLIENT_SPEECH_ASSISTANT = "seedling_client_speech_assistant"
        private const val CLIENT_FULL_SEARCH = "seedling_client_full_search"
        private const val CLIENT_UMS_AI_FLOW = "seedling_client_ums_ai_flow"
        private const val SPEECH_ASSISTANT = "com.heytap.speechassist"
        private const val SPEECH_ASSISTANT_PROVIDER_AUTHORITY = "com.oplus.card.server.speech.assistant.provider"
        private const val FULL_SEARCH_PROVIDER_AUTHORITY = "com.oplus.card.server.full.search.provider"
        private const val UMS_AI_FLOW_PROVIDER_AUTHORITY = "com.oplus.card.ums.server.teltavel.provider"
        private const val LINK_PROVIDER_AUTHORITY = "com.realme.link.garsatia.card.provider"
        private const val LINK_CN_PROVIDER_AUTHORITY = "com.realme.linkcn.garsatia.card.provider"

        private const val CAR_LAUNCHER_PROVIDER_AUTHORITY = "com.oplus.card.server.carlauncher.provider"
        private const val CLIENT_CLI_CARLAUNCHER = "seedling_client_car_launcher"

        private const val HEADSET_PROVIDER_AUTHORITY = "com.oplus.card.server.headset.provider"
        private const val CLIENT_HEADSET = "seedling_client_headset"

        /**
         * Runs on the scheduler set up in init, not on the caller's thread. It reads
         * service.context, so init assigns context before it schedules this method. It registers
         * one client channel per known running process and adds each authority it registers to
         * service.providerAuthorities.
         */
        internal fun initClientsForRunningProcesses(service: AppService) {
            val manager = service.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var isCardLauncherProcessAlive = false
            var isHealthProcessAlive = false
            var isHealthExportProcessAlive = false
            var isLinkDomesticAlive = false
            var isLinkExportProcessAlive = false
            var isCalendarProcessAlive = false
            var isHeadSetProcessAlive = false
            var isSpeechAssistantProcessAlive = false
            var isFullSearchProcessAlive = false
            var isUmsTeltaVelAlive = false
            // One pass over the running processes sets a flag per known process name. Names are
            // matched exactly, so BACKEND_HEADSET and BACKEND_NEARME_AI_FLOW match only those
            // ":headset" and ":teltavel" processes.
            val runningAppProcFiltered = manager.runningAppProcesses
            for (process in runningAppProcFiltered) {
                when (process.processName) {
                    CAR_LAUNCHER -> isCardLauncherProcessAlive = true
                    BACKEND_HEADSET -> isHeadSetProcessAlive = true
                    HEALTH -> {
                        isHealthProcessAlive = true
                    }
                    HEALTH_EXPORT -> {
                        isHealthExportProcessAlive = true
                    }
                    CALENDAR -> isCalendarProcessAlive = true
                    LINK_CN -> isLinkDomesticAlive = true
                    LINK_EXPORT -> isLinkExportProcessAlive = true
                    SPEECH_ASSISTANT -> isSpeechAssistantProcessAlive = true
                    FULL_SEARCH -> isFullSearchProcessAlive = true
                    BACKEND_NEARME_AI_FLOW -> isUmsTeltaVelAlive = true
                }
                // The loop stops early only when all ten flags are set; otherwise it walks the
                // whole process list.
                if (isCardLauncherProcessAlive && isHealthProcessAlive && isHealthExportProcessAlive &&
                        isLinkDomesticAlive && isLinkExportProcessAlive && isCalendarProcessAlive &&
                        isSpeechAssistantProcessAlive && isFullSearchProcessAlive && isHeadSetProcessAlive &&
                        isUmsTeltaVelAlive) {
                    break
                }
            }

            //延时初始化ClientImpl
            val isSupportLateInit = service.isSupportLateInitChannel(CAR_LAUNCHER)
            // This is the same set object as service.providerAuthorities, so every add below is
            // visible to other threads through the concurrent set.
            val successAuthorities = service.providerAuthorities
            if (isSupportLateInit) {
                DebugLog.debug(TAG, "handleLauncherProcessAlive, isCardLauncherProcessAlive:$isCardLauncherProcessAlive")
                if (isCardLauncherProcessAlive) {
                    DebugLog.debug(TAG, "initLauncherClientImpl")
                    ClientChannel.initClientImpl(CAR_LAUNCHER_PROVIDER_AUTHORITY, CLIENT_CLI_CARLAUNCHER, ClientFactory.getInstance())
                    successAuthorities.add(CAR_LAUNCHER_PROVIDER_AUTHORITY)
                }
            } else {
                DebugLog.debug(TAG, "initLauncherClientImpl")
                ClientChannel.initClientImpl(CAR_LAUNCHER_PROVIDER_AUTHORITY, CLIENT_CLI_CARLAUNCHER, ClientFactory.getInstance())
                successAuthorities.add(CAR_LAUNCHER_PROVIDER_AUTHORITY)
            }
            //延时初始化ClientImpl
            val isSupportLateInitHeadset = service.isSupportLateInitChannel("com.oplus.pantanal.ums")
            if (isSupportLateInitHeadset) {
                DebugLog.debug(TAG, "handleHeadSetProcessAlive, isHeadSetProcessAlive:$isHeadSetProcessAlive")
                if (isHeadSetProcessAlive) {
                    DebugLog.debug(TAG, "initHeadSetClientImpl")
                    ClientChannel.initClientImpl(HEADSET_PROVIDER_AUTHORITY, CLIENT_HEADSET, ClientFactory.getInstance())
                    successAuthorities.add(HEADSET_PROVIDER_AUTHORITY)
                }
            } else {
                DebugLog.debug(TAG, "initHeadSetClientImpl")
                ClientChannel.initClientImpl(HEADSET_PROVIDER_AUTHORITY, CLIENT_HEADSET, ClientFactory.getInstance())
                successAuthorities.add(HEADSET_PROVIDER_AUTHORITY)
            }
            // The four authorities below, for health and link, are each registered only when their
            // process is alive, and all four use the client name CLIENT_HEALTH.
            DebugLog.debug(TAG, "handleHealthProcessAlive, isHealthProcessAlive:$isHealthProcessAlive" +
                    " ,isHealthExportProcessAlive:$isHealthExportProcessAlive" +
                    " ,isLinkDomesticAlive:$isLinkDomesticAlive" +
                    " ,isLinkExportProcessAlive:$isLinkExportProcessAlive")
            if (isHealthProcessAlive) {
                ClientChannel.initClientImpl(HEALTH_CLIENT_PROVIDER_AUTHORITY, CLIENT_HEALTH, ClientFactory.getInstance())
                successAuthorities.add(HEALTH_CLIENT_PROVIDER_AUTHORITY)
            }
            if (isHealthExportProcessAlive) {
                ClientChannel.initClientImpl(CLIENT_HEALTH_INTERNATIONAL_PROVIDER_AUTHORITY, CLIENT_HEALTH, ClientFactory.getInstance())
                successAuthorities.add(CLIENT_HEALTH_INTERNATIONAL_PROVIDER_AUTHORITY)
            }
            if (isLinkDomesticAlive) {
                ClientChannel.initClientImpl(LINK_CN_PROVIDER_AUTHORITY, CLIENT_HEALTH, ClientFactory.getInstance())
                successAuthorities.add(LINK_CN_PROVIDER_AUTHORITY)
            }
            if (isLinkExportProcessAlive) {
                ClientChannel.initClientImpl(LINK_PROVIDER_AUTHORITY, CLIENT_HEALTH, ClientFactory.getInstance())
                successAuthorities.add(LINK_PROVIDER_AUTHORITY)
            }

            DebugLog.debug(TAG, "handleCalendarProcessAlive, isCalendarProcessAlive:$isCalendarProcessAlive")
            // Calendar, speech assistant, full search and the UMS AI flow channels follow the same
            // rule: register and record only if the process was seen in the scan.
            if (isCalendarProcessAlive) {
                ClientChannel.initClientImpl(CLIENT_CALENDAR_PROVIDER_AUTHORITY, CLIENT_CALENDAR, ClientFactory.getInstance())
                successAuthorities.add(CLIENT_CALENDAR_PROVIDER_AUTHORITY)
            }
            DebugLog.debug(TAG, "handleSpeechAssistantProcessAlive, isSpeechAssistantProcessAlive:$isSpeechAssistantProcessAlive")
            if (isSpeechAssistantProcessAlive) {
                ClientChannel.initClientImpl(SPEECH_ASSISTANT_PROVIDER_AUTHORITY, CLIENT_SPEECH_ASSISTANT, ClientFactory.getInstance())
                successAuthorities.add(SPEECH_ASSISTANT_PROVIDER_AUTHORITY)
            }
            DebugLog.debug(TAG, "handleFullSearchProcessAlive, isFullSearchProcessAlive:$isFullSearchProcessAlive")
            if (isFullSearchProcessAlive) {
                ClientChannel.initClientImpl(FULL_SEARCH_PROVIDER_AUTHORITY, CLIENT_FULL_SEARCH, ClientFactory.getInstance())
                successAuthorities.add(FULL_SEARCH_PROVIDER_AUTHORITY)
            }
            DebugLog.info(TAG, "handleUMSTeltaVelAlive, isUmsTeltaVelAlive:$isUmsTeltaVelAlive")
            if (isUmsTeltaVelAlive) {
                ClientChannel.initClientImpl(UMS_AI_FLOW_PROVIDER_AUTHORITY, CLIENT_UMS_AI_FLOW, ClientFactory.getInstance())
                successAuthorities.add(UMS_AI_FLOW_PROVIDER_AUTHORITY)
            }
        }

        /**
         * Only HEALTH_CLIENT_PROVIDER_AUTHORITY is remapped by package name; any other authority
         * passes through unchanged. For example, (LINK_CN, HEALTH_CLIENT_PROVIDER_AUTHORITY) gives
         * LINK_CN_PROVIDER_AUTHORITY, (null, HEALTH_CLIENT_PROVIDER_AUTHORITY) keeps the health
         * authority, and (HEALTH, null) gives EMPTY. The mapping matches the authorities that
         * initClientsForRunningProcesses registers for those packages.
         */
        internal fun getProviderAuthority(pkgName: String?, providerAuthority: String?): String {
            var authority = providerAuthority
            if (HEALTH_CLIENT_PROVIDER_AUTHORITY == providerAuthority) {
                authority = when (pkgName) {
                    LINK_EXPORT -> LINK_PROVIDER_AUTHORITY
                    HEALTH_EXPORT -> CLIENT_HEALTH_INTERNATIONAL_PROVIDER_AUTHORITY
                    LINK_CN -> LINK_CN_PROVIDER_AUTHORITY
                    else -> HEALTH_CLIENT_PROVIDER_AUTHORITY
                }
            }
            // A null authority turns into EMPTY here, so the return value is never null.
            authority = authority ?: EMPTY
            CardLogger.inject("AppService", "getProviderAuthority pkgName:$pkgName ,providerAuthority:$authority", false)
            return authority
        }
    }

    /**
     * Assigned inside init; reading it before init throws UninitializedPropertyAccessException. In
     * isSupportLateInitChannel that exception is caught and yields false.
     */
    private lateinit var context: Context
    private lateinit var cacheManager: CacheManagerImpl
    /**
     * Volatile so that isInitialed on another thread sees the write made at the end of init. It is
     * set only after every init step has been started.
     */
    @Volatile
    private var initialed = false

    /**
     * 全流程初始化流程为异步，当需要获取初始化之后的状态，可以订阅[initBehaviorSubject]
     */
    private val initBehaviorSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Nullable because Injector.injectFactory may give null; every use goes through a safe call,
     * so a missing facade skips initData without failing.
     */
    private var domainService: CardFacade? = null

    // 已初始化ClientImpl的provider authority
    internal val providerAuthorities = ConcurrentSkipListSet<String>()

    /**
     * Becomes true only once init has run to its end; subscribers of initBehaviorSubject get the
     * same signal as a pushed event.
     */
    override fun isInitialed() = initialed

    /**
     * Returns at once if init has already finished. The order matters: the Rx handler comes first,
     * then the Koin modules, which CardFacade and the injected Context depend on, then context,
     * which the scheduled scan reads, then the channels, and last the initialed flag.
     */
    override fun init(hostContext: Context) {
        DebugLog.debug(TAG, "init: initiated = $initialed")
        if (initialed) {
            return
        }
        runCatching {
            DebugLog.debug("RxJavaUtils", "initRxJava periodic purge interval...")
            // RxJava 2 reads this property when its scheduler pool starts, so the value has effect
            // only if it is set before that happens. A failure is logged and tracked, and init
            // goes on.
            System.setProperty("rx2.purge-period-seconds", "60")
        }.getOrElse {
            ErrorLogger.logError("setProperty rx2.purge-period-seconds error: ", it.message, "RxJavaUtils")
            CardErrorMonitor.track(2, ThrowableUtils.describeThrowable(it))
        }
        DebugLog.debug("RxJavaUtils", "init RxJava handler...")
        // Installed before any Koin module or channel is created, so Rx errors raised during the
        // rest of init reach this handler.
        // An error that no subscriber can take any more is logged instead of crashing the process.
        RxJavaPlugins.setErrorHandler { ErrorLogger.logError("RxJava error: ", it.message, "RxJavaUtils") }

        // One cache manager instance is built here and handed to the service module, so everything
        // that Koin resolves from that module shares it.
        cacheManager = CacheManagerImpl()
        val serviceModule = module(
            moduleDeclaration = CardServiceModule2(cacheManager, CardServiceMapper(0), CardServiceFunction(0))
        )
        // The service module loads before the config module, and both load before injectFactory
        // below, which needs their definitions.
        loadKoinModules(serviceModule)
        loadKoinModules(module(moduleDeclaration = CardServiceModuleConfig(0)))
        domainService = Injector.injectFactory<CardFacade>()
        // The card service starts following the card configs, which lets cards be established.
        domainService?.initData()
        // An injected Context is preferred; the host context is used only when the injector gives
        // null.
        context = Injector.injectFactory<Context>() ?: hostContext
        // The scan runs on this scheduler, not in init. If the wrapper or its scheduler is null,
        // the scan never runs and providerAuthorities gets no per-app entries from it.
        Injector.injectFactory<ExecutorSchedulerWrapper>()?.scheduler?.scheduleDirect {
            initClientsForRunningProcesses(this)
        }

        // ClientChannel.init must receive the context before any initClientImpl call. These
        // registrations do not depend on running processes; one systemui authority is used for
        // three client names, and the first two use lazily created ClientImpl instances instead of
        // the factory.
        ClientChannel.apply {
            init(context)
            initClientImpl("com.oplus.card.server.provider", "card_service", ClientImpl.lazyInstanceSecondary.value)
            initClientImpl("com.oplus.card.server.launcher.provider", "card_service_launcher", ClientImpl.lazyInstanceTertiary.value)
            initClientImpl("com.oplus.card.server.systemui.provider", "seedling_client_statusbar", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.systemui.provider", "seedling_client_notification", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.systemui.provider", "seedling_client_aod", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.secondary.launcher.provider", "card_service_secondary_launcher", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.secondaryhome.provider", "seedling_client_secondary_lockscreen", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.secondaryhome.provider", "seedling_client_secondary_notification", ClientFactory.getInstance())
            initClientImpl("com.oplus.pantanal.ums.cardService.provider", "UMS", ClientFactory.getInstance())
            initClientImpl("com.oplus.card.server.hostapp.provider", "seedling_client_host_app", ClientFactory.getInstance())
        }
        // The lazy client closure is launched on the IO dispatcher and not awaited, so it may
        // still be running when initialed becomes true.
        CoroutineScope(Dispatchers.IO).launch(block = AppServiceInitLazyClientImplIfNeedClosure(this))
        // If ServerChannel setup fails, the error is only logged, and the service is still marked
        // initialized below.
        runCatching {
            //注册ServerChannel
            ServerChannel.initChannel(this.context, ClientPackageUnfreezer())
        }.getOrElse {
            ErrorLogger.logError("error: initServerChannel() ", it.message, TAG)
        }

        // Set before onNext, so a subscriber that reacts to true and calls isInitialed sees true.
        initialed = true
        DebugLog.debug(TAG, "init: initBehaviorSubject.onNext(true)")
        initBehaviorSubject.onNext(true)
    }

    /**
     * 判断[packageName]所属app是否支持延时初始化通道
     * @param packageName app包名
     * @return 结果,true表示支持延时初始化通道,false为不支持
     */
    private fun isSupportLateInitChannel(packageName: String): Boolean {
        // Stays false whenever the package lookup throws, for example when the package is not
        // installed, or when metaData is null, because runCatching catches both cases.
        var isSupportLateInit = false
        runCatching {
            val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA)
            if (CAR_LAUNCHER == packageName) {
                // The meta-data string may be absent; the nullable equals then returns false
                // instead of throwing.
                isSupportLateInit = appInfo.metaData.getString("com.oplus.cardservice.support_late_init_channel").equals("CarLauncher")
            } else {
                // Bundle.getBoolean returns false for a missing key, so apps without the key are
                // treated as not supporting late init.
                isSupportLateInit = appInfo.metaData.getBoolean("com.oplus.cardservice.support_late_init_channel")
            }
        }.getOrElse {
            DebugLog.error(TAG, "isSupportLateInitChannel, packageName=$packageName ${it.message}")
        }
        DebugLog.debug(TAG, "isSupportLateInitChannel:$isSupportLateInit, packageName=$packageName")
        return isSupportLateInit
    }
}
