/*
 * Sets up a card SDK client for a host app and then builds cards on request. `init` runs the
 * one-time setup in `doInit` at most once, guarded by an atomic flag. That setup configures
 * logging and tracing, opens the server channel, initializes `StaticSdk`, creates the
 * `ServiceManagerProxy` and may start group cards. After that, `init` may start the seedling
 * plugin and the instant SDK early. `createCard` reads the state that `doInit` leaves behind
 * (`initContext`, `contextProxy`, `config`, `serviceManagerProxy`) to fill in service info, filter
 * sizes and pick the channel component before it hands off to `CardFactory`. Because of this,
 * `init` must come before `getServiceDecision` and before any card can be created.
 */
package garsatia.client

import android.content.Context
import sdkinit.PantanalSdkInitCallback
import cardengine.CardFactory
import cardengine.DeferredActionCallback
import cardengine.SeedlingInitCallback
import logging.LogLevelHolder.e
import logging.LogLevelHolder.i
import logging.LogLevelHolder.v
import logging.LogLevelHolder.w
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.cardservice.CardServiceEntranceHelper
import statistics.StatisticsTrackUtil2 as StatisticsTrackUtil
import com.oplus.utrace.sdk.ULog
import com.oplus.utrace.sdk.UTraceApp
import com.garsatia.fundation.internal.track.TrackEventManager
import com.oplus.utrace.utils.UserUnlockManager
import com.garsatia.server.content.sdk.StaticSdk
import contentproxy.AccountClient
import card.click.ContextProxy
import groupcard.GroupCardManager
import java.util.concurrent.atomic.AtomicBoolean
import garsatia.app.Card
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.Mode
import garsatia.app.bean.generateUniqueCardKey
import garsatia.app.bean.getLoadEvent
import garsatia.app.instant.engine.InstantAppCardClient
import garsatia.app.seedling.SeedlingCardClient
import garsatia.app.seedling.toSeedlingInitConfig
import garsatia.content.ContentManager
import garsatia.content.ContentManagerFactory
import garsatia.decision.IServiceDecision
import garsatia.internal.datachannel.ClientProxyManager
import garsatia.internal.datachannel.ServiceManagerProxy
import logging.LogLevelHolder
import util.CardKeyUtil
import helper.ClassLogTagHelper
import util.TraceUtil
import device.DeviceCheck

class GarsatiaClient {
    @Volatile var ready = false
    /**
     * Stays null until `doInit` creates it. `createCard` reports a failure and returns null while
     * it is still unset.
     */
    internal var serviceManagerProxy: ServiceManagerProxy? = null
    /**
     * Holds the application context and is assigned in `doInit`. `getServiceDecision` reads it
     * without checking, so calling that method before init throws. `createCard` checks
     * `isInitialized` before reading it.
     */
    lateinit var initContext: Context
    /**
     * Assigned near the start of `doInit`. It is the context source for the server channel,
     * `StaticSdk`, `ServiceManagerProxy` and `ContentManagerFactory`.
     */
    lateinit var contextProxy: ContextProxy
    /**
     * Created lazily by `initGroupCard`. It is volatile so that a manager set on one thread is
     * visible to callers on others.
     */
    @Volatile var groupCardManager: GroupCardManager? = null
    /**
     * Holds a default built from an empty builder until `doInit` replaces it with the caller's
     * configuration. Any method that reads it earlier sees those defaults.
     */
    var config: Configuration = Configuration(Configuration.Builder())
    val decisionFactory = DeferredActionCallback()
    /**
     * Becomes true as soon as the first `init` call wins the compare-and-set, which is before
     * `doInit` has finished. Later `init` calls skip `doInit` but still run the plugin and instant
     * steps.
     */
    val initialized = AtomicBoolean(false)

    /** The version of the seedling plug-in (the card engine) that the SDK loaded, empty before it loads one. */
    val cardEngineVersion: String
        get() = LogLevelHolder.seedlingPluginVersion

    /**
     * The lazy value is a function, not a string. Each call to it reads `cardEngineVersion` again,
     * so it reports a plugin loaded after the function was first obtained.
     */
    val cardEngineVersionGetter by lazy {
        { cardEngineVersion }
    }

    /**
     * Runs once per instance. The message suffix is reset only after the version name and commit
     * id are stored, so a suffix built from them picks up these values.
     */
    init {
        LogLevelHolder.sdkVersionName = "1.3.130"
        LogLevelHolder.sdkCommitId = "5a024cf"
        LogLevelHolder.resetMsgSuffix()
    }

    /**
     * Only the first call runs `doInit`; every call handles the seedling and instant pre-init
     * steps. The trace sections are opened in nesting order and closed in reverse.
     */
    fun init(context: Context, cfg: Configuration, initCallBack: PantanalSdkInitCallback) {
        TraceUtil.begin("panta:sdk:GarsatiaClient.init#cb")
        LogLevelHolder.i("GarsatiaClient", "init with callback. cfg = $cfg")
        TraceUtil.begin("panta:sdk:GarsatiaClient.init resContext#cb")
        LogLevelHolder.i("GarsatiaClient", "init resContext with callback. cfg = $cfg")
        if (initialized.compareAndSet(false, true)) {
            // 记录panta客户端host端的初始化信息
            doInit(context, cfg)
        } else {
            LogLevelHolder.w("GarsatiaClient", "GarsatiaClient begin to init failed,already initialized!!")
        }
        // init seedling plugin in advance
        TraceUtil.begin("panta:sdk:GarsatiaClient.checkAndInitSeedlingPlugin#${cfg.shouldPreInitSeedlingPlugin}")
        // When pre-init is off, the caller's callback is wrapped in a `SeedlingInitCallback` and
        // stored as `SeedlingCardClient.pluginUpdateObserver` instead of being passed to
        // `SeedlingSdk.init`.
        if (!cfg.shouldPreInitSeedlingPlugin) {
            LogLevelHolder.i("GarsatiaClient", "shouldPreInitSeedlingPlugin is ${cfg.shouldPreInitSeedlingPlugin},do not init seedling sdk in advance.")
            SeedlingCardClient.pluginUpdateObserver = SeedlingInitCallback(this, initCallBack)
        } else {
            val initConfig = toSeedlingInitConfig(cfg)
            LogLevelHolder.i("GarsatiaClient", "checkAndInitSeedlingPlugin,begin init SeedlingSdk with common context")
            // The caller's application context is used, as a concurrent doInit may not have set
            // initContext yet; the seedling callback gets this client and the caller's
            // controller.
            SeedlingSdk.init(context.applicationContext, initConfig, SeedlingInitCallback(this, initCallBack))
        }
        // Closes the section opened by the seedling trace `begin` just above.
        TraceUtil.end()

        // init instant sdk in advance
        val shouldInitInstantSdk = cfg.supportedCardCategory.contains(CardCategory.INSTANT)
        TraceUtil.begin("panta:sdk:GarsatiaClient.checkAndInitInstantSdk#${cfg.shouldPreInitSeedlingPlugin}")
        if (cfg.shouldPreInitInstantSdk && shouldInitInstantSdk) {
            InstantAppCardClient
                .initAsync(context, cfg, BusinessItem(this, context, cfg, initCallBack), null)
        } else {
            LogLevelHolder.i("GarsatiaClient", "checkAndInitInstantSdk shouldPreInitInstantSdk:${cfg.shouldPreInitInstantSdk}" +
                " supportedCardCategory is ${cfg.supportedCardCategory},do not init instant sdk in advance.")
        }
        // These three calls close, in order, the sections begun at the instant step, at "init
        // resContext" and at "init".
        TraceUtil.end() // end:checkAndInitInstantSdk
        TraceUtil.end() // end:init resContext#cb
        TraceUtil.end() // end:init#cb
    }

    /**
     * The order matters. The log holder is configured first so that later log lines carry the
     * right tag and suffix. `contextProxy` must exist before the server channel, `StaticSdk` and
     * `ServiceManagerProxy` use it. `initContext` and `config` must be set before
     * `requestToCardServiceDoInit` and `checkAndInitGroupCard` read them.
     */
    private fun doInit(context: Context, cfg: Configuration) {
        TraceUtil.begin("panta:sdk:GarsatiaClient.init")
        ULog.i("PantaCard","PantaLog begin to init ")
        LogLevelHolder.initBuildType(context)
        LogLevelHolder.resetMsgEncryptType()
        LogLevelHolder.resetMsgEncryptConfig()
        LogLevelHolder.resetLogConfigTagPrefix(cfg.entrance.shortName)
        LogLevelHolder.i("GarsatiaClient", "GarsatiaClient begin to init, resContext=null, config is $cfg")
        // 初始化一些信息，统计用
        contextProxy = ContextProxy(null, context)
        initTrackInfo(context)
        // init UTrace for trace util
        UTraceApp.init(context, "PantaCardSdk", true)
        // Writes 1 under flag id 1 when `DeviceCheck.isEnabled()` is true, and 0 otherwise.
        val panstaFlagValue = if (DeviceCheck.isEnabled()) 1 else 0
        LogLevelHolder.i("GarsatiaClient", "GarsatiaClient begin to init,utraceFlagValue: $panstaFlagValue")
        UTraceApp.setFlag(1, panstaFlagValue)
        // Until these two assignments, the steps above used the method parameters. Members read
        // after this point see the caller's context and configuration.
        initContext = context.applicationContext
        config = cfg
        // app base info
        LogLevelHolder.initAppVersionName(initContext)
        // 更新一下log后缀信息
        LogLevelHolder.resetMsgSuffix()
        // initServerChannel，RENDER模式不需要
        val mode = cfg.mode
        // In RENDER mode no server channel is opened through `ClientProxyManager`.
        if (mode != Mode.RENDER) {
            val clientProxy = ClientProxyManager.getInstance(cfg.entrance)
            clientProxy.initServer(contextProxy)
        } else {
            LogLevelHolder.i("GarsatiaClient", "not need initServerChannel, because mode = Mode.RENDER")
        }
        // init some other sdk
        TraceUtil.begin("panta:sdk:GarsatiaClient.GlobalInitModule")
        val isSupportChildThread = cfg.isSupportChildThread
        LogLevelHolder.i("GlobalInitModule", "begin to init other sdks.")
        // `UserUnlockManager` is set up before `StaticSdk` starts with either context.
        UserUnlockManager.init(contextProxy.getContext())
        val userContext = contextProxy.userContext
        // A user-specific context is preferred when the proxy provides one; otherwise `StaticSdk`
        // starts with the proxy's common context.
        if (userContext != null) {
            LogLevelHolder.i("GlobalInitModule", "begin init StaticSdk with userContext = $userContext,uid = ${userContext.getUserId()},isSupportChildThread=$isSupportChildThread")
            StaticSdk.getInstance().init(userContext, isSupportChildThread)
        } else {
            LogLevelHolder.i("GlobalInitModule", "begin init StaticSdk with common context,isSupportChildThread=$isSupportChildThread")
            StaticSdk.getInstance().init(contextProxy.getContext(), isSupportChildThread)
        }
        TraceUtil.end()
        // Created only after `StaticSdk` is set up. `createCard` passes this instance to
        // `CardFactory`.
        serviceManagerProxy = ServiceManagerProxy(contextProxy, cfg)
        cfg.logger
        // request card service to do init
        requestToCardServiceDoInit()
        uploadInitInfo(context, cfg)
        ClassLogTagHelper.logClassTag(context.javaClass)
        // 这里是处理一下groupCard的初始化逻辑
        checkAndInitGroupCard(true)
        TraceUtil.end()
    }

    /**
     * 仅LAUNCHER入口生效。
     * SDK初始化时，supportUseServiceDecisionFromPlugin != true 才初始化groupCard；
     * seedling插件onSuccess时，supportUseServiceDecisionFromPlugin == true 才初始化groupCard。
     */
    fun checkAndInitGroupCard(isFromSdkInit :Boolean) {
        // Group cards are handled only for the LAUNCHER entrance. Every other entrance returns at
        // once.
        if (config.entrance != Entrance.LAUNCHER){
            LogLevelHolder.i("GarsatiaClient", "checkAndInitGroupCard return ,entrance is not right,entrance = ${config.entrance}!")
            return
        }
        // A null `supportUseServiceDecisionFromPlugin` counts as false. With null or false, the
        // SDK-init path creates group cards and the plugin path does nothing. With true, it is the
        // other way round, so for a given configuration only one of the two triggers does the
        // work.
        if (isFromSdkInit && !(config.supportUseServiceDecisionFromPlugin ?: false)){
            LogLevelHolder.i("GarsatiaClient", "checkAndInitGroupCard begin to init groupCard,cause by pantaSdk init")
            initGroupCard(initContext, "panta sdk init")
        } else if (!isFromSdkInit && config.supportUseServiceDecisionFromPlugin == true) {
            LogLevelHolder.i("GarsatiaClient", "checkAndInitGroupCard begin to init groupCard,cause by seedling plugin onSuccess")
            initGroupCard(initContext, "seedling plugin onSuccess")
        } else {
            LogLevelHolder.w("GarsatiaClient", "checkAndInitGroupCard do nothing,isFromSdkInit =$isFromSdkInit,supportUseServiceDecisionFromPlugin = ${config.supportUseServiceDecisionFromPlugin} ")
        }
    }

    /**
     * Reuses the existing `GroupCardManager` or fetches its instance, then hands it a card
     * creator, a decision proxy and an account client that all point back to this client.
     */
    fun initGroupCard(context: Context, from: String) {
        TraceUtil.begin("panta:sdk:GarsatiaClient.initGroupCard")
        // 检查groupCardManager是否存在，如果不存在则进行初始化
        if (groupCardManager == null) {
            groupCardManager = GroupCardManager.instance()
        }
        LogLevelHolder.i("GarsatiaClient", "initGroupCard begin,from = $from,groupCardManager= $groupCardManager")
        val params = LinkedHashMap<String, Any?>()
        params["hostId"] = config.entrance.host
        params["entranceType"] = config.entrance.entranceType
        groupCardManager?.let {
            val cardCreator = CardCreator(this)
            val decisionProxy = ServiceDecisionProxy(this)
            val accountClient = AccountClient(this, context)
            it.initCardGroupManager(context, cardCreator, decisionProxy, accountClient)
        }
        TraceUtil.end()
    }

    /**
     * Builds the provider authority from `initContext` and the entrance's `providerAuthority`,
     * then asks the card service to open its channel. The result is only logged.
     */
    private fun requestToCardServiceDoInit() {
        TraceUtil.begin("panta:sdk:GarsatiaClient.initCardService")
        if (!config.shouldNotifyCardServiceToInit) {
            LogLevelHolder.w("GarsatiaClient", "requestToCardServiceDoInit,shouldNotifyCardServiceToInit is false,no need notify init.")
        } else {
            val cardServiceAuthority = ClassLogTagHelper.buildAuthorityKey(
                initContext,
                config.entrance.providerAuthority
            )
            val cardServiceInitResult = CardServiceEntranceHelper.requestDoInitChannelInCardService(
                initContext,
                cardServiceAuthority
            )
            LogLevelHolder.i("GarsatiaClient", "requestToCardServiceDoInit result = $cardServiceInitResult")
        }
        TraceUtil.end()
    }

    /**
     * Returns null before init. Lookup errors are caught and logged, so callers receive null
     * rather than an exception.
     */
    fun getContentManager(context: Context): ContentManager? {
        if (!initialized.get()) {
            LogLevelHolder.w("GarsatiaClient", "getContentManager return null,because not init")
            return null
        } else {
            return runCatching { ContentManagerFactory.get(this.contextProxy, config.entrance) }
                .onFailure { LogLevelHolder.w("GarsatiaClient", "getContentManager failed: ${it.message}") }
                .getOrNull()
        }
    }

    /**
     * 服务决策接口
     */
    fun getServiceDecision(): IServiceDecision? {
        // A decision is created from the factory on every call, using this client's context,
        // entrance and configuration.
        val entrance = config.entrance
        return decisionFactory.createDecision(initContext, entrance, config, this)
    }

    /**
     * createCard接口
     *
     */
    fun createCard(context: Context, cardInfo: CardViewInfo): Card? {
        val serviceId = cardInfo.serviceId
        val entrance = cardInfo.entrance
        // The same seed builds the log key here and is later passed to `CardFactory.newCard`, so
        // log lines and the created card share one key.
        val cardKeySeed = CardKeyUtil.getCardKeySeed()
        val entranceInfo = "serviceId:$serviceId,entrance:$entrance"
        // 入口打印生成的uniqueKey日志，以cardKey作为卡片流程共用的TraceId，便于归一检索
        val logKey =
            CardKeyUtil.buildCardKey(cardInfo.generateUniqueCardKey(), cardInfo.serviceId, cardKeySeed)
        LogLevelHolder.i("GarsatiaClient", "$logKey,createCard, serviceId = $serviceId, cardInfo = $cardInfo, bundle = null")
        // 卡片详细信息获取
        if (cardInfo.serviceInfo == null && ::initContext.isInitialized) {
            // 没有serviceInfo，从服务决策的缓存推荐列表中取
            val entranceType = cardInfo.entrance.entranceType
            // Entrance types 16, 8 and 4 read the multi-instance cached list; all other types read
            // the regular cached recommend list.
            val useMultiInstanceList = entranceType == 16 || entranceType == 8 || entranceType == 4
            val serviceInfoList = if (useMultiInstanceList) {
                decisionFactory.createDecision(initContext, cardInfo.entrance, config, this)?.getCacheMultiInstanceRecommendList()
            } else {
                decisionFactory.createDecision(initContext, cardInfo.entrance, config, this)?.getCacheRecommendList()
            }
            // Takes the first cached entry whose `serviceId` matches. If there is no match or no
            // list, `serviceInfo` becomes null.
            val cardServiceInfo =
                serviceInfoList?.firstOrNull {
                    it.serviceId == cardInfo.serviceId
                }
            cardInfo.serviceInfo = cardServiceInfo
        }
        // 下面用来打印性能日志
        cardInfo.getLoadEvent()
            .apply {
                buildEvent(context)
                recordStatus(100)
            }

        // The init check comes after the serviceInfo lookup, which is skipped while initContext
        // is not yet set.
        if (!initialized.get()) {
            // An uninitialized client records the failure on the load event that was just started
            // and returns null.
            val message = "createCard failed,should init first.serviceId = $serviceId,cardInfo= $cardInfo"
            LogLevelHolder.e("GarsatiaClient", message)
            cardInfo.getLoadEvent()
                .reportFailed(context, message)
            return null
        }
        // sizeList为空的话，就用size兜底
        val originSizeList = cardInfo.sizeList
        // An empty `sizeList` falls back to the single size; for example, [] with size 2 becomes
        // [2]. After this step `sizeList` is never empty.
        if (cardInfo.sizeList.isEmpty()) {
            LogLevelHolder.w("GarsatiaClient", "useSizeList change size to sizeList ${cardInfo.entrance}")
            cardInfo.sizeList = listOf(cardInfo.size)
        }
        v("GarsatiaClient", "useSizeList result sizeList:${cardInfo.sizeList}, originSizeList:$originSizeList, size:${cardInfo.size}")

        // 基础的创建卡片的校验步骤
        if (cardInfo.cardCategory == CardCategory.SEEDLING) {
            val currentSizeList = cardInfo.sizeList
            val supportSizes = cardInfo.serviceInfo?.supportCardSizes.orEmpty()
            // An empty supported-size list skips filtering. Because `sizeList` is non-empty after
            // the fallback, this branch always passes the check.
            val isContainValidSize = if (supportSizes.isEmpty()) {
                val isContainSize = cardInfo.sizeList.isNotEmpty()
                LogLevelHolder.w("GarsatiaClient", "checkSizeAndModify supportCardSizes is empty, isContainValidSize:$isContainSize, isRecommend:${cardInfo.isRecommend} ," +
                    " originSupportCardSizes:${cardInfo.serviceInfo?.supportCardSizes}" +
                    ", originSizeList:$currentSizeList")
                isContainSize
            } else {
                // 筛选出有效的sizeList
                val resultSizeList = ArrayList<Int>()
                // Filtering keeps the caller's order and any duplicates. For example, [1, 2, 4]
                // against supported [2, 4] gives [2, 4], while [1] against [2, 4] gives [] and the
                // card fails below.
                currentSizeList.forEach {
                    if (supportSizes.contains(it)) {
                        resultSizeList.add(it)
                    }
                }
                cardInfo.sizeList = resultSizeList
                val filteredSizeSet = currentSizeList.intersect(resultSizeList.toSet())
                val isContainSize = resultSizeList.isNotEmpty()
                LogLevelHolder.i("GarsatiaClient",
                    "checkSizeAndModify isContainValidSize:$isContainSize, isRecommend:${cardInfo.isRecommend} , resultSizeList:${cardInfo.sizeList}" +
                        ", filteredSizeSet:$filteredSizeSet" +
                        ", originSizeList:$currentSizeList"
                )
                isContainSize
            }

            // 校验提供的size尺寸，没有任何可用的则创建失败
            if (!isContainValidSize) {
                val errMsg = "createCard failed, because entrance does not provider any valid size, $entranceInfo" +
                    " sizeList:${cardInfo.sizeList}, cardInfo:$cardInfo"
                LogLevelHolder.e("GarsatiaClient", errMsg)
                cardInfo.getLoadEvent()
                    .reportFailed(context, errMsg)
                return null
            }
        }

        val serviceInfo = cardInfo.serviceInfo
        // `first()` cannot fail here. A SEEDLING list that filtered to empty has already returned,
        // and every other list got the size fallback.
        val decisionCardConfig = serviceInfo?.sizeToDecisionCardConfig?.get(cardInfo.sizeList.first())
        if (decisionCardConfig?.isValid == true) {
            v("GarsatiaClient", "injectSuperChannelParam, set superChannel params with decisionCardConfig.")
            cardInfo.supportSuperChannel = decisionCardConfig.supportSuperChannel
            cardInfo.componentName = decisionCardConfig.componentName
            cardInfo.packageName = decisionCardConfig.packageName
        } else {
            // When there is no valid decision config for the first size, the card config looked up
            // by type is used. If that is also missing, the three fields keep the caller's values.
            val contentManager = getContentManager(context)
            val cardConfigInfo = contentManager?.getCardConfig(cardInfo.type)
            if (cardConfigInfo != null) {
                v("GarsatiaClient", "injectSuperChannelParam, set superChannel params with cardConfigInfo.")
                cardInfo.supportSuperChannel = cardConfigInfo.supportSuperChannel
                cardInfo.componentName = cardConfigInfo.componentName
                cardInfo.packageName = cardConfigInfo.packageName
            }
        }

        // 基础校验结束，真的开始创建卡片
        val service = serviceManagerProxy
        if (service != null) {
            TraceUtil.begin("panta:sdk:GarsatiaClient.CreateCard#${cardInfo.cardCategory} $logKey")
            // A fresh service decision is built for each card and passed to the factory along with
            // the shared seed.
            val result = CardFactory.newCard(context, cardInfo.cardCategory, cardInfo, service, config, getServiceDecision(), cardKeySeed)
            TraceUtil.end()
            return result
        } else {
            val message = "serviceManagerProxy is null, maybe not init yet,cardViewInfo:$cardInfo"
            LogLevelHolder.e("GarsatiaClient", message)
            cardInfo.getLoadEvent()
                .reportFailed(
                    context,
                    message
                )
            return null
        }
    }

    companion object {
        @JvmStatic
        fun uploadInitInfo(context: Context, cfg: Configuration) {
            val paramsMap: Map<String, String> = mapOf(
                "entrance" to ClassLogTagHelper.formatValue(cfg.entrance.toString()),
                "entrance_pkg_name" to context.packageName,
                "panta_sdk_hash" to ClassLogTagHelper.formatValue(LogLevelHolder.logMsgSuffix()),
                "load_time_out" to cfg.loadTimeout.toString(),
                "supported_card_category" to ClassLogTagHelper.formatValue(cfg.supportedCardCategory.toString()),
                "should_notify_card_service_to_init" to cfg.shouldNotifyCardServiceToInit.toString()
            )
            StatisticsTrackUtil.uploadTechTrack(
                context,
                "garsatia_sdk_init_info",
                paramsMap
            )
        }

        /**
         * Merges the package name and log suffix into the shared tracker's common info, then gives
         * the tracker the application context.
         */
        private fun initTrackInfo(context: Context) {
            val dt = TrackEventManager.getInstance()
            dt.commonInfo.putAll(
                mapOf(
                    "package_name" to context.packageName,
                    "panta_sdk_hash" to ClassLogTagHelper.formatValue(LogLevelHolder.logMsgSuffix())
                )
            )
            dt.context = context.applicationContext
        }
    }
}
