/*
 * Runs card creation for one entrance and forwards most other entrance calls, each after a
 * logging-only availability check, to shared singletons keyed by that entrance. startSeedling and
 * startSeedlingTask sync the caller's context with the plugin context on the caller's thread. They
 * then launch a coroutine that checks and narrows card sizes, pulls card config when needed, and
 * resolves an UpkEntity from JSON in the intent or from a fetch capped at 3000 ms. On the main
 * thread they then ask the subclass's getSeedling for an adapter and load it. Every failure step
 * replies through replyFail or traceStartSeedlingFail, which also closes and removes the
 * per-intent CardTrackEvent kept in startSeedlingTrackMap. runningCardAldeVikMap is filled by
 * aldeVikCallback and shared by reference with AldeVikHelper, which exists from the first
 * registerAldeVikObserver until unregistering leaves zero observers.
 */
package com.oplus.seedling.framework.manager

import android.content.Context
import android.content.Intent
import ulestatus.UleLoadStatusBean
import card.manager.CardManager
import seedling.cardconfig.CardConfigInfoManager
import com.google.gson.Gson
import com.oplus.seedling.common.CommonUtils
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.serviceconfig.ConfigListManager
import com.oplus.seedling.framework.task.SeedlingTask
import com.oplus.seedling.framework.upkmanage.RunningCard
import com.oplus.seedling.sdk.SeedlingInitConfig
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.callback.IAldeVikObserver
import com.oplus.seedling.sdk.callback.StartActivityCallback
import com.oplus.seedling.sdk.card.SeedlingServiceInfo
import com.oplus.seedling.sdk.entity.CardCreateErrorBean
import garsatia.decision.StatisticsBean
import com.oplus.seedling.sdk.manager.DataSetCallBack
import com.oplus.seedling.sdk.manager.SeedlingManagerCompatibleImpl
import com.oplus.seedling.sdk.pid.PidInfo
import com.oplus.seedling.sdk.pid.PidObserver
import com.oplus.seedling.sdk.plugin.ReflectUtils
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.oplus.seedling.sdk.seedling.ISeedling
import com.oplus.seedling.sdk.seedling.SeedlingCallback
import com.oplus.seedling.sdk.seedling.SeedlingIntent
import com.oplus.seedling.sdk.serviceconfig.ConfigListObserver
import com.oplus.seedling.sdk.task.ISeedlingTask
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import com.velveno.oapm.SeedlingSdkDebugUtil
import app.seedling2.SeedlingContainerManager
import app.dispatch.DispatchersUtil2 as DispatchersUtil
import seedling.SeedlingAdapter
import seedling.addDefaultCardSize
import seedling.isUseDataChannel
import garsatia.app.bean.Entrance as SeedlingEntrance
import json.UpkEntityJson
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.multimodal.MultimodalManager
import pid.PidHelper
import recommend.RecommendListCenter
import garsatia.decision.statistics.StatisticsManager as StatisticsManager2
import seedling.impl.SeedlingServiceImpl
import serviceinfo.ServiceInfoHelper
import statistics.StatisticsTrackUtil2
import com.oplus.ums.common.utils.TraceUtils
import tools.UniqueKeyUtils
import app.track2.CardTrackEvent
import aldevik.AldeVikCallback
import aldevik.AldeVikHelper
import app.defaultservice.EntranceUtils
import utils.TraceMapUtils
import app.defaultservice.UpkEntityHelper
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * @ClassName BaseSeedlingManager
 * @Description 定义管理SeedlingManager需要的操作的抽象类
 */
abstract class BaseSeedlingManager(entranceCode: Int) : SeedlingManagerCompatibleImpl() {

    companion object {
        const val TAG = "SeedlingManager"
        /**
         * Key in SeedlingIntent.extraData under which a caller may pass an UpkEntity as JSON; when
         * the value is a non-empty string that Gson can parse, both start pipelines use it and
         * skip the fetch.
         */
        private const val UPK_ENTITY_JSON_KEY = "upkEntityJson"
    }

    /**
     * Resolved once from the constructor code; every delegated call passes this value, and
     * entrance.code() is reused in the start pipelines as the sdkVersion handed to config pulls
     * and to the fetcher.
     */
    protected val entrance = SeedlingEntrance.findByType(entranceCode)
    /**
     * 每个entrance实际注册的sdk的版本号
     */
    private val entranceSdkVersion = SeedlingSdkInternal.entranceSdkVersionCode

    /**
     * Starts true and, within this class, is read only by checkIsManagerAvailable, which logs when
     * it is false but never blocks the calling method.
     */
    protected var isManagerAvailable = AtomicBoolean(true)

    /**
     * Volatile so that an interceptor set by interceptStartActivity on one thread is seen by
     * notifyOnStartActivityCall on another; null means the entrance has set no interceptor.
     */
    @Volatile
    private var mStartActivityCallback: StartActivityCallback? = null

    /**
     * serviceId to the cards currently running for it; lists are mutated only by aldeVikCallback,
     * and this exact map instance is given to each AldeVikHelper, so the helper reads live
     * contents.
     */
    private val runningCardAldeVikMap = ConcurrentHashMap<String, ArrayList<RunningCard>>()
    /**
     * One CardTrackEvent per in-flight intent, keyed by "serviceId&timestamp";
     * getStartSeedlingTrack creates entries and reportStartSeedlingFinish or
     * reportStartSeedlingFail removes them, so two intents with equal serviceId and timestamp
     * share one event.
     */
    private val startSeedlingTrackMap = ConcurrentHashMap<String, CardTrackEvent>()

    /**
     * Null until the first registerAldeVikObserver; loadSeedling attaches aldeVikCallback only
     * while this is non-null, so cards loaded before any observer registered never enter
     * runningCardAldeVikMap.
     */
    private var aldeVikHelper: AldeVikHelper? = null

    init {
        // The init block runs after the property initializers declared above it, so entrance is
        // already resolved here.
        SDPLog.info(TAG, "init, entrance:$entrance,in base init block.")
        // 记录创建好的manager是否能用
        isManagerAvailable.set(true)

        // entrance code为128时初始化MultimodalManager客户端
        if (entranceCode == 128) {
            // Only entrance code 128 sets up the multimodal client, while release() releases the
            // multimodal manager for every entrance.
            MultimodalManager.obtain().initClient(SeedlingSdkInternal.sAppContext)
        }
    }

    /**
     * Tears down in a fixed order: recommend-list observers, config observers, the pid observer,
     * then the multimodal client and CardManager; each delegated step still passes through
     * checkIsManagerAvailable, and isManagerAvailable is not changed here.
     */
    override fun release() {
        SDPLog.info(TAG, "BaseSeedlingManager release, entrance:$entrance")
        unregisterAll()
        unregisterAllSeedlingConfig()
        clearPidObserver()
        MultimodalManager.obtain().release()
        CardManager.release()
    }

    /**
     * Keeps runningCardAldeVikMap (serviceId -> running cards) in step with loaded cards. The
     * map is shared with AldeVikHelper, which receives it by reference.
     */
    private val aldeVikCallback = object : AldeVikCallback {
        // Appends to the existing list or a new one and writes it back; duplicates are not
        // checked, so reporting the same card twice stores it twice, and onCardDestroyed later
        // removes every entry with that cardId.
        override fun onCardRunning(runningCard: RunningCard) {
            val runningCardList =
                runningCardAldeVikMap[runningCard.serviceId] ?: arrayListOf()
            runningCardList.add(runningCard)
            runningCardAldeVikMap[runningCard.serviceId] = runningCardList
            val size = runningCardList.size
            SDPLog.info(TAG, "aldeVikCallback addAldeVik, runningCard = $runningCard    list size = $size")
        }

        // Rebuilds the list without entries whose cardId equals the given one. Example: cardIds
        // [1, 2] and cardId 2 leaves [1]; a later cardId 1 empties the filtered list, so the
        // serviceId key is removed. An unknown serverId gives a null list, which also ends in
        // remove.
        override fun onCardDestroyed(serverId: String, cardId: Long?) {
            val runningCardList =
                runningCardAldeVikMap[serverId]
            val diffList = runningCardList?.filter {
                it.cardId != cardId
            }
            SDPLog.info(
                TAG,
                "aldeVikCallback removeAldeVik, before list.size = " +
                        "${runningCardList?.size}" +
                        "   cardId:$cardId"
            )
            try {
                if (diffList.isNullOrEmpty()) {
                    runningCardAldeVikMap.remove(serverId)
                    SDPLog.info(
                        TAG,
                        "aldeVikCallback removeAldeVik,remove all serverId = $serverId"
                    )
                } else {
                    // The cast relies on filter having built an ArrayList; if the cast ever threw,
                    // the catch below only logs, and the map keeps the previous list.
                    runningCardAldeVikMap[serverId] = diffList as java.util.ArrayList<RunningCard>
                    SDPLog.info(
                        TAG,
                        "aldeVikCallback removeAldeVik, diffList size = ${diffList.size}"
                    )
                }
            }catch (e:Throwable){
                SDPLog.info(
                    TAG,
                    "aldeVikCallback removeAldeVik error: ${e.message}"
                )
            }
        }
    }

    /**
     * 通知entrance设置的startActivity拦截器，返回entrance是否拦截
     */
    fun notifyOnStartActivityCall(seedling: ISeedling, intentList: List<Intent>): Boolean {
        checkIsManagerAvailable()
        if (mStartActivityCallback == null) {
            SDPLog.info(
                TAG,
                "notifyOnStartActivityCall,interceptor is null," +
                        "entrance not set startActivity interceptor,event handle by sdk!"
            )
            return false
        }
        // Returns true only when the interceptor answers true; a null answer falls back to false,
        // which tells the caller that the sdk handles the start itself.
        val isEntranceInterceptStartActivity = mStartActivityCallback?.onStartActivity(
            seedling,
            intentList
        )
        SDPLog.info(
            TAG,
            "notifyOnStartActivityCall,interceptor is not null," +
                    " notify intent list to entrance:$entrance, intentList.size:${intentList.size}," +
                    " isEntranceInterceptStartActivity:$isEntranceInterceptStartActivity"
        )
        return isEntranceInterceptStartActivity ?: false
    }

    override fun reportStatistics(statisticsBean: StatisticsBean) {
        SDPLog.info(TAG, "Start report statistics for ${statisticsBean.serviceId}," +
            " entrance:$entrance, eventCode:${statisticsBean.eventCode}")
        // Both reportStatistics overloads forward with entrance.entranceType; because the
        // availability check only logs, reports still go out when the manager is flagged
        // unavailable.
        checkIsManagerAvailable()
        StatisticsManager2.sInstance.reportStatistics(entrance.entranceType, statisticsBean)
    }

    override fun reportStatistics(statisticsList: MutableList<StatisticsBean>) {
        val size = statisticsList.size
        // serviceIds is built only for the log line; an empty list is still forwarded to
        // reportStatisticsList.
        val serviceIds = statisticsList.map { it.serviceId }
        SDPLog.info(
            TAG,
            "reportStatistics entrance:$entrance, size:$size, serviceIds:$serviceIds"
        )
        checkIsManagerAvailable()
        StatisticsManager2.sInstance.reportStatisticsList(entrance.entranceType, statisticsList)
    }

    /**
     * @Deprecated
     */
    override fun setWidgetColor(color: Int) {
        SDPLog.info(TAG, "setWidgetColor deprecated, do nothing")
    }

    override fun setWidgetColor(color: Int, isColorReversed: Boolean) {
        SDPLog.info(
            TAG,
            "setWidgetColor color:$color, isColorReversed:$isColorReversed"
        )
        checkIsManagerAvailable()
        // The color goes to SeedlingContainerManager without any entrance argument.
        SeedlingContainerManager.setWidgetColor(color, isColorReversed)
    }

    private fun reportStatistics(context: Context, entrance: SeedlingEntrance, serviceId: String) {
        // The entrance name is encoded with CommonUtils.encode before upload, and the track map
        // holds only the encoded entrance and the raw serviceId.
        val codeEntrance =
            CommonUtils.encode(entrance.toString())
        val map = mapOf(
            Pair("entrance", codeEntrance),
            Pair("serviceId", serviceId)
        )
        StatisticsTrackUtil2.uploadTechTrack(
            context,
            "seedlingsdk_start_seedling",
            map
        )
    }

    /**
     * Compares two Configuration values with equals, so any field that differs, such as locale or
     * night mode, makes the result false.
     */
    private fun checkIsConfigEquals(hostContext: Context, pluginContext: Context): Boolean {
        val hostConfig = pluginContext.resources.configuration
        val pluginConfig = hostContext.resources.configuration
        SDPLog.debug(
            TAG,
            "checkIsConfigEquals hostConfig:$hostConfig pluginConfig: $pluginConfig")
        return hostConfig == pluginConfig
    }

    /**
     * Value comparison of the two DisplayMetrics objects, field by field.
     */
    private fun checkIsDisplayMetricsEquals(hostContext: Context, pluginContext: Context): Boolean {
        return pluginContext.resources.displayMetrics == hostContext.resources.displayMetrics
    }

    /**
     * Only logs an error when the flag is false; it neither throws nor returns a result, so every
     * caller continues.
     */
    private fun checkIsManagerAvailable() {
        val methodSign = "checkIsManagerAvailable entrance:$entrance"
        if (!isManagerAvailable.get()) {
            SDPLog.error(TAG, "$methodSign seedlingManager is inAvailable!")
        }
    }

    /**
     * Brings the first context's resources in line with the second: it records both comparisons on
     * the intent's track, copies the second context's locales into the first context's
     * configuration when they differ, and copies the second context's display metrics into the
     * first. The start pipelines pass the plugin context first and the caller's context second.
     */
    private fun checkPluginContext(
        hostContext: Context,
        pluginContext: Context,
        seedlingIntent: SeedlingIntent
    ) {
        // Captured before any change, so the locale copy and the final night-mode log use the
        // second context's configuration as it was on entry.
        val pluginConfig = pluginContext.resources.configuration

        val checkConfigResult = checkIsConfigEquals(hostContext, pluginContext)
        getStartSeedlingTrack(seedlingIntent).markEntrance(
            21,
            checkConfigResult
        )
        // 检测plugin configuration是否与host一致
        if (!checkConfigResult) {
            SDPLog.info(
                TAG,
                "checkPluginContext, need to update pluginContext"
            )
            getStartSeedlingTrack(seedlingIntent).markEntrance(30)
            // This coroutine only writes a log line; nothing waits for it, and it does not change
            // either context.
            CoroutineScope(DispatchersUtil.getIoDispatcher()).launch {
                SDPLog.info(TAG, "exed updateLocales in cardLoader")
            }
            val fixedPluginConfig = hostContext.resources.configuration
            if (fixedPluginConfig.locales != pluginConfig.locales) {
                SDPLog.error(
                    TAG,
                    "checkPluginContext, locales is still not equals, so setLocales manually"
                )
                // setLocales mutates the Configuration object returned by the first context's
                // resources; no Resources update call follows.
                fixedPluginConfig.setLocales(pluginConfig.locales)
            }
        }
        val metricsEquals = checkIsDisplayMetricsEquals(hostContext, pluginContext)

        getStartSeedlingTrack(seedlingIntent).markEntrance(
            22,
            metricsEquals
        )

        // 检测plugin context DisplayMetrics是否与host一致
        if (!metricsEquals) {
            SDPLog.info(
                TAG,
                "checkIsDisplayMetricsEquals, need to update pluginContext"
            )
            // setTo copies every field of the second context's metrics into the DisplayMetrics
            // instance held by the first context's resources.
            hostContext.resources.displayMetrics.setTo(pluginContext.resources.displayMetrics)
        }
        // Re-compares after both copies; a remaining mismatch is only logged together with both
        // night-mode flags, and card creation goes on regardless.
        if (!checkIsConfigEquals(hostContext, pluginContext)) {
            val fixedPluginConfig = hostContext.resources.configuration
            SDPLog.error(
                TAG,
                "checkPluginContext finally, config is still not equals"
            )
            SDPLog.info(
                TAG,
                "checkPluginContext, isDarkModeNow, hostConfig = ${pluginConfig.isNightModeActive}, pluginConfig = ${fixedPluginConfig.isNightModeActive}"
            )
        }
    }

    /**
     * 检测是否需要中断startSeedling,具体判断条件为
     * 0.所在进程sdk版本大于等于1001029开始支持
     * 1.SeedlingSdk.shouldInterruptCreatingCard rule return true
     * 2.Entrance初始化时,SeedlingInitConfig#supportInteruptCreatingSeedlingCard开启.
     * 3.非SeedlingIntent#isSubscribe 触发的卡片刷新行为
     */
    private fun checkShouldInterruptStartSeedling(
        seedlingIntent: SeedlingIntent,
        recommendUniqueKey: String
    ): Boolean {
        //0
        if (SeedlingSdkInternal.entranceSdkVersionCode < 1001029) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,not interrupt startSeedling," +
                        "because sdkVersion = ${SeedlingSdkInternal.entranceSdkVersionCode}"
            )
            return false
        }
        // Checks run in the documented order, and the first failing condition returns false.
        // Example: an entrance sdk of 1001028 returns at the version check, before
        // shouldInterruptCreatingCard or getInitConfig is called.
        val seedlingSdk = SeedlingSdk
        //1
        if (!seedlingSdk.shouldInterruptCreatingCard()) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey," +
                        "not interrupt startSeedling," +
                        "because shouldInterruptCreatingCard return false."
            )
            return false
        }
        //2
        val initConfig: SeedlingInitConfig? = seedlingSdk.getInitConfig()
        if (initConfig == null || !initConfig.supportInteruptCreatingSeedlingCard) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey," +
                        "not interrupt startSeedling," +
                        "because init config not support,config= ${seedlingSdk.getInitConfig()}."
            )
            return false
        }
        //3
        if (seedlingIntent.isSubscribe) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,not interrupt startSeedling," +
                        "because isSubscribe = true.intent=$seedlingIntent"
            )
            return false
        }
        // Reached only when the sdk is at least 1001029, the sdk rule asks for an interrupt, the
        // init config enables it, and the intent is not a subscription refresh.
        return true
    }

    /**
     * Decides whether the intent has usable card sizes and may narrow seedlingIntent.cardSizeList.
     * Entrance sdks below 1001000 always pass. Entrances without a data channel pass when some
     * supported size exists. Data-channel entrances must hold one consistent size kind and are
     * then intersected with the service's supportCardSizes from the recommend cache.
     */
    private fun checkSizeAndModify(seedlingIntent: SeedlingIntent): Boolean {
        val serviceId: String = seedlingIntent.serviceId
        val methodSign = "entrance:$entrance, serviceId:${seedlingIntent.serviceId}"
        // EntranceSdk版本低于1001000(大小卡模块)时不需要对大小卡类型进行校验
        // 如果卡片size类型缺失则设置默认size信息
        if (entranceSdkVersion < 1001000) {
            val cardSizeList = EntranceUtils.filterSupportedCardSizes(seedlingIntent)
            if (cardSizeList.isEmpty()) {
                entrance.addDefaultCardSize(seedlingIntent)
            }
            return true
        }

        // 不需要数据通道时,只校验是否包含有效size
        val cardSizeList = EntranceUtils.filterSupportedCardSizes(seedlingIntent)
        if (!entrance.isUseDataChannel()) {
            if (cardSizeList.isEmpty()) {
                SDPLog.error(
                    TAG,
                    "checkSizeAndModify result:error, because not contain valid size, $methodSign"
                )
            }
            // The decision mark records whether the no-data-channel branch found at least one
            // supported size; the intent's size list is left untouched in this branch.
            getStartSeedlingTrack(seedlingIntent).markDecision(30, cardSizeList.isNotEmpty())
            return cardSizeList.isNotEmpty()
        }

        // 单一大小卡模式
        val isClassificationCard = EntranceUtils.isCardSizeListConsistent(seedlingIntent)
        getStartSeedlingTrack(seedlingIntent).markDecision(31, isClassificationCard)
        if (!isClassificationCard) {
            SDPLog.warn(
                TAG,
                "checkSizeAndModify result:error, because intent contains multi kind size, $methodSign"
            )
            return false
        }
        // Searches the cached service list by serviceId; when the service is absent,
        // supportCardSizes stays null and all supported intent sizes are kept instead of failing.
        val serviceInfos = RecommendListCenter.getServiceInfos()

        val supportCardSizes = serviceInfos.find { serviceInfo ->
            serviceInfo.serviceId == serviceId
        }?.let { serviceInfo ->
            serviceInfo.supportCardSizes
        }

        val resultCardSizeList: List<Int>
        if (supportCardSizes == null) {
            SDPLog.error(
                TAG,
                "checkSizeAndModify not find serviceInfo from cache, entrance:$entrance, targetServiceId:$serviceId," +
                        " cacheServiceIds:${serviceInfos.map{it.serviceId}}"
            )
            resultCardSizeList = cardSizeList
        } else {
            // Example: intent sizes [2, 4] with service support [4, 6] give result [4],
            // filteredSize {2} and check true; with support [6] the result is [] and the check is
            // false.
            resultCardSizeList = cardSizeList.filter {
                it in supportCardSizes
            }
        }

        val filteredSize = cardSizeList.subtract(resultCardSizeList.toSet())

        // 过滤掉entrance不支持的scene信息后如果scene为空则判定为错误
        val checkResult = resultCardSizeList.isNotEmpty()
        SDPLog.info(
            TAG,
            "checkSizeAndModify result:$checkResult, originCardSizeList:$cardSizeList," +
                    " resultCardSizeList:$resultCardSizeList, filteredSize:$filteredSize," +
                    " supportCardSizes:$supportCardSizes"
        )
        getStartSeedlingTrack(seedlingIntent).markDecision(
            32,
            checkResult
        )
        // Written back even when the check fails, so after this call the intent carries only the
        // sizes that survived filtering, and later steps read its first entry.
        seedlingIntent.cardSizeList = resultCardSizeList
        return checkResult
    }

    /**
     * hostPackageName and aldeVikCode are left unset here; the start pipelines fill them only
     * after an UpkEntity is found, so earlier failures carry neither.
     */
    private fun createUleLoadStatusBean(seedlingIntent: SeedlingIntent): UleLoadStatusBean {
        val statusBean = UleLoadStatusBean()
        statusBean.serviceId = seedlingIntent.serviceId
        statusBean.entrance = CommonUtils.encode(entrance.toString())
        statusBean.cardSizeInfo = EntranceUtils.getCardSizeKey(seedlingIntent)
        statusBean.sdkInfo = SDPLog.sdkAndPluginInfo()
        statusBean.initDataLength = seedlingIntent.initData?.length
        return statusBean
    }

    /**
     * Depends only on serviceId and timestamp, not on object identity, so the guarantee of
     * getStartSeedlingTrack also covers distinct intents with equal values.
     */
    private fun getSeedlingIntentUniqueCode(seedlingIntent: SeedlingIntent): String {
        return "${seedlingIntent.serviceId}&${seedlingIntent.timestamp}"
    }

    /**
     * 获取针对某个SeedlingIntent对象的卡片创建埋点
     * 该方法会保证对于同一个SeedlingIntent对象，返回的CardTrackEvent一定是相同的
     */
    internal fun getStartSeedlingTrack(seedlingIntent: SeedlingIntent): CardTrackEvent {
        // computeIfAbsent on ConcurrentHashMap creates at most one event per key; after a report
        // method removes the key, the next call creates a fresh event.
        return startSeedlingTrackMap.computeIfAbsent(getSeedlingIntentUniqueCode(seedlingIntent)) {
            CardTrackEvent(entrance.code(), seedlingIntent.serviceId).also {
                SDPLog.debug(TAG, "getStartSeedlingTrack: $it")
            }
        }
    }

    /**
     * Returns true only for a data-channel entrance whose intent lacks a card type for its first
     * size and whose serviceId has no cached card config; each exit path puts its own decision
     * mark on the track.
     */
    private fun isNeedPullConfig(
        serviceId: String,
        intent: SeedlingIntent,
        recommendUniqueKey: String
    ): Boolean {
        // 不需要数据通道
        if (!entrance.isUseDataChannel()) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,isNeedPullConfig return false,because no need to create data channel."
            )
            getStartSeedlingTrack(intent).markDecision(11)
            return false
        }

        if (isSeedlingIntentContainsValidCardType(intent)) {
            getStartSeedlingTrack(intent).markDecision(12)
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,isNeedPullConfig return false,because seedlingIntent contains valid config."
            )
            return false
        }

        // EntranceSdk需要cacheManager but cacheManager里有该serviceId卡片信息
        val hasConfig = CardConfigInfoManager.hasCardConfig(serviceId)
        getStartSeedlingTrack(intent).markDecision(13, !hasConfig)
        if (hasConfig) {
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,isNeedPullConfig return false," +
                        "because local card config cache already contains valid config."
            )
            return false
        }

        // EntranceSdk需要cacheManager but cacheManager里未有该serviceId卡片信息
        SDPLog.info(
            TAG,
            "$recommendUniqueKey,isNeedPullConfig, not contain valid config, so need pull config," +
                    " serviceId:$serviceId, entrance:$entrance"
        )
        return true
    }

    /**
     * Requires an entrance sdk of at least 1001041, then looks up only the first entry of
     * cardSizeList in originServiceInfo.sizeToCardType. Example: sizes [4, 2] with a mapping for 4
     * give true, while sizes [2, 4] give false. Any exception yields false.
     */
    private fun isSeedlingIntentContainsValidCardType(intent: SeedlingIntent): Boolean {
        if (entranceSdkVersion < 1001041) {
            SDPLog.info(
                TAG,
                "isSeedlingIntentContainsValidCardType,return false," +
                        "sdkVersion=$entrance not support."
            )
            return false
        }

        return try {
            val serviceInfo = intent.originServiceInfo
            val sizeMap = serviceInfo?.sizeToCardType
            val targetSize = intent.cardSizeList.firstOrNull()
            SDPLog.info(
                TAG,
                "isSeedlingIntentContainsValidCardType," +
                        "sizeMap = $sizeMap,targetSize = $targetSize"
            )
            sizeMap?.get(targetSize) != null
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Within this class it runs on Main with task null from startSeedling or a SeedlingTask from
     * startSeedlingTask. A thrown load sets the task to finished, replies 2002, and calls
     * updateUpkStatus(upkEntity, 3). A successful load leaves the status at "loadUpk", because
     * nothing here sets it to finished.
     */
    fun loadSeedling(
        adapter: SeedlingAdapter,
        seedlingIntent: SeedlingIntent,
        callback: SeedlingCallback,
        upkEntity: UpkEntity,
        recommendUniqueKey: String,
        uleLoadStatusBean: UleLoadStatusBean,
        task: SeedlingTask?
    ) {
        try {
            task?.status = "loadUpk"
            // The upk callback is attached only after registerAldeVikObserver has created the
            // helper.
            if (aldeVikHelper != null) {
                // add Upk callback
                adapter.setAldeVikCallback(aldeVikCallback)
            } else {
                SDPLog.info(
                    TAG,
                    "$recommendUniqueKey aldeVikHelper is null, ignore"
                )
            }

            // The third argument is always null in this call.
            adapter.load(upkEntity, callback, null)
        } catch (e: Throwable) {
            task?.status = "finished"
            SDPLog.warn(
                TAG,
                "$recommendUniqueKey error, because upk load throw exception",
                throwable = e
            )
            replyFail(
                uleLoadStatusBean,
                recommendUniqueKey,
                callback,
                2002,
                seedlingIntent
            )
            ContentSdk.getInstance().updateUpkStatus(upkEntity, 3)
        }
    }

    /**
     * Subclasses build the adapter for one card; the start pipelines call it inside
     * withContext(Dispatchers.Main) with the plugin context, or the caller's context when none
     * exists, after the size, config, upk and interrupt checks have passed.
     */
    internal abstract fun getSeedling(
        hostContext: Context,
        seedlingIntent: SeedlingIntent,
        callback: SeedlingCallback,
        upkEntity: UpkEntity,
        recommendUniqueKey: String
    ): SeedlingAdapter

    /**
     * The result prefixes log lines across the pipeline. The intent's cardUniqueKey is used when
     * non-empty. Otherwise a key is built from "NA2", the serviceId and a generateKey(6) value. If
     * reading fails, "NA" replaces "NA2", so the prefix shows which path produced it.
     */
    private fun parseOrGenUniqueKeyFromIntent(seedlingIntent: SeedlingIntent): String {
        val prefixRandom = UniqueKeyUtils.generateKey(6)
        return try {
            val cardUniqueKey = seedlingIntent.cardUniqueKey
            if (!cardUniqueKey.isNullOrEmpty()) {
                cardUniqueKey
            } else {
                UniqueKeyUtils.build("NA2", seedlingIntent.serviceId, prefixRandom)
            }
        } catch (e: Throwable) {
            // 获取失败时生成兜底key
            UniqueKeyUtils.build("NA", seedlingIntent.serviceId, prefixRandom)
        }
    }

    /**
     * Returns null for null input or any Gson failure. This includes the JSON literal null, which
     * fromJson maps to null and the !! turns into an exception caught here. Callers treat null as
     * a miss and fall back to fetching.
     */
    private fun parseUpkEntity(upkEntityJson: String?): UpkEntity? {
        SDPLog.verbose(TAG, "parseUpkEntity, upkEntityJson: $upkEntityJson")
        return if (upkEntityJson != null) {
            try {
                Gson().fromJson(upkEntityJson, UpkEntity::class.java)!!.also {
                    SDPLog.verbose(TAG, "parseUpkEntity, upkEntity: ${UpkEntityJson.toJson(it)}")
                }
            } catch (e: Throwable) {
                SDPLog.warn(TAG, "parseUpkEntity error: ${e.message}")
                null
            }
        } else {
            null
        }
    }

    /**
     * Synchronous failure reply used on the caller's thread or on Main; it has messages for 2002,
     * 2004 and 2005 and a generic message otherwise, and it closes the intent's track before
     * replying to the entrance.
     */
    fun replyFail(
        statusBean: UleLoadStatusBean,
        recommendUniqueKey: String,
        callback: SeedlingCallback,
        errorCode: Int,
        seedlingIntent: SeedlingIntent
    ) {
        val failMsg = when (errorCode) {
            2002 -> "$recommendUniqueKey error, because upk load throw exception"
            2004 -> "$recommendUniqueKey error, oapm or debug show onFail, because serviceId is inValid"
            2005 -> "$recommendUniqueKey error, because task is canceled"
            else -> "$recommendUniqueKey errorCode:$errorCode not find"
        }
        reportStartSeedlingFail(seedlingIntent, failMsg)
        EntranceUtils.replyStartSeedlingFailToEntrance(statusBean, errorCode, failMsg, callback)
    }

    /**
     * Suspend variant for the card-load coroutine: the track report runs on the current dispatcher
     * and only the entrance reply switches to Main; its message table covers 2001, 2003, 2006 and
     * 2007.
     */
    private suspend fun replyFailToMainThread(
        statusBean: UleLoadStatusBean,
        recommendUniqueKey: String,
        callback: SeedlingCallback,
        errorCode: Int,
        seedlingIntent: SeedlingIntent
    ) {
        val failMsg = when (errorCode) {
            2001 -> "$recommendUniqueKey error, because can not find upkEntity from static sdk"
            2003 -> "$recommendUniqueKey error, because entrance does not provider any valid size"
            2006 -> "$recommendUniqueKey error, because without card config info"
            2007 ->
                "$recommendUniqueKey error, because entrance launch interrupt"

            else -> "$recommendUniqueKey errorCode:$errorCode not find"
        }
        reportStartSeedlingFail(seedlingIntent, failMsg)
        withContext(Dispatchers.Main) {
            EntranceUtils.replyStartSeedlingFailToEntrance(statusBean, errorCode, failMsg, callback)
        }
    }

    /**
     * Checked after any config pull. It fails the start only for data-channel entrances that still
     * lack both cached config and a valid card type, and then only if the sdk is below 1000032 or
     * the intent is not a subscription. Example: sdk 1001050 with isSubscribe true gives false, so
     * creation goes on.
     */
    private fun shouldReplyFailByConfig(intent: SeedlingIntent): Boolean {
        if (!entrance.isUseDataChannel()) return false

        // if cacheManager contains configInfo then has data means has config
        if (CardConfigInfoManager.hasCardConfig(intent.serviceId)) return false

        // if intent contains correct cardType ,then also has config.
        if (isSeedlingIntentContainsValidCardType(intent)) {
            return false
        }

        //1. sdk版本低于1000032
        //2. 或非isSubscribe触发的行为
        val replyFailByConfig =
            (entranceSdkVersion < 1000032
                    || !intent.isSubscribe)

        if (replyFailByConfig) {
            SDPLog.info(
                TAG,
                "shouldReplyFailByConfig, entranceSdkVersion:${entranceSdkVersion}," +
                        " serviceId:${intent.serviceId}, entrance:$entrance"
            )
        }
        return replyFailByConfig
    }

    /**
     * 在主线程回复卡片加载失败，并在能确定宿主包名时将失败信息发送给宿主
     * @param statusBean UleLoadStatusBean
     * @param recommendUniqueKey 日志前缀
     * @param callback SeedlingCallback
     * @param seedlingIntent SeedlingIntent
     * @param errorCode Int
     * @param errorMsg String?
     */
    private suspend fun traceStartSeedlingFail(
        statusBean: UleLoadStatusBean,
        recommendUniqueKey: String,
        callback: SeedlingCallback,
        seedlingIntent: SeedlingIntent,
        errorCode: Int,
        errorMsg: String?
    ) {
        // The entrance reply, whose message comes from replyFailToMainThread's table, goes first;
        // errorMsg is used only in the error bean sent to the host.
        replyFailToMainThread(statusBean, recommendUniqueKey, callback, errorCode, seedlingIntent)
        // The service info's hostPackage takes priority, and statusBean.hostPackageName is only
        // the fallback.
        var hostPackageName =
            ServiceInfoHelper.getServiceInfo(seedlingIntent)?.hostPackage
        if (hostPackageName.isNullOrEmpty()) {
            hostPackageName = statusBean.hostPackageName
        }
        // statusBean.hostPackageName is set only after a upk entity is found, so earlier failures
        // usually reach the host only through the service info.
        if (!hostPackageName.isNullOrEmpty()) {
            // The timestamp comes from a second service-info lookup and is null when no service
            // info exists for the intent.
            sendCardCreateErrorToHost(
                CardCreateErrorBean(
                    hostPackageName,
                    ServiceInfoHelper.getServiceInfo(seedlingIntent)?.timeStamp,
                    statusBean.serviceId,
                    errorCode,
                    errorMsg
                )
            )
        }
    }

    override fun clearPidObserver() {
        SDPLog.info(TAG, "clearPidObserver, entrance:$entrance")
        checkIsManagerAvailable()
        // No observer is passed, so the registration held by the PidHelper singleton is cleared;
        // release() also calls this.
        PidHelper.getInstance().unregister()
    }

    override fun disableSubDomain(subDomain: String): Boolean {
        SDPLog.info(TAG, "disableSubDomain subDomain:$subDomain, entrance:$entrance")
        checkIsManagerAvailable()
        return SeedlingServiceImpl.disableSubDomain(subDomain)
    }

    override fun getCurRecommendList(): List<ServiceInfo> {
        SDPLog.info(TAG, "getCurRecommendList, entrance:$entrance")
        checkIsManagerAvailable()
        // Returns the list RecommendListCenter holds for this entrance.
        return RecommendListCenter.getRecommendList(entrance)
    }

    override fun queryServiceInfo(serviceId: String): SeedlingServiceInfo {
        SDPLog.info(TAG, "queryServiceInfo serviceId:$serviceId, entrance:$entrance")
        checkIsManagerAvailable()
        return SeedlingServiceImpl.queryServiceInfo(serviceId)
    }


    override fun register(observer: ListObserver) {
        SDPLog.info(TAG, "register, entrance:$entrance")
        checkIsManagerAvailable()
        // Observers are stored under this entrance, so unregisterAll(entrance) drops them
        // together, including those added by registerData.
        RecommendListCenter.registerObserver(entrance, observer)
    }

    /**
     * Turns each recommend-list update into a batch of startSeedling calls. Each service becomes a
     * SeedlingIntent built from its id, initData and timeStamp, with the fixed arguments 1000 and
     * true. Every intent gets its own DataSetReplyCallback, but all of them share one seedCards
     * list, both counters and the batch size.
     */
    override fun registerData(context: Context, callBack: DataSetCallBack) {
        SDPLog.info(TAG, "registerData entrance:$entrance")
        checkIsManagerAvailable()
        register(ListObserver { list, _ ->
            val serviceList = list.toList()
            val size = serviceList.size
            val allSuccess = Ref.BooleanRef()
            val receiveCount = Ref.IntRef()
            val seedCards: ArrayList<ISeedling> = arrayListOf()
            if (!serviceList.isNullOrEmpty()) {
                val seedlingIntentList: ArrayList<SeedlingIntent> = ArrayList(serviceList.size)
                // 将recommendList的extra中的SecondTermTraceContext透传到SeedlingIntent中
                for (service in serviceList) {
                    val seedlingIntent =
                        SeedlingIntent(service.serviceId, 1000, service.initData, true, service.timeStamp)
                    val tempExtra = service.extras?.get("SecondTermTraceContext")
                    if (tempExtra != null) {
                        // extraData is nullable; when it is null the trace context is dropped
                        // without a log.
                        seedlingIntent.extraData?.put("SecondTermTraceContext", tempExtra)
                    }
                    seedlingIntentList.add(seedlingIntent)
                }
                seedlingIntentList.forEach { intent ->
                    val replyCallback = DataSetReplyCallback(
                        seedCards,
                        receiveCount,
                        size,
                        callBack,
                        allSuccess
                    )
                    startSeedling(context, intent, replyCallback)
                }
            } else {
                SDPLog.info(TAG, "list change is 0, onSeedlingSetChanged empty list")
                // An empty update skips startSeedling completely and reports an empty set at once.
                callBack.onSeedlingSetChanged(ArrayList())
            }
        })
    }

    override fun registerPidObserver(pidObserver: PidObserver) {
        SDPLog.info(TAG, "registerPidObserver, entrance:$entrance")
        checkIsManagerAvailable()
        PidHelper.getInstance().register(pidObserver)
    }

    override fun registerSeedlingConfig(
        supportSize: Set<Int>,
        observer: ConfigListObserver
    ) {
        SDPLog.info(TAG, "registerSeedlingConfig, entrance:$entrance")
        checkIsManagerAvailable()
        // supportSize is forwarded as given; ConfigListManager stores the observer under this
        // entrance.
        ConfigListManager.registerSeedlingConfig(entrance, supportSize, observer)
    }

    override fun registerAldeVikObserver(observer: IAldeVikObserver) {
        SDPLog.info(TAG, "registerAldeVikObserver, entrance:$entrance")
        // Created lazily around the shared running-card map, without an availability check; only
        // adapters loaded after this point get aldeVikCallback, because loadSeedling tests the
        // helper at load time.
        if (aldeVikHelper == null) {
            aldeVikHelper = AldeVikHelper(runningCardAldeVikMap)
        }
        aldeVikHelper?.registerAldeVikObserver(observer)
    }

    override fun interceptStartActivity(callback: StartActivityCallback) {
        val methodSign = "begin set Launch Interceptor, interceptStartActivity entrance:$entrance," +
                "preCallback = ${mStartActivityCallback},curCallBack = $callback"
        SDPLog.error(TAG, methodSign)
        checkIsManagerAvailable()
        // Replaces any earlier interceptor; only the latest one is consulted by
        // notifyOnStartActivityCall.
        mStartActivityCallback = callback
    }

    override fun sendCardCreateErrorToHost(cardCreateErrorBean: CardCreateErrorBean) {
        SDPLog.info(TAG, "sendCardCreateErrorToHost, cardCreateErrorBean:$cardCreateErrorBean")
        checkIsManagerAvailable()
        // traceStartSeedlingFail also uses this path, so failure beans reach the host tagged with
        // this entrance.
        EntranceUtils.replyStartSeedlingFailToHost(cardCreateErrorBean, entrance)
    }

    override fun sendKilledPid(pidInfo: PidInfo) {
        SDPLog.info(TAG, "sendKilledPid, entrance:$entrance")
        checkIsManagerAvailable()
        PidHelper.getInstance().sendKilledPidToUms(pidInfo)
    }

    override fun setAODStatus(isShow: Boolean) {
        SDPLog.info(TAG, "setAODStatus, status = $isShow")
        checkIsManagerAvailable()
        // AOD and screen-lock state go to SeedlingContainerManager without any entrance argument.
        SeedlingContainerManager.setAodStatus(isShow)
    }

    override fun setScreenLocked(isLocked: Boolean) {
        SDPLog.info(TAG, "setScreenLocked, locked = $isLocked")
        checkIsManagerAvailable()
        SeedlingContainerManager.setScreenLocked(isLocked)
    }

    /**
     * Returns immediately, and results arrive only through callback. The debug-fail check, track
     * start and context sync run on the caller's thread. A new coroutine on the card-load
     * dispatcher then ends either in a failure reply with 2003, 2006, 2001 or 2007, or in
     * getSeedling plus loadSeedling on Main, which can still reply 2002.
     */
    override fun startSeedling(
        context: Context,
        seedlingIntent: SeedlingIntent,
        callback: SeedlingCallback
    ) {
        checkIsManagerAvailable()
        val statusBean = createUleLoadStatusBean(seedlingIntent)
        val serviceId = seedlingIntent.serviceId
        // entrance.code() serves as the version for the config pull and the fetcher, and the value
        // 2 enables the caching step at the end.
        val sdkVersion = entrance.code()
        val recommendUniqueKey = parseOrGenUniqueKeyFromIntent(seedlingIntent)
        val methodSign =
            "$recommendUniqueKey,startSeedling, entrance:$entrance, serviceId:${seedlingIntent.serviceId}"
        var logMsg = "$methodSign begin,"
        logMsg += ServiceInfoHelper.toTraceString(seedlingIntent)
        SDPLog.error(TAG, logMsg)
        // Debug hook: when SeedlingSdkDebugUtil reports a forced failure for this serviceId
        // against the cached service ids, the start ends with 2004 before onStart is called on the
        // track.
        val isNeedToShowFail = SeedlingSdkDebugUtil.isNeedToShowFail(
            serviceId,
            RecommendListCenter.getServiceInfos().map { it.serviceId }
        )
        if (isNeedToShowFail) {
            replyFail(
                statusBean, methodSign, callback,
                2004, seedlingIntent
            )
            return
        }

        getStartSeedlingTrack(seedlingIntent).onStart(context)

        // 记录预置配置中是否包含该服务
        val preLoadSupport = RecommendListCenter.hasService(serviceId)
        getStartSeedlingTrack(seedlingIntent).markProcess(
            2100,
            11,
            preLoadSupport
        )

        // Falls back to the caller's context when no plugin context exists; checkPluginContext
        // then compares a context with itself and changes nothing.
        val pluginContext = ReflectUtils.getPluginContext() ?: context

        checkPluginContext(pluginContext, context, seedlingIntent)

        // A new CoroutineScope is created on each call and its Job is not kept, so nothing in this
        // class can cancel the work.
        CoroutineScope(DispatchersUtil.getCardLoadDispatcher()).launch {
            getStartSeedlingTrack(seedlingIntent).beginProcess(
                2200
            )
            // Runs off the main thread and may overwrite seedlingIntent.cardSizeList before the
            // config checks read its first size.
            val checkSizeResult = checkSizeAndModify(seedlingIntent)
            if (!checkSizeResult) {
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2003,
                    "entrance does not provider any valid size"
                )
                return@launch
            }

            if (isNeedPullConfig(serviceId, seedlingIntent, recommendUniqueKey)) {
                SDPLog.info(
                    TAG,
                    "$recommendUniqueKey,startSeedling " +
                            "begin to pull and wait for card config come back," +
                            " serviceId:${seedlingIntent.serviceId}, entrance:$entrance"
                )
                getStartSeedlingTrack(seedlingIntent).markDecision(12)
                // Its result is not read; shouldReplyFailByConfig below re-checks the cache
                // afterwards, so a pull that brings nothing ends in 2006 unless the subscription
                // and sdk rules let the start continue.
                CardConfigInfoManager.pullAndWaitForConfigBack(serviceId, sdkVersion)
            }

            if (shouldReplyFailByConfig(seedlingIntent)) {
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2006,
                    "$recommendUniqueKey,without card config info"
                )
                return@launch
            }

            getStartSeedlingTrack(seedlingIntent).markPrepared()
            val start = System.currentTimeMillis()
            var isGetUpkEntityFromCache = false
            val isUserSelectedService = UpkEntityHelper.isUserSelected(seedlingIntent)
            val isFirstLoadAfterUnlocked = UpkEntityHelper.isFirstLoadAfterUnlocked(seedlingIntent)
            TraceUtils.begin("panta:sdp:BaseSeedlingManager.updateToLatestVersion $recommendUniqueKey")
            val upkEntityJson = seedlingIntent.extraData?.get(UPK_ENTITY_JSON_KEY) as? String
            // Cached JSON is tried first; if it is absent or unparseable, UpkEntityFetcher.fetch
            // runs within 3000 ms, and a timeout gives null, which ends in 2001. Example:
            // malformed JSON sets isGetUpkEntityFromCache to true, parsing returns null, and the
            // fetch still runs with that flag true.
            val upkEntity = // 优先用缓存的UpkEntity,缓存没有再走获取流程
                (if (!upkEntityJson.isNullOrEmpty()) {
                    isGetUpkEntityFromCache = true
                    parseUpkEntity(upkEntityJson)
                } else {
                    null
                })
                // 尝试获取UpkEntity,3s超时兜底
                ?: withTimeoutOrNull(
                    timeMillis = 3000L
                ) {
                    UpkEntityFetcher.fetch(
                        sdkVersion,
                        isUserSelectedService,
                        isFirstLoadAfterUnlocked,
                        context,
                        serviceId,
                        recommendUniqueKey,
                        isGetUpkEntityFromCache,
                        seedlingIntent
                    )
                }
            TraceUtils.end()
            // Records the resolved entity as JSON, or null, together with the time elapsed since
            // start on the track.
            getStartSeedlingTrack(seedlingIntent).recordUpkLoad(
                upkEntity?.let { UpkEntityJson.toJson(it) },
                start
            )
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,startSeedling $entrance $serviceId," +
                        " isUserSelectedService=${isUserSelectedService}," +
                        " isGetUpkEntityFromCache=${isFirstLoadAfterUnlocked}," +
                        " load upk const ${System.currentTimeMillis() - start} ms"
            )
            if (upkEntity == null) {
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2001,
                    "$recommendUniqueKey,can not find upkEntity from static sdk"
                )
                return@launch
            }
            val umsVersion = CommonUtils.getVersion(context, "com.oplus.garsatia.ums")
            SDPLog.info(
                TAG,
                "$recommendUniqueKey,startSeedling $entrance $serviceId," +
                        " umsVersion:$umsVersion," +
                        " query from static sdk done, latest upkEntity:${UpkEntityJson.toJson(upkEntity)}"
            )
            // Filled now, so later failures such as 2007 can reach the host through statusBean
            // even without service info.
            statusBean.hostPackageName = upkEntity.hostPackageName
            statusBean.aldeVikCode = upkEntity.versionCode.toString()
            val shouldInterruptStartSeedling =
                checkShouldInterruptStartSeedling(seedlingIntent, recommendUniqueKey)
            // The interrupt check runs only after an UpkEntity exists, so an interrupted start has
            // still paid for the fetch.
            if (shouldInterruptStartSeedling) {
                SDPLog.error(
                    TAG,
                    "$methodSign, interrupt startSeedling by entrance,report startSeedling failed,code = 2007"
                )
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2007,
                    "interrupt startSeedling by entrance"
                )
                return@launch
            }
            // getSeedling and loadSeedling run together on Main; the coroutine then resumes on the
            // load dispatcher for the caching step.
            withContext(Dispatchers.Main) {
                val handler = getSeedling(
                    pluginContext, seedlingIntent, callback, upkEntity,
                    recommendUniqueKey
                )
                loadSeedling(
                    handler, seedlingIntent, callback, upkEntity,
                    methodSign, statusBean, null
                )
            }

            // 只有entrance code为2时才缓存upkEntity
            if (sdkVersion == 2) {
                // Saves only when the entrance code is 2, the service is user-selected and JSON
                // was present in the intent, even if that JSON failed to parse and the fetch
                // supplied the entity.
                if (UpkEntityHelper.isUserSelected(seedlingIntent) && isGetUpkEntityFromCache) {
                    UpkEntityHelper.saveUpkEntity(context, upkEntity)
                }
            }
        }
    }

    internal fun reportStartSeedlingFinish(seedlingIntent: SeedlingIntent) {
        // If nothing was tracked, getStartSeedlingTrack creates an event first, so finish still
        // runs on a fresh event before its removal.
        getStartSeedlingTrack(seedlingIntent).finish()
        // remove
        val report = startSeedlingTrackMap.remove(getSeedlingIntentUniqueCode(seedlingIntent))
        SDPLog.debug(TAG, "reportStartSeedling remove: $report")
    }

    internal fun reportStartSeedlingFail(seedlingIntent: SeedlingIntent, msg: String) {
        // Called by both failure-reply paths; reportFailed runs on the event before its key is
        // removed, so a later lookup for the same intent starts a new event.
        getStartSeedlingTrack(seedlingIntent).reportFailed(msg)
        // remove
        val report = startSeedlingTrackMap.remove(getSeedlingIntentUniqueCode(seedlingIntent))
        SDPLog.debug(TAG, "reportStartSeedlingFail: $report")
    }

    /**
     * Same pipeline as startSeedling, but it returns a SeedlingTask whose status moves from init
     * to getUpk to loadUpk, or to finished on any failure. Trace details are logged only for sdk
     * 1001037 and above, upk comes from JSON or fetchFromStaticSdk, and there is no caching step.
     */
    override fun startSeedlingTask(
        context: Context,
        seedlingIntent: SeedlingIntent,
        callback: SeedlingCallback
    ): ISeedlingTask {
        // The returned map is mutable; the coroutine writes the "pullAndWaitForConfigBack" entry
        // into it after a config pull.
        val traceId = TraceMapUtils.create(entrance.toString(), seedlingIntent)

        checkIsManagerAvailable()
        val statusBean = createUleLoadStatusBean(seedlingIntent)
        // The task is handed back before the coroutine updates it, so callers observe status
        // changes over time.
        val task = SeedlingTask(seedlingIntent).apply { status = "init" }

        val serviceId = seedlingIntent.serviceId
        val sdkVersion = entrance.code()
        val recommendUniqueKey = parseOrGenUniqueKeyFromIntent(seedlingIntent)
        val methodSign =
            "$recommendUniqueKey,startSeedlingTask entrance:$entrance, serviceId:${seedlingIntent.serviceId}"
        var logMsg = "$methodSign begin,"
        logMsg += if (SeedlingSdkInternal.entranceSdkVersionCode >= 1001037) {
            ServiceInfoHelper.toTraceString(seedlingIntent)
        } else {
            ""
        }
        SDPLog.error(TAG, logMsg)
        val isNeedToShowFail = SeedlingSdkDebugUtil.isNeedToShowFail(
            serviceId,
            RecommendListCenter.getServiceInfos().map { it.serviceId }
        )
        if (isNeedToShowFail) {
            replyFail(
                statusBean, methodSign, callback,
                2004, seedlingIntent
            )
            task.status = "finished"
            return task
        }

        getStartSeedlingTrack(seedlingIntent).onStart(context)

        // 记录预置配置中是否包含该服务
        val preLoadSupport = RecommendListCenter.hasService(serviceId)
        getStartSeedlingTrack(seedlingIntent).markProcess(
            2100,
            11,
            preLoadSupport
        )

        val pluginContext = ReflectUtils.getPluginContext() ?: context

        checkPluginContext(pluginContext, context, seedlingIntent)

        CoroutineScope(DispatchersUtil.getCardLoadDispatcher()).launch {
            getStartSeedlingTrack(seedlingIntent).beginProcess(
                2200
            )
            val checkSizeResult = checkSizeAndModify(seedlingIntent)
            if (!checkSizeResult) {
                task.status = "finished"
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2003,
                    "entrance does not provider any valid size"
                )
                return@launch
            }

            if (isNeedPullConfig(serviceId, seedlingIntent, recommendUniqueKey)) {
                SDPLog.info(
                    TAG,
                    "startSeedlingTask begin to pull and wait for card config come back," +
                            " serviceId:${seedlingIntent.serviceId}, entrance:$entrance"
                )
                getStartSeedlingTrack(seedlingIntent).markDecision(12)
                CardConfigInfoManager.pullAndWaitForConfigBack(serviceId, sdkVersion)
                // Set only when a pull actually happened, so the trace shows whether the start
                // waited for config.
                traceId["pullAndWaitForConfigBack"] = "true"
            }

            if (shouldReplyFailByConfig(seedlingIntent)) {
                task.status = "finished"
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2006,
                    "without card config info"
                )
                return@launch
            }

            // Set before the upk is resolved; loadSeedling then moves the status to "loadUpk", and
            // failure branches set it to finished.
            task.status = "getUpk"
            val start = System.currentTimeMillis()
            getStartSeedlingTrack(seedlingIntent).markPrepared()
            // 优先用缓存的UpkEntity,缓存没有再走获取流程
            val upkEntityJson = seedlingIntent.extraData?.get(UPK_ENTITY_JSON_KEY) as? String
            val upkEntity =
                (if (!upkEntityJson.isNullOrEmpty()) {
                    parseUpkEntity(upkEntityJson)
                } else {
                    null
                })
                // 尝试获取UpkEntity,3s超时兜底
                ?: withTimeoutOrNull(
                    timeMillis = 3000L
                ) {
                    // 从static sdk查询UpkEntity
                    UpkEntityFetcher.fetchFromStaticSdk(methodSign, serviceId)
                }
            getStartSeedlingTrack(seedlingIntent).recordUpkLoad(
                upkEntity?.let { UpkEntityJson.toJson(it) },
                start
            )
            // Every failure branch below sets the task to finished before replying; a successful
            // load leaves it at "loadUpk".
            if (upkEntity != null) {
                val umsVersion = CommonUtils.getVersion(context, "com.oplus.garsatia.ums")
                SDPLog.info(
                    TAG,
                    "$methodSign query from static sdk," +
                            " umsVersion:$umsVersion," +
                            " latest upkEntity:${UpkEntityJson.toJson(upkEntity)}"
                )
                statusBean.hostPackageName = upkEntity.hostPackageName
                statusBean.aldeVikCode = upkEntity.versionCode.toString()
                val shouldInterruptStartSeedling =
                    checkShouldInterruptStartSeedling(seedlingIntent, recommendUniqueKey)
                if (shouldInterruptStartSeedling) {
                    SDPLog.error(
                        TAG,
                        "$methodSign, interrupt startSeedling by entrance,report startSeedling failed,code = 2007"
                    )
                    task.status = "finished"
                    traceStartSeedlingFail(
                        statusBean, methodSign, callback,
                        seedlingIntent, 2007,
                        "interrupt startSeedling by entrance"
                    )
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    val handler =
                        getSeedling(
                            pluginContext,
                            seedlingIntent,
                            callback,
                            upkEntity,
                            recommendUniqueKey
                        )
                    loadSeedling(
                        handler, seedlingIntent, callback, upkEntity,
                        methodSign, statusBean, task
                    )
                }
            } else {
                task.status = "finished"
                traceStartSeedlingFail(
                    statusBean, methodSign, callback,
                    seedlingIntent, 2001,
                    "can not find upkEntity from static sdk"
                )
            }
        }
        // May still read "init" when returned, since the coroutine runs concurrently.
        return task
    }

    override fun unregister(observer: ListObserver) {
        SDPLog.info(TAG, "unregister, entrance:$entrance")
        checkIsManagerAvailable()
        RecommendListCenter.unregisterObserver(entrance, observer)
    }

    override fun unregisterAll() {
        SDPLog.info(TAG, "unregisterAll, entrance: $entrance")
        checkIsManagerAvailable()
        // Drops every recommend-list observer for this entrance, including those that registerData
        // created.
        RecommendListCenter.unregisterAll(entrance)
    }

    override fun unregisterAllSeedlingConfig() {
        SDPLog.info(TAG, "unregisterAllSeedlingConfig, entrance:$entrance")
        checkIsManagerAvailable()
        // Removes all config observers registered under this entrance, whatever supportSize each
        // was registered with.
        ConfigListManager.unregisterAll(entrance)
    }

    override fun unregisterSeedlingConfig(observer: ConfigListObserver) {
        SDPLog.info(TAG, "unregisterSeedlingConfig, entrance:$entrance")
        checkIsManagerAvailable()
        ConfigListManager.unregister(entrance, observer)
    }

    override fun unregisterAldeVikObserver(observer: IAldeVikObserver) {
        SDPLog.info(TAG, "unregisterAldeVikObserver, entrance:$entrance")
        aldeVikHelper?.unregisterAldeVikObserver(observer)
        // Once the helper reports zero observers it is dropped, so later loads skip
        // aldeVikCallback; runningCardAldeVikMap is kept and handed to the next helper.
        if (aldeVikHelper?.getObserverCount() == 0) {
            aldeVikHelper = null
        }
    }
}
