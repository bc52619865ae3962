/*
 * Turns incoming intent text and scene text into stored decision results, with bottom cards as the
 * fallback. A singleton takes intent text through sendIntentList, or scene text plus intent text
 * through sendSceneListAndIntentList, and skips repeats of the last accepted input. Each pass runs
 * in order: expiry check, discovery through IntentManager, reuse of cached decisions and direct
 * matches, synthetic decision for the rest, de-duplication, preset verification, guarantees and a
 * repository version check, then DecisionResultManager. Shared fields such as seqId, the
 * last-input texts and the per-pass guarantee flags tie these methods together, and repeated
 * inputs end in re-notify or timeout checks.
 */
package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.bean.DecisionSrcEnum
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionResultTracker
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.MainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentDiscoverResult
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.garsatia.server.servicedecision.syntheticdecision.DecisionInvocationManager
import decision.PreDecisionResult
import decision.ServiceInfo2
import ag.ActionBrief
import decision3.DecisionResultManager
import scene.DiscoverResult2
import upk.UpkCheckUtil
import app.seedling.SeedlingCacheInfo
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlin.collections.emptyList
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.DataVersionChecker
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentPriorityComparator
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import galvolio.RemoveIntentUtil
import context.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import cardaction.CardAction
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.isActive
import com.oplus.ums.card.common.coroutine.CoroutineScopes
import com.garsatia.server.common.utils.ListLogger
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtilsConvertData2GarsatiaSceneClosure3x1
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentServiceIdCleaner
import com.oplus.onet.mmsdk.utils.SdkUtils
import com.oplus.pantanal.ums.cardservice.valueobject.policy.DecisionSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.policy.EventSupplier
import com.oplus.ums.card.configuration.data.CardConfigLogFunction
import com.oplus.ums.card.configuration.repository.cloud.DedupSceneServicesFunction
import com.oplus.ums.common.logger.LogUtils2 as LogConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentScoreComparator
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.common.utils.MetisUtil
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.decision.result.NoHostServiceLogSupplier
import app.hostless.HostLessCardConfigUpdater
import android.content.Intent
import com.garsatia.server.common.utils.AccessUtil
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.decision.result.SwitchGuaranteedDecisionResultManager
import com.garsatia.server.decision.result.SwitchGuaranteedDecisionResultProviderSaveResultsInlinedListToParamBeanJsonClosure
import com.garsatia.server.decision.util.NotifyMetisUtils
import com.garsatia.server.decision.util.UpdateFlag
import com.garsatia.server.servicedecision.decisionmanager.utils.SingleThreadPoolExecutorUtil
import com.garsatia.server.servicedecision.discovermanager.DiscoverManager
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import dataupdate.*
import presetintents.PresetIntentsConfigUpdater
import java.lang.reflect.Type
import java.util.LinkedList

/**
 * 服务决策模块的入口管理类，接收Metis的意图并做一些预处理操作，然后丢到意图队列中进行发现
 */
class ServiceDecisionManager {
    /**
     * Maps each intentId to the serviceId chosen for it in the latest sendIntentList pass. It is
     * cleared and rebuilt there, and isFullDecisionedIntents reads it to tell whether every intent
     * of a repeated list already had a service.
     */
    private val intentServiceMap = LinkedHashMap<Long, String?>()
    /**
     * Maps "sceneId_intentId" to "sceneId_serviceId" for the latest scene pass.
     * updateSceneIntentServiceMap rebuilds it, and sendSceneListAndIntentList reads it: a missing
     * key means that scene intent had no service last time.
     */
    private val intentDecisionMap = LinkedHashMap<String, Any>()
    /**
     * Holds the last timestamp handed to the dynamic-update listeners, keyed by
     * "serviceId_serviceInstanceId". doUpdateDataCallBack writes it and filterNoHostService reads
     * it, so an unchanged result is not pushed twice.
     */
    val intentTimestamps = ConcurrentHashMap<String, Long>()
    private val ioScope by lazy { CoroutineScopes.getIoScope() }
    private val intentManager by lazy { IntentManager.getInstance() }
    /**
     * Counts decision passes. sendIntentList(String) increments it after launching a pass, and
     * sendSceneListAndIntentList increments it before deciding; each pass copies it at its start
     * for its log lines.
     */
    private var seqId = 0
    @JvmField
    var lastMetisIntentData: String? = null
    /**
     * Time the last intent pass was launched; isFullDecisionedIntents treats a repeat as already
     * decided only within 5000 ms of it.
     */
    private var lastDecisionTime = -1L
    /**
     * Time of the last scene input that went on to a decision; a repeated scene text within 5000
     * ms of it gets the per-intent check in sendSceneListAndIntentList.
     */
    private var lastCheckTime = -1L
    /**
     * One-thread context for the intent passes launched from sendIntentList(String), so those
     * passes are confined to a single thread.
     */
    private val singleIntentContext = newFixedThreadPoolContext(1, "#singleIntentContext")
    /**
     * Scene text of the last decided scene input, compared as a whole string with the next one; it
     * is cleared when the main switch is off and by clearCurrentIds.
     */
    private var lastSceneId: String? = null
    /**
     * Set once the scene side has been guaranteed in the current pass, by
     * checkAllScenesNeedBeGuaranteed or checkEmptyDiscoverResult. While it is true,
     * sendSceneListInternal does not publish scene results; every exit of that method resets it.
     */
    private var isSceneDataChanged = false
    /**
     * Read once, on first use; while it is false, sendIntentList(String) stores the text but
     * launches no pass.
     */
    private val isIntentDecisionEnabled by lazy { SettingSwitchUtils.isFeatureOpStrategyOn() }
    /**
     * Set when the intent side was already guaranteed in this pass. It makes sendSceneListInternal
     * skip the plain-intent path and makes checkEmptyDiscoverResult skip a second intent
     * guarantee.
     */
    private var intentGuaranteeChecked = false
    /**
     * Set by the re-decision callers before they call sendSceneListInternal. While it is true,
     * that pass neither runs doFullGuaranteed again nor overwrites allIntentsFoundService, and it
     * skips the plain-intent path.
     */
    private var fullGuaranteeDone = false
    /**
     * True when every intent of the last pass had discovered services; it is one of the conditions
     * for treating a repeated intent list as already decided.
     */
    var allIntentsFoundService = false
        private set
    /**
     * True when the last scene pass found every scene intent that has a valid sceneId; it gates
     * the repeat check in sendSceneListAndIntentList.
     */
    var allSceneIntentsFound = false
        private set
    //判断是否有发过M单意图
    var hasReceivedMetisService = false
        private set
    //自动兜底定时器
    private var timer: Timer? = null
    private var forceSceneChange = false
    private val sceneIdMap = LinkedHashMap<String?, List<GarsatiaIntent>>()
    /**
     * doFullGuaranteed sets this after it publishes bottom cards, and addGuaranteedServices clears
     * it once any service is decided. While it is set, isFullDecisionedIntents returns false.
     */
    private var fullGuaranteed = false

    init {
        // Told when the bottom cards ask Metis for more services
        BottomCardManager.registerNotifyCallback(MetisNotifyListenerImpl(this))
    }

    companion object {
        private const val TAG = "ServiceDecisionManager"

        // 保底的卡片个数
        private const val GUARANTEED_CARD_NUM = 5

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ServiceDecisionManager? = null
        fun getInstance(): ServiceDecisionManager {
            return instance ?: synchronized(ServiceDecisionManager) {
                instance ?: ServiceDecisionManager().also { instance = it }
            }
        }

        /**
         * 意图与服务进行关联
         * 以意图List为准，服务信息可能取不到
         */
        private fun matchServicesToIntents(intents: List<IntentDiscoverResult<GarsatiaIntent>>): ArrayList<IntentDiscoverResult<GarsatiaIntent>> {
            LogUtils.logLazy(TAG) { "matchServicesToIntents intents:$intents" }
            // Each intent keeps at most one service. That is the one whose serviceId equals the
            // intent's serviceId, or, when that is null or empty, the one whose hostName equals
            // the intent's packageName. Intents with no match, a null packageName or a null
            // serviceList are left out, so the result can be shorter than the input. Example: an
            // intent with serviceId a and services a and b yields one result holding only a.
            val results = arrayListOf<IntentDiscoverResult<GarsatiaIntent>>()
            intents.forEach { result ->
                val intent = result.intent
                // 优先根据 serviceId 精确匹配
                val result = if (!intent.serviceId.isNullOrEmpty()) {
                    result.serviceList?.firstOrNull { service ->
                        service.serviceId == intent.serviceId
                    }?.let { it }
                } else {
                    // 使用 hostPackage 匹配（packageName 对应 hostName）
                    intent.packageName?.let { pkgName ->
                        result.serviceList?.firstOrNull { service ->
                            pkgName == service.hostName
                        }?.let { it }
                    }
                }
                // The new result holds a one-element service list and a null decision result.
                result?.let {
                    val serviceList = arrayListOf<SeedlingCacheInfo>()
                    serviceList.add(it)
                    val mResult = IntentDiscoverResult(intent, serviceList, null)
                    results.add(mResult)
                }
            }
            LogUtils.logLazy(TAG) { "matchServicesToIntents sendServiceList:${results}" }
            return results
        }

        /**
         * 如果命中缓存的卡片，需要对比版本号是否一致，如果不一致需要考虑强制打包
         * 对于版本不一致，强制打包的卡，需要将该卡的ResultEntity的forceRebuildSeedling设置为1
         * 没有版本号的卡片会被丢弃
         */
        private fun checkSeedlingRepoVersions(entities: List<ResultEntity>): ArrayList<ResultEntity> {
            // Only entities whose cardType is 100 are checked. Such an entity with a null version
            // is dropped. One whose repository record is missing is reported through
            // UpkCheckUtil.onRepoInfoMissing but still kept. One whose stored versionCode differs
            // gets forceRebuildSeedling = 1. Example: version 12 against versionCode 11 keeps the
            // entity with the flag set, while 12 against 12 keeps it unchanged. Input order is
            // kept.
            val results = arrayListOf<ResultEntity>()
            entities.forEach { result ->

                val entity = if (result.cardType == 100) {
                    result.version?.let { version ->
                        val serviceId = result.serviceId
                        val seedLingrepoInfo = DownloadTask.queryUpkWithLock(
                            serviceId.orEmpty(), version, true
                        )
                        seedLingrepoInfo?.let { LogUtils.logLazy(TAG) { "checkSeedlingRepoVersions serviceId:$serviceId repoInfo:$it version:$version" } }
                        // 数据库里没有这个卡片的数据
                        when {
                            seedLingrepoInfo == null -> {
                                LogUtils.logWarning(TAG, "didn't find repoInfo,sendIntentList repoInfo is null serviceId:${result.serviceId}")
                                UpkCheckUtil.onRepoInfoMissing(result.serviceId ?: "", version.toString())
                            }
                            // versionCode is converted to Long before it is compared with the Long
                            // version, so a null versionCode also counts as a mismatch.
                            seedLingrepoInfo.versionCode?.toLong() != version -> {
                                //当前本地卡片版本号与数据库缓存的版本号不一致时，需要强制打包
                                result.forceRebuildSeedling = 1
                                LogUtils.logInfo(TAG, "sendIntentList set forceRebuildSeedling true")
                            }
                        }
                        result
                    }
                } else {
                    //其他类型的卡片不需要检查版本号
                    result
                }
                // A null here comes only from the null-version case above.
                entity?.let { results.add(it) }
            }

            return results
        }

        /**
         * Runs the synthetic decision for intents that still need one. Each candidate of the
         * matched decision entry becomes a PreDecisionResult if its serviceId is in the intent's
         * service list. The score comes from intent.finalScore and decisionPolicyId from the
         * candidate. Output order follows the input intents, then the candidate order. Empty
         * input, no descriptions or an empty decision answer give an empty list.
         */
        private fun buildBriefDecisionList(sendServiceList: List<IntentDiscoverResult<GarsatiaIntent>>): List<PreDecisionResult<GarsatiaIntent>> {
            if (sendServiceList.isNotEmpty()) {
                val descriptions = buildActionDescriptions(sendServiceList)
                LogUtils.logLazy(TAG) { "[buildBriefDecisionList] descriptions=$descriptions" }
                if (descriptions.isNotEmpty()) {
                    val syntheticDecisionResult = DecisionInvocationManager.invokeServiceDecision(descriptions)
                    LogUtils.logInfo(TAG, "doSyntheticDecision, syntheticDecisionResult : $syntheticDecisionResult")
                    val preDecisionList = if (syntheticDecisionResult.isNotEmpty()) {
                        val preDecisionList = arrayListOf<PreDecisionResult<GarsatiaIntent>>()
                        // map is used only for its side effect of filling preDecisionList; its
                        // returned list is discarded. A decision entry is matched to a result by
                        // intentId when the entry has one, and otherwise by action, so two intents
                        // with the same action can both pick up an entry that has no intentId.
                        sendServiceList.map { result ->
                            val actionResult =
                                syntheticDecisionResult.find { decisionActionResult -> decisionActionResult.intentId?.let { it == result.intent.intentId } ?: run { decisionActionResult.action == result.intent.action } }
                            actionResult?.candidates?.let { candidate ->
                                candidate.forEach { synDecision ->
                                    result.serviceList?.firstOrNull { ser -> synDecision.serviceId == ser.serviceId }
                                        ?.let {
                                            preDecisionList.add(
                                                PreDecisionResult(
                                                    result.intent,
                                                    ServiceInfo2(
                                                        serviceId = it.serviceId,
                                                        action = it.action,
                                                        score = result.intent.finalScore,
                                                        version = it.versionCode,
                                                        name = it.name,
                                                        url = it.url,
                                                        subdomain = it.subDomain,
                                                        supportSize = it.supportSize,
                                                        supportEntry = it.supportEntry,
                                                        cardType = it.type,
                                                        hostPackage = it.hostName,
                                                        seedlingType = it.seedlingType,
                                                        useTemplate = it.useTemplate,
                                                        decisionPolicyId = synDecision.decisionPolicyId,
                                                        dropRepeatKey = result.intent.dropRepeatKey,
                                                        dropRepeatMode = result.intent.dropRepeatMode,
                                                        platformVersion = it.platformVersion,
                                                        brandCode = it.brandCode,
                                                    )
                                                )
                                            )
                                        }
                                }
                            }
                        }
                        LogUtils.logLazy(TAG) { "[buildBriefDecisionList] preDecisionList:$preDecisionList" }
                        preDecisionList
                    } else emptyList()

                    LogUtils.logLazy(TAG) { "buildBriefDecisionList, synDecisionServiceList : ${preDecisionList}" }
                    return preDecisionList
                }
            }
            return arrayListOf()
        }

        // 为带有服务列表的意图构建简要决策描述
        private fun buildActionDescriptions(results: List<IntentDiscoverResult<GarsatiaIntent>>): List<ActionBrief> {
            if (results.isEmpty()) { // 如果输入的发现结果列表为空，无需处理
                LogUtils.logDebug(TAG, "buildBriefDecisionList list is empty return ")
                return emptyList()
            }
            // Results with a null serviceList are skipped. mapNotNull drops null serviceIds inside
            // a list, so a description can carry an empty service list.
            val descriptions = mutableListOf<ActionBrief>()
            results.forEach { result ->
                val serviceList = result.serviceList
                LogUtils.logInfo(TAG, "buildBriefDecisionList it:$result it.serviceList:$serviceList")
                val descrition = if (serviceList != null) {
                    ActionBrief().apply {
                        this.intentId = result.intent.intentId
                        this.action = result.intent.action
                        this.domain = result.intent.domain
                        this.subdomain = result.intent.subdomain
                        this.policyName = result.intent.policyName
                        this.serviceList = serviceList.mapNotNull { it.serviceId }
                        this.inputSourceType = "intent"
                    }
                } else null
                descrition?.let {
                    descriptions.add(it)
                }
            }
            return descriptions.toList()
        }

        /**
         * 过滤掉在决策清单中已有的意图
         */
        fun filterVerifiedIntents(
            sendServiceList: List<IntentDiscoverResult<GarsatiaIntent>>,
            pseudoPreDecisionList: List<GarsatiaIntent>,
        ): List<IntentDiscoverResult<GarsatiaIntent>> {
            val list = arrayListOf<IntentDiscoverResult<GarsatiaIntent>>()
            // An empty exclusion list returns the input list itself rather than a copy.
            if (pseudoPreDecisionList.isEmpty()) {
                return sendServiceList
            }
            // Matching uses set membership on the intent object, so it relies on GarsatiaIntent's
            // equals and hashCode.
            val pseudoPreDecisionSet = pseudoPreDecisionList.toSet()
            // Kept results stay in sendServiceList order.
            sendServiceList.forEach { serviceResult ->
                val result = if (pseudoPreDecisionSet.contains(serviceResult.intent)) {
                    null
                } else {
                    serviceResult
                }
                result?.let { list.add(it) }
            }
            return list
        }

        /**
         * Keeps the results that need no synthetic decision: those whose intentId is in
         * verifiedIntents, and those with exactly one service; a null serviceList is not kept.
         * Both callers here pass an empty verifiedIntents, so for them only the single-service
         * rule applies. Example: [a] is kept, while [a, b] or null is dropped.
         */
        private fun filterNoNeedDecisionIntents(
            allDisResult: List<IntentDiscoverResult<GarsatiaIntent>>,
            verifiedIntents: List<IntentDiscoverResult<GarsatiaIntent>>,
        ): List<IntentDiscoverResult<GarsatiaIntent>> {
            val verifiedIntentIds = verifiedIntents.map { it.intent.intentId }.toSet()
            LogUtils.logInfo(TAG, "[filterNoNeedDecisionIntents] verifiedIntentIds:${verifiedIntentIds}")
            return allDisResult.filter {
                if (verifiedIntentIds.contains(it.intent.intentId) == true
                ) {
                    //已校验的意图无需决策
                    true
                } else {
                    //只有一个服务的意图无需决策
                    it.serviceList?.size == 1
                }
            }.toMutableList()
        }

        /**
         * Turns results that carry a cached decision into PreDecisionResults marked
         * LAST_DECISION_RESULT; results without a cache are skipped. It walks the input backwards,
         * so the output is in reverse order. seedlingType 2 becomes "immediate" and any other
         * value an empty string. useTemplate 1 becomes "desktop", 2 becomes "notification" and
         * anything else null. dropRepeatKey and dropRepeatMode come from the intent, and the other
         * fields from the cache.
         */
        fun toPreDecisionResults(sendServiceList: ArrayList<IntentDiscoverResult<GarsatiaIntent>>): ArrayList<PreDecisionResult<GarsatiaIntent>> {
            return sendServiceList.reversed().mapNotNullTo(ArrayList()) {
                val decisionResult = it.decisionResult
                decisionResult?.let { cache ->
                    val seedlingType = if (cache.seedlingType == 2) "immediate" else ""
                    val useTemplate = when (cache.useTemplate) {
                        1 -> "desktop"
                        2 -> "notification"
                        else -> null
                    }
                    val serviceInfo = ServiceInfo2(
                        serviceId = cache.serviceId,
                        action = cache.action,
                        score = cache.score,
                        version = cache.version,
                        name = cache.name,
                        url = cache.url,
                        subdomain = cache.subDomain,
                        supportSize = cache.supportSize,
                        supportEntry = cache.supportEntry,
                        cardType = cache.cardType,
                        hostPackage = cache.hostPackage,
                        seedlingType = seedlingType,
                        useTemplate = useTemplate,
                        dropRepeatKey = it.intent.dropRepeatKey,
                        dropRepeatMode = it.intent.dropRepeatMode,
                        platformVersion = cache.platformVersion,
                        brandCode = cache.brandCode
                    )
                    PreDecisionResult(it.intent, serviceInfo, src = DecisionSrcEnum.LAST_DECISION_RESULT, decisionResultCache = decisionResult)
                }
            }
        }

        /**
         * Builds a PreDecisionResult from the first service of each result, with no decision step;
         * results whose serviceList is null are skipped. The constructor's action and its -1.0f
         * score are then replaced by the intent's action and finalScore, so the stored action is
         * the intent's, not the service's. Of the builders in this class, only this one copies
         * remindControl.
         */
        fun buildPreDecisionList(sendServiceList: ArrayList<IntentDiscoverResult<GarsatiaIntent>>): List<PreDecisionResult<GarsatiaIntent>> {
            val newList = arrayListOf<PreDecisionResult<GarsatiaIntent>>()
            sendServiceList.forEach { result ->
                val service = result.serviceList?.get(0)?.let {
                    val serviceInfo = ServiceInfo2(
                        serviceId = it.serviceId,
                        action = it.action,
                        score = -1.0f,
                        version = it.versionCode,
                        name = it.name,
                        url = it.url,
                        subdomain = it.subDomain,
                        supportSize = it.supportSize,
                        supportEntry = it.supportEntry,
                        cardType = it.type,
                        hostPackage = it.hostName,
                        seedlingType = it.seedlingType,
                        useTemplate = it.useTemplate,
                        remindControl = it.remindControl,
                        platformVersion = it.platformVersion,
                        brandCode = it.brandCode
                    )
                    serviceInfo.action = result.intent.action
                    serviceInfo.score = result.intent.finalScore
                    serviceInfo.dropRepeatKey = result.intent.dropRepeatKey
                    serviceInfo.dropRepeatMode = result.intent.dropRepeatMode
                    PreDecisionResult(result.intent, serviceInfo)
                }

                service?.let { newList.add(it) }
            }
            return newList.toList()
        }

        // 是否有任意一个发现结果带有服务
        fun hasDiscoveredServices(results: List<DiscoverResult2>?): Boolean {
            // The test is on each result's intents list: it returns true as soon as one list is
            // non-empty, and false for a null or empty input.
            if (results != null && results.isNotEmpty()) {
                for (result in results) {
                    if (result.intents.isNotEmpty()) {
                        return true
                    }
                }
            }
            return false
        }

        // 打印缓存的查询决策结果
        fun printQueryDecisionResults() {
            // Only logs: it prints every entry of that preferences file, and prints nothing when
            // the file holds no entries.
            val applicationContext = AppContextHolder.getApplication().applicationContext
            val sharedPreferences: SharedPreferences? =
                applicationContext.getSharedPreferences("query_decision_result_sp_name", Context.MODE_PRIVATE)
            val all = sharedPreferences?.all
            if (all != null) {
                for (entry in all.entries) {
                    LogUtils.logLazy(TAG) { "printQueryDecisionResults key:${entry.key} value:${entry.value}" }
                }
            }
        }
    }

    @SuppressLint("SuspiciousIndentation")
    suspend fun sendIntentList(intentsText: String?) {
        // Entry point for intent text. The received flag and the timer cancel happen before the
        // main-switch check, so a switched-off state still stops the automatic guarantee timer.
        // The text is parsed and compared with the last one before it becomes lastMetisIntentData.
        if (intentsText == null) {
            LogUtils.logDebug(TAG, "sendIntentList string is null!")
            return
        }
        hasReceivedMetisService = true
        // The cancel runs inside runCatching, so a failure there does not stop the rest of the
        // method; timer is cleared only when cancel returns normally.
        timer?.let {
            runCatching {
                it.cancel()
                timer = null
                LogUtils.logDebug(TAG, "sendIntentList received metis intents cancel mAutoGuaranteedTimer")
            }
        }
        // With the main switch off, lastMetisIntentData is cleared, so the same text arriving
        // after the switch is back on is not skipped as a repeat.
        if (!MainSwitchHelper.isMainSwitchOn()) {
            LogUtils.logDebug(TAG, "sendIntentList master status is off return")
            lastMetisIntentData = null
            return
        }
        LogUtils.logInfo(TAG, "sendIntentList LastBaseResultInfo:${DecisionResultTracker.baseResultInfo}")
        printQueryDecisionResults()
        LogUtils.logInfo(TAG, "sendIntentList hasUpdateResult:${DecisionResultManager.hasUpdateResult}")
        val list = DecisionUtils.convertDataToGarsatiaIntents(intentsText)
        // Early return only when three conditions all hold: an update result exists, the text
        // equals the last accepted text, and needFilterIntents accepts the parsed list. Because it
        // returns before lastMetisIntentData is assigned, the stored text stays that of the last
        // accepted call.
        if (DecisionResultManager.hasUpdateResult && intentsText == lastMetisIntentData && isFullDecisionedIntents(list)) {
            LogUtils.logWarning(TAG, "sendIntentList hasUpdateResult && the metis intents is same  && needFilterIntents  return.")
            return
        }
        // Both values are recorded before the pass runs, so the 5000 ms window in
        // isFullDecisionedIntents starts at the launch, not at the end of the decision.
        lastMetisIntentData = intentsText
        lastDecisionTime = System.currentTimeMillis()
        LogUtils.logInfo(TAG, "sendIntentList launch intentQueue")
        // When the feature switch is off, no pass runs and seqId stays as it was.
        if (isIntentDecisionEnabled) {
            DecisionResultTracker.trackIntents(list, null)
            // Calls the List overload; launch returns at once, so this method does not wait for
            // the decision.
            ioScope.launch(singleIntentContext) { sendIntentList(list) }
            seqId++
        }
    }
    /**
     * Holds the intent text of the last decided scene input (taken from metisIntent), which
     * isSameMetisIntents compares against; it is cleared when the main switch is off and by
     * clearCurrentIds.
     */
    var currentServiceId: String? = null

    /**
     * doFullSceneGuaranteed sets this to true after it publishes a non-empty scene list; nothing
     * here sets it back to false.
     */
    var initialized: Boolean = false

    /**
     * Being lazy, it reads isActive once, on first access, and returns that value from then on.
     */
    private val ioScopeActive by lazy {
        ioScope.isActive
    }

    /**
     * Only cancelled and cleared here, when scene data arrives.
     */
    private var mSceneAutoGuaranteedTimer: Timer? = null

    private var pendingId: String? = null

    private var pendingFlag: Boolean = false

    private var firstGetMainIntentTime: Long = 0

    private var fullGuaranteedTimer: Timer? = null    //定时器

    private var timerTriggered: Boolean = false

    //记录是否debug上报
    private var isDebugReport = false

    private var stateChanged = false

    /**
     * Nine feature listeners, built on first use by doUpdateDataCallBack; each one receives the
     * same result list through doUpdate.
     */
    private val updateCallbacks: Lazy<List<UpdateCallback>> = lazy {
        listOf(
            UpdateCallback(
                Feature.TRAFFIC.tag,
                TrafficFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.CHARGE.tag,
                ChargeFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.AIRPORT.tag,
                AirportFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.LISTEN.tag,
                ListenFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.FLIGHT.tag,
                FlightFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.TRAIN.tag,
                TrainFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.FOREGROUND_APPLICATION.tag,
                ForegroundApplicationUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.INSTALLED_APPLICATION.tag,
                InstalledApplicationUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.SCREEN_ON_TINY.tag,
                ScreenStatusUpdateListener()
            )
        )
    }

    private var needCurrentSceneRepair = false

    /** The card hosts' callbacks that take the decision results whose data changed. */
    val updateDataCallbacks: Lazy<MutableList<CardAction>> = lazy { CopyOnWriteArrayList() }

    // Hands changed data to the card callbacks, then to the feature listeners, which caches its timestamps.
    private fun dispatchDynamicUpdate(resultList: List<ResultEntity>) {
        // Each card callback, and doUpdateDataCallBack, gets its own list copy; the entities
        // inside are shared.
        updateDataCallbacks.value.forEach { it.updateDataByIntent(ArrayList(resultList)) }
        doUpdateDataCallBack(ArrayList(resultList))
    }

    @SuppressLint("SuspiciousIndentation")
    suspend fun sendIntentList(intentList: List<GarsatiaIntent>?) {
        // Intent-only decision pass. In order: empty input goes to the full guarantee; any expired
        // intent is sent to RemoveIntentUtil and the pass stops; then discovery; then reuse of
        // cached decisions, direct matches and single-service intents; then synthetic decision for
        // the rest; then reduction and preset verification; then bottom-card guarantee and version
        // check; then updateIntentDecisionResult. seqId is copied so that all log lines of this
        // pass carry one number.
        val sequenceId = seqId
        LogUtils2.log(
            "ServiceDecisionManager",
            "------>sendIntentList seqId:$sequenceId" + " list.size: " + intentList?.size
        )
        val currentTime = System.currentTimeMillis()
        // Per-intent error codes reported in the tracking event: 2 when discovery found nothing
        // for the intentId, and 1 when its subdomain is switched off.
        val errorMap = mutableMapOf<String, Int>()
        val subdomainOffList = SubdomainSwitchHelper.getSubdomainOffList()
        if (intentList.isNullOrEmpty()) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "sendIntentList  is empty seqId:$sequenceId" + " doFullGuaranteed"
            )
            doFullGuaranteed()
            return
        }
        val expiredIntentsList = DecisionUtils.getExpiredIntents(intentList)
        // One expired intent is enough to stop the whole pass, without publishing any result.
        if (expiredIntentsList.isNotEmpty()) {
            RemoveIntentUtil.sendRemoveIntentsToMetis(1, expiredIntentsList)
            LogUtils2.log(
                "ServiceDecisionManager",
                "checkExpiredIntents, sendIntentList seqId:$seqId" +
                    " contains expiredIntents :$expiredIntentsList return<----"
            )
            return
        }
        val handleGarsatiaIntentList = intentManager.handleGarsatiaIntentList(intentList)
        // Nothing was discovered, so every intent gets error code 2 and doFullGuaranteed publishes
        // bottom cards. allIntentsFoundService is cleared afterwards, so a repeat of this list is
        // not skipped.
        if (handleGarsatiaIntentList.isEmpty()) {
            addGuaranteedServices(errorMap, intentList)
            allIntentsFoundService = false
            return
        }
        val intentIdSet = handleGarsatiaIntentList.map { it.intent.intentId }.toSet()
        // Keyed by intentId paired with serviceId (or an empty string); this method uses it only
        // to log each intent's service list.
        val discoverResultMap =
            handleGarsatiaIntentList.associateBy {
                Pair(
                    it.intent.intentId,
                    it.intent.serviceId ?: ""
                )
            }
        val notFoundIntentIds = mutableListOf<Long>()
        intentList.forEach { intent ->
            if (!intentIdSet.contains(intent.intentId)) {
                errorMap.put("intentId:" + intent.intentId, 2)
                notFoundIntentIds.add(intent.intentId)
            }
            val discoverResult = discoverResultMap[Pair(
                intent.intentId,
                intent.serviceId ?: ""
            )]
            val serviceList = discoverResult?.serviceList
            LogUtils2.logLazy("ServiceDecisionManager") {
                "[sendIntentList] intentId : ${intent.intentId}, serviceList : $serviceList"
            }
        }
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[sendIntentList] notFoundIntentIds : $notFoundIntentIds"
        }
        // True only when every input intentId appears among the discovery results.
        allIntentsFoundService = notFoundIntentIds.isEmpty()
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[sendIntentList] allIntentsFoundService: $allIntentsFoundService"
        }
        // Intents in a switched-off subdomain are only recorded with code 1 here; the list of
        // switched-off subdomains is also passed to the bottom-card lookup later.
        val filterIntentIdList = if (subdomainOffList.isNotEmpty()) {
            intentList.filter { subdomainOffList.contains(it.subdomain) }.map { it.intentId }
        } else {
            null
        }

        filterIntentIdList?.forEach { intentId ->
            errorMap.put("intentId:$intentId", 1)
            LogUtils2.log(
                "ServiceDecisionManager",
                "sendIntentList, getFilteredIntentIdBySubdomain intentId:$intentId"
            )
        }
        // Results with a cached decision reuse it through toPreDecisionResults, and the rest
        // (originalList) goes through matching. The subtraction relies on IntentDiscoverResult
        // equality.
        val overDurationIntentList = handleGarsatiaIntentList.filter {
            it.decisionResult != null
        }
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] overDurationIntentList : ${
                overDurationIntentList
                    .map {  it.intent.intentId }}"
        }
        val originalList = handleGarsatiaIntentList - overDurationIntentList.toSet()
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] originalList : ${
                originalList
                    .map { it.intent.intentId }}"
        }
        // Intents whose own serviceId or packageName picks out one discovered service.
        val intentWhiteList = matchServicesToIntents(originalList)
        // The single-service intents, less those the white list already matched to their own service
        val updateList = filterVerifiedIntents(
            filterNoNeedDecisionIntents(originalList, emptyList()),
            intentWhiteList.map { it.intent }
        )
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] updateList : ${
                updateList
                    .map { it.intent.intentId }}"
        }
        var preDecisionResultList: MutableList<PreDecisionResult<GarsatiaIntent>> = mutableListOf()
        // Pre-decided results: cached decisions first, then single-service intents and direct
        // matches.
        preDecisionResultList.addAll(toPreDecisionResults(ArrayList(
            overDurationIntentList)))
        preDecisionResultList.addAll(buildPreDecisionList(ArrayList(
            updateList + intentWhiteList)))
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] result : ${
                preDecisionResultList
                    .map { it.intent.intentId }}"
        }
        val preDecisionIntentList = preDecisionResultList.map { it.intent }
        // Whatever has no pre-decided result still needs the synthetic decision; the match is on
        // the intent object.
        val needDecisionIntentsList = filterVerifiedIntents(
            handleGarsatiaIntentList,
            preDecisionIntentList.toList()
        )
        LogUtils2.log("ServiceDecisionManager", "sendIntentList, needDecisionIntentsList : $needDecisionIntentsList")
        // Synthetic results are placed before pre-decided ones, so they win the first-come
        // de-duplication below.
        var decisionResultList = buildBriefDecisionList(needDecisionIntentsList) + preDecisionResultList
        LogUtils2.logLazy("ServiceDecisionManager") { "[checkIntentList] decisionResultList + preDecisionResultList : ${decisionResultList.map { it.intent.intentId }}" }
        val finalFilterResultList = mutableListOf<PreDecisionResult<GarsatiaIntent>>()
        val sequenceIds = mutableSetOf<String?>()
        // Re-orders results by input intent order, matching on intentId and serviceInstanceId;
        // results that match no input intent are dropped. sequenceIds spans all intents, so a
        // serviceId already taken is dropped unless the intent supports multiple instances and has
        // a non-empty serviceInstanceId. Example: intents 1 and 2 both resolve to service s;
        // intent 1 keeps s, and intent 2 loses it unless it is multi-instance with an instance id.
        intentList.forEach { intent ->
            val resultList = mutableListOf<PreDecisionResult<GarsatiaIntent>>()
            decisionResultList.forEach {
                if (it.intent.intentId == intent.intentId && it.intent.serviceInstanceId == intent.serviceInstanceId) {
                    resultList.add(it)
                }
            }
            resultList.toList().forEach {
                // 如果预指定服务冲突或者不支持多实例都服务，按照优先级过滤，只留一个
                if (sequenceIds.contains(it.serviceInfo.serviceId) &&
                    (!it.intent.isSupportMultiInstance ||
                        it.intent.serviceInstanceId.isNullOrEmpty())) {
                    LogUtils2.logLazy("DecisionUtils") { "sendIntentList limited guaranteed , discard ${it.serviceInfo.serviceId}" }
                } else {
                    sequenceIds.add(it.serviceInfo.serviceId)
                    finalFilterResultList.add(it)
                }
            }
        }
        decisionResultList = finalFilterResultList
        LogUtils2.logLazy("ServiceDecisionManager") { "[checkIntentList] finalFilterResultList : ${decisionResultList.map { it.serviceInfo.serviceId}}" }

        // Per intent, service and instance keep only the first service in IntentPriorityComparator order
        val reduceServicesResult = ArrayList<PreDecisionResult<GarsatiaIntent>>()
        decisionResultList.groupBy {
            "${it.intent.intentId}_${it.intent.serviceId}_${it.intent.serviceInstanceId}"
        }.forEach { (_, value) ->
            val intent = value.first().intent
            // A sorted set keeps one element per group of comparator-equal elements, and take(1)
            // keeps the first in that order. Each group therefore ends with one service, rebuilt
            // on the group's first intent.
            value.asSequence().map { it.serviceInfo }.toSortedSet(IntentPriorityComparator<ServiceInfo2>()).take(1).toList()
                .forEach { reduceServicesResult.add(PreDecisionResult(intent, it)) }
        }
        decisionResultList = reduceServicesResult
        ServiceListLogger.logServiceList(
            "sendIntentList, reduceServices result : ",
            reduceServicesResult,
            "ServiceDecisionManager")
        // The output of preset verification replaces the list, and intentServiceMap below is built
        // from it.
        @Suppress("UNCHECKED_CAST")
        decisionResultList = DecisionUtils.presetServiceVerify(decisionResultList) as List<PreDecisionResult<GarsatiaIntent>>
        ServiceListLogger.logServiceList(
            "sendIntentList, presetServiceVerify result : ",
            ArrayList(decisionResultList),
            "ServiceDecisionManager"
        )
        // Rebuilt from scratch on each pass, so intents dropped along the way have no entry, and
        // isFullDecisionedIntents returns false for a repeat that contains them.
        intentServiceMap.clear()
        decisionResultList.forEach {
            intentServiceMap[it.intent.intentId] = it.serviceInfo.serviceId
        }
        LogUtils2.log("ServiceDecisionManager", "updateIntentServiceMap intentServiceMap:$intentServiceMap")
        // Adds the decided results for matching intents plus bottom cards, then runs the version
        // check; the resulting ResultEntities are what gets published.
        val missIntentList = addGuaranteedServices(intentList, decisionResultList, subdomainOffList)
        val decisionResults = checkSeedlingRepoVersions(
            missIntentList
        )
        val decisionResultsServiceIds = decisionResults.map { it.serviceId }
        val decisionIds = decisionResultList.map {
            "${it.intent.intentId}_${it.serviceInfo.serviceId}"
        }
        // Tracking event holding the input serviceIds, the decided serviceIds, errorMap, the
        // intentIds, the intentId_serviceId pairs and the time since the pass started.
        TrackUtil.trackEvent(
            AppContextHolder.getApplication(),
            "intent_to_decision",
            mapOf(
                "intent" to (intentList.map { it.serviceId }.toString()),
                "decision" to (decisionResultsServiceIds.toString()),
                "errorMap" to (errorMap.toString()),
                "intentId" to (intentList.map { it.intentId }.toString()),
                "decisionDetails" to (decisionIds.toString()),
                "timeCost" to (System.currentTimeMillis() - currentTime).toString()
            )
        )
        // Every branch below publishes decisionResults with updateIntentDecisionResult(…, false).
        // They differ only in whether dispatchDynamicUpdate runs first, for hostless results whose
        // serviceId is already stored. That happens only when the data version changed and a
        // result had been published before.
        val dataVersionChanged =
            DataVersionChecker.checkDataVersion(AppContextHolder.getApplication())
        if (dataVersionChanged) {
            if (!DecisionResultManager.hasUpdateResult) {
                DecisionResultManager.getInstance().updateIntentDecisionResult(
                    decisionResults,
                    false
                )
                LogUtils2.log(
                    "ServiceDecisionManager",
                    "[checkUpdateDataAndUpdateResult] hasUpdateResult is false updateDecisionResult only")
            } else {
                // null when no hostless service ids are configured; otherwise only the hostless
                // results that have a new timestamp.
                val needUpdateDataResultList: List<ResultEntity>? = filterNoHostService(decisionResults)
                ServiceListLogger.logServiceList(
                    "[checkUpdateDataAndUpdateResult] needUpdateDataResultList ",
                    ArrayList(needUpdateDataResultList.orEmpty()),
                    "ServiceDecisionManager")
                if (!needUpdateDataResultList.isNullOrEmpty()) {
                    val existingResults = DecisionUtils.getAllResults()
                    val existingServiceIds = existingResults.map { it.serviceId }
                    val existingResult = needUpdateDataResultList.filter{
                        existingServiceIds.contains(it.serviceId)
                    }
                    LogUtils2.log(
                        "ServiceDecisionManager",
                        "[checkUpdateDataAndUpdateResult] needUpdateDataResultList in existing decision result $existingResult")
                    if (existingResult.isEmpty()) {
                        DecisionResultManager.getInstance().updateIntentDecisionResult(
                            decisionResults,
                            false
                        )
                        LogUtils2.log(
                            "ServiceDecisionManager",
                            "[checkUpdateDataAndUpdateResult] existingResult isEmpty updateDecisionResult")
                    } else {
                        // The dynamic update runs before the new results are stored.
                        dispatchDynamicUpdate(existingResult)
                        DecisionResultManager.getInstance().updateIntentDecisionResult(
                            decisionResults,
                            false
                        )
                        LogUtils2.log(
                            "ServiceDecisionManager",
                            "[checkUpdateDataAndUpdateResult] "
                                + " updateDecisionResult and doUpdateDataExistingWhitelistResult")
                    }
                    LogUtils2.log(
                        "ServiceDecisionManager",
                        "[checkUpdateDataAndUpdateResult] " +
                            "needUpdateDataResultList.size:${needUpdateDataResultList
                                .size} intentList.size:${intentList.size}")
                } else {
                    DecisionResultManager.getInstance().updateIntentDecisionResult(
                        decisionResults,
                        false
                    )
                    LogUtils2.log(
                        "ServiceDecisionManager",
                        "[checkUpdateDataAndUpdateResult] needUpdateDataResultList is null or empty "
                            + "updateDecisionResult only")
                }
            }
        } else {
            DecisionResultManager.getInstance().updateIntentDecisionResult(
                decisionResults,
                false
            )
        }

        LogUtils2.log(
            "ServiceDecisionManager",
            "sendIntentList seqId:$sequenceId" + " updateIntentDecisionResult<------"
        )
    }
    
    
    suspend fun sendSceneListAndIntentList(metisIntent: String?, garsatiaSceneList: String?) {
        // Entry point for scene text plus intent text. It cancels the scene timer, stops when the
        // main switch is off, and parses both inputs. When both equal the last decided inputs, it
        // only checks whether the stored results need re-notifying. Otherwise it records the new
        // inputs, folds the intents into the scene list as one extra entry, and runs
        // sendSceneListInternal.
        LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: sceneList:$garsatiaSceneList" })
        LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: metisIntent:$metisIntent" })
        hasReceivedMetisService = true
        // 收到数据, 中止等待
        mSceneAutoGuaranteedTimer?.let { timer ->
            try {
                // A cancel failure is ignored; the field is cleared only when cancel returns
                // normally.
                timer.cancel()
                mSceneAutoGuaranteedTimer = null
                LogUtils2.info(TAG, "sendSceneListAndIntentList: receive sceneList, cancel mSceneAutoGuaranteedTimer")
            } catch (ignore: Throwable) {
            }
        }
        // Clearing lastSceneId and currentServiceId means the next input after the switch is back
        // on is not treated as a repeat.
        if (!MainSwitchHelper.isMainSwitchOn()) {
            LogUtils2.warn(TAG, "sendSceneListAndIntentList: master status is off return")
            lastSceneId = null
            currentServiceId = null
            return
        }
        LogUtils2.info(TAG, "sendSceneListAndIntentList: LastSceneResultBasicInfo:" + DecisionResultTracker.sceneResultInfo)
        val sp: SharedPreferences? =
            AppContextHolder.getApplication().applicationContext.getSharedPreferences(
                "query_scene_decision_result_sp_name", Context.MODE_PRIVATE
            )
        var all: Map<String, *>? = sp?.all
        if (all != null) {
            for (entry in all) {
                LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: sp key:${entry.key}, value:${entry.value}" })
            }
        }
        LogUtils2.info(
            TAG,
            "sendSceneListAndIntentList: hasUpdateSceneDecisionResult:" + DecisionResultManager.hasUpdateSceneResult
        )
        // ioScopeActive is the lazily cached value; when it is false, the whole input is dropped
        // before any state is updated.
        if (!ioScopeActive) {
            return
        }

        // 将场景数据解析为场景列表
        LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: data:$garsatiaSceneList" })
        val sceneList: List<DiscoverResult2>
        // A parse failure is only logged and leaves an empty list, so a malformed scene text is
        // handled like no scenes at all.
        if (!garsatiaSceneList.isNullOrEmpty()) {
            var result: ArrayList<DiscoverResult2> = ArrayList()
            runCatching {
                val type = DecisionUtilsConvertData2GarsatiaSceneClosure3x1().type
                val parsed: ArrayList<DiscoverResult2>? = JsonUtils2.fromJson(garsatiaSceneList, type)
                result = parsed ?: ArrayList()
            }.exceptionOrNull()?.let {
                LogUtils2.warn(
                    "DecisionUtils",
                    "convertData2GarsatiaScene:convert data to garsatiaScene error, error msg:" + it.message
                )
            }
            LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: result:$result" })
            sceneList = result
        } else {
            LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: data is empty" })
            sceneList = ArrayList()
        }

        val intentList = DecisionUtils.convertDataToGarsatiaIntents(metisIntent)
        val sceneIntentList = sceneList
            .map { it.intents } // 获取每个 SceneResult 的 intents 列表
            .flatten() // 合并所有 intents 列表为一个单一列表
            .map { intent -> "${intent.action}_${intent.sceneId}_${intent.serviceInstanceId}" } // 格式化每个 intent 的 action_sceneId_instanceId

        ServiceListLogger.logServiceList(
            "garsatiaSceneList: action_sceneId_instanceId:",
            ArrayList(sceneIntentList),
            TAG
        )

        // 打印 garsatiaIntentList 中每个 intent 的 action_sceneId_instanceId
        val parsedIntentList = intentList?.map { intent ->
            "${intent.action}_${intent.sceneId}_${intent.serviceInstanceId}"
        }
        ServiceListLogger.logServiceList(
            "garsatiaIntentList: action_sceneId_instanceId:",
            ArrayList(parsedIntentList.orEmpty()),
            TAG
        )
        ListLogger.logList(TAG, "sendSceneListAndIntentList", "garsatiaSceneList", sceneList)
        ListLogger.logList(TAG, "sendSceneListAndIntentList", "garsatiaIntentList", intentList)

        // 判断本次场景数据是否与上次相同
        var isSceneDataNotChanged = false
        // A scene text can count as unchanged only after a scene result has been published; it is
        // compared with lastSceneId as a whole string.
        if (DecisionResultManager.hasUpdateSceneResult) {
            isSceneDataNotChanged = (garsatiaSceneList == lastSceneId)
            LogUtils2.info(TAG, "isSameAsLastSceneList:" + isSceneDataNotChanged)
            if (isSceneDataNotChanged) {
                var needDiscardDuplicatedSceneList = false
                // This runs when the last scene pass found every scene intent, was not a
                // full-guarantee pass, and this repeat arrives within 5000 ms of the last decided
                // input. Each scene intent is then looked up in intentDecisionMap. If all are
                // present, needDiscardDuplicatedSceneList becomes true, which sets
                // isSceneDataNotChanged back to false, so the repeat is decided again. One missing
                // intent, or an empty scene list, leaves the repeat counted as unchanged.
                if (allSceneIntentsFound && !fullGuaranteeDone) {
                    if (System.currentTimeMillis() - lastCheckTime < 5000) {
                        // 针对这次数据做检查
                        if (sceneList.isNotEmpty()) {
                            needDiscardDuplicatedSceneList = true
                            outer@ for (sceneInfo in sceneList) {
                                for (intent in sceneInfo.intents) {
                                    val sceneId_intentId = intent.sceneId.toString() + "_" + intent.intentId
                                    if (intentDecisionMap[sceneId_intentId] == null) {
                                        LogUtils2.info(TAG, "isAllSceneIntentsDecisionSuccessLastTime sceneId_intentId:" + intent.sceneId + "_" + intent.intentId + " not found service in last decision")
                                        needDiscardDuplicatedSceneList = false
                                        break@outer
                                    }
                                }
                            }
                        }
                    }
                }

                LogUtils2.info(TAG, "NeedDiscardDuplicatedSceneList: " + needDiscardDuplicatedSceneList + " >>>>  isLastFoundAllSceneIntentsService:" + allSceneIntentsFound + "  isFullGuaranteedSceneLastTime:" + fullGuaranteeDone)
                if (needDiscardDuplicatedSceneList) {
                    isSceneDataNotChanged = false
                }
            }
        }

        // 判断本次意图是否与上次相同
        var isIntentDataNotChanged = (isSameMetisIntents(metisIntent)
                && metisIntent != null
                && (intentList?.let { !isFullDecisionedIntents(it) } ?: !isFullDecisionedIntents(
            DecisionUtils.convertDataToGarsatiaIntents(metisIntent)
        )))

        // The intent data counts as unchanged only if the text equals currentServiceId, is not
        // null, and isFullDecisionedIntents returns false for the parsed list; when parsing gave
        // null, the text is parsed again for that check. seqId below is incremented for every
        // input that gets past the switch and scope checks, including repeats that only re-notify.
        LogUtils2.info(
            TAG, "sendSceneListAndIntentList: sceneList size:"
                    + sceneList.size
                    + ", intentList size:"
                    + intentList?.size
                    + ", isSceneDataNotChanged:"
                    + isSceneDataNotChanged
                    + ",isIntentDataNotChanged: "
                    + isIntentDataNotChanged
        )
        // 有场景数据发过来.就给id+1
        seqId++

        IntentServiceIdCleaner.clearServiceIds(intentList, sceneList)

        // Both inputs repeat, so there is no decision, only re-notify checks. isIntentNeedReNotify
        // and isSceneNeedReNotify may themselves start a re-decision or a full guarantee, and then
        // return false.
        if (isSceneDataNotChanged && isIntentDataNotChanged
        ) {
            val intentList1 = intentList ?: ArrayList<GarsatiaIntent>()
            val isIntentNotified = isIntentNeedReNotify(intentList1)
            val isSceneNotified = isSceneNeedReNotify(sceneList)
            LogUtils2.info(
                TAG,
                "sendSceneListAndIntentList: isIntentNeedReNotify" + isIntentNotified + ", isSceneNeedReNotify:" + isSceneNotified
            )
            // 分别识别意图和场景是否需要重通知
            val notifyFrom = DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION
            if (isIntentNotified) { // 识别是否必须要通知
                DecisionStoreHelper.notifyIntentResult(notifyFrom)
            } else {
                LogUtils2.info(TAG, "sendSceneListAndIntentList decision result has not changed")
            }
            if (isSceneNotified) { // 识别是否必须要通知
                DecisionStoreHelper.notifySceneResult(notifyFrom)
            } else {
                LogUtils2.info(TAG, "sendSceneListAndIntentList scene decision result has not changed")
            }
            return
        }

        // Stored only for inputs that go on to a decision, so the next repeat is compared with the
        // last decided input.
        lastSceneId = garsatiaSceneList
        currentServiceId = metisIntent
        lastCheckTime = System.currentTimeMillis()

        // 意图的 sceneId 统一置为 999999999
        val intentList2: List<GarsatiaIntent> = intentList ?: ArrayList<GarsatiaIntent>()
        for (intent in intentList2) {
            intent.sceneId = 999999999L
        }
        // The intents are appended as one more DiscoverResult2 after the scenes, so
        // sendSceneListInternal handles scenes and plain intents in one pass.
        val sceneList_new: MutableList<DiscoverResult2> = ArrayList<DiscoverResult2>(sceneList)
        sceneList_new.add(DiscoverResult2(intentList2)) // 将意图转为场景统一决策

        LogUtils2.info(TAG, "sendSceneListAndIntentList: all pre-process has been completed, start to SD ")
        sendSceneListInternal(sceneList_new)
    }

    // 下发场景列表：校验过期意图、发现服务、决策并担保，最后更新场景和原始意图的决策结果。
    suspend fun sendSceneListInternal(sceneList: List<DiscoverResult2>) {
        // Scene entries with a valid sceneId and the entry without one (the plain intents) share
        // the pipeline up to the reduction, then split. Scene results are published through
        // updateSceneIntentDecisionResult unless isSceneDataChanged is set. Plain-intent results
        // go through updateIntentDecisionResult unless a guarantee already covered them. Every
        // exit resets isSceneDataChanged, intentGuaranteeChecked and fullGuaranteeDone, so those
        // flags carry information only within one pass.
        val currentSeqId = seqId
        LogUtils.info(TAG, "sendSceneListInternal: seqId: $currentSeqId, list.size: ${sceneList.size}")
        ListLogger.logList(TAG, "sendSceneListInternal", "sceneList", sceneList)

        val notFoundIntentIdMap = LinkedHashMap<String, Int>()
        val subdomainOffList = SubdomainSwitchHelper.getSubdomainOffList()
        val sceneIntentDiscoverResultList: List<IntentDiscoverResult<GarsatiaIntent>> // 匹配上服务以后的scene意图列表。
        // No intents anywhere: the intent side is guaranteed unless the caller already did that,
        // and the scene side is always guaranteed.
        if (sceneList.isEmpty() || !hasDiscoveredServices(sceneList)) {
            LogUtils.warn(
                TAG,
                "sendSceneListInternal: allSceneList is empty or all scenes do not include intent, seqId:$currentSeqId, doFullGuaranteed"
            )
            if (!fullGuaranteeDone) doFullGuaranteed()
            doFullSceneGuaranteed()
            intentGuaranteeChecked = false
            isSceneDataChanged = false
            fullGuaranteeDone = false
            return
        }
        // Expired intents are collected from every entry; if there is even one, it is sent to
        // RemoveIntentUtil and the pass stops without publishing anything.
        val expiredIntentList: List<GarsatiaIntent> = ArrayList<GarsatiaIntent>().apply {
            sceneList.forEach { discoverResult: DiscoverResult2 ->
                addAll(DecisionUtils.getExpiredIntents(discoverResult.intents))
            }
        }
        if (expiredIntentList.isNotEmpty()) {
            LogUtils.info(TAG, "checkAllSceneIntentExpire: seqId:$seqId contains expiredIntents")
            ListLogger.logList(TAG, "checkAllSceneIntentExpire", "expiredIntents", expiredIntentList)
            RemoveIntentUtil.sendRemoveIntentsToMetis(1, expiredIntentList)
            LogUtils.info(TAG, "sendSceneListInternal:  sceneList or intentList include expired intent")
            //清除脏标记后直接退出sendSceneListInternal。
            isSceneDataChanged = false
            intentGuaranteeChecked = false
            fullGuaranteeDone = false
            return
        }

        // May guarantee the scene side, setting isSceneDataChanged, or the intent side, setting
        // intentGuaranteeChecked, before discovery runs; those flags then shape the steps below.
        checkAllScenesNeedBeGuaranteed(sceneList)
        sceneIntentDiscoverResultList = intentManager.handleSceneIntentList(sceneList)
            .also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentDiscoverResultList", it) }
        // Nothing was discovered: only the intent guarantee runs here, and control then reaches
        // doFullSceneGuaranteed after this if-else.
        if (sceneIntentDiscoverResultList.isEmpty()) {
            LogUtils.warn(
                TAG,
                "sceneIntentDiscoverResultList size 0,sendSceneListInternal: the discover result of intent and scene are null"
            )
            if (!fullGuaranteeDone) doFullGuaranteed()
        } else {
            // Guarantees a side whose discovery came back empty even though it had intents, and
            // records error codes in notFoundIntentIdMap.
            checkEmptyDiscoverResult(sceneList, sceneIntentDiscoverResultList, notFoundIntentIdMap)

            // Found keys are the intentId alone for plain intents and sceneId_intentId for scene
            // intents, matching how the loop below checks each side.
            val foundIntentSet =
                sceneIntentDiscoverResultList.map { it.intent.intentId.toString() }.toSet()
            val foundSceneIntentSet = sceneIntentDiscoverResultList.map {
                val intent = it.intent
                "${intent.sceneId}_${intent.intentId}"
            }.toSet()

            // 使用Map预构建服务列表缓存，避免重复筛选
            val intentServiceCache = sceneIntentDiscoverResultList.associate { result ->
                val intent = result.intent
                // Used only for debug logging; with duplicate keys, the last result wins.
                val key = "${intent.sceneId}_${intent.intentId}_${intent.serviceId}"
                key to result.serviceList
            }

            // 一次遍历收集所有数据
            val allSceneListIntentList = ArrayList<GarsatiaIntent>()
            val notFoundIntentSet = LinkedHashSet<String>()
            val notFoundSceneIntentSet = LinkedHashSet<String>()
            // The entry's own sceneId decides which key is checked, and the intent's sceneId goes
            // into the key. Example: an undiscovered intent with sceneId 5 and intentId 9, inside
            // an entry with a valid sceneId, adds sceneId_intentId:5_9 with code 2.
            sceneList.forEach { scene: DiscoverResult2 ->
                scene.intents.forEach { intent: GarsatiaIntent ->
                    allSceneListIntentList.add(intent)
                    if (SdkUtils.isValidValue(scene.sceneId)) {
                        val sceneIntentKey = "${intent.sceneId}_${intent.intentId}"
                        if (!foundSceneIntentSet.contains(sceneIntentKey)) {
                            notFoundSceneIntentSet.add(sceneIntentKey)
                        }
                    } else {
                        val intentId = intent.intentId.toString()
                        if (!foundIntentSet.contains(intentId)) {
                            notFoundIntentSet.add(intentId)
                        }
                    }
                    if (LogConfig.isDebug) {
                        val serviceList = intentServiceCache["${intent.sceneId}_${intent.intentId}_${intent.serviceId}"]
                        LogUtils.debug(TAG, SceneIntentSupplier(scene, intent, serviceList.orEmpty()))
                    }
                }
            }

            notFoundIntentSet.forEach { notFoundIntentIdMap["intentId:$it"] = 2 }
            notFoundSceneIntentSet.forEach { notFoundIntentIdMap["sceneId_intentId:$it"] = 2 }
            ListLogger.logList(
                TAG,
                "sendSceneListInternal",
                "notFoundServiceIntents",
                notFoundIntentSet.toList()
            )

            // 只在未执行全量担保时更新
            if (!fullGuaranteeDone) {
                allIntentsFoundService = notFoundIntentSet.isEmpty()
            }
            allSceneIntentsFound = notFoundSceneIntentSet.isEmpty()

            LogUtils.debug(TAG, DecisionSupplier(this, 5))
            LogUtils.debug(TAG, EventSupplier(this, 7))

            // Same split as the intent-only pass: cached decisions are reused, the rest goes
            // through direct matching and the single-service filter, and whatever is still
            // undecided goes to the synthetic decision.
            val sceneIntentsWithDecisionResult = sceneIntentDiscoverResultList.filter {
                it.decisionResult != null
            }.also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentsWithDecisionResult", it) }
            val sceneIntentListWithoutDecisionResultCache = sceneIntentDiscoverResultList
                .minus(sceneIntentsWithDecisionResult.toSet())
            ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentListWithoutDecisionResultCache", sceneIntentListWithoutDecisionResultCache)
            val verifiedResult = matchServicesToIntents(sceneIntentListWithoutDecisionResultCache)
            ListLogger.logList(TAG, "sendSceneListInternal", "verifiedResult", verifiedResult)

            val noNeedDecisionSceneIntentList = filterNoNeedDecisionIntents(
                sceneIntentListWithoutDecisionResultCache,
                emptyList()
            ).also { ListLogger.logList(TAG, "sendSceneListInternal", "noNeedDecisionSceneIntentList", it) }

            val preResult: ArrayList<PreDecisionResult<GarsatiaIntent>> = arrayListOf()
            if (sceneIntentsWithDecisionResult.isNotEmpty())
                preResult.addAll(toPreDecisionResults(ArrayList(sceneIntentsWithDecisionResult)))
            preResult.addAll(
                buildPreDecisionList(ArrayList(noNeedDecisionSceneIntentList + verifiedResult))
            )
            ListLogger.logList(TAG, "sendSceneListInternal", "preResult", preResult)

            //剔除掉已决策意图
            val needDecisionIntentsList =
                filterVerifiedIntents(sceneIntentDiscoverResultList, preResult.map { it.intent }.toList()).also { ListLogger.logList(TAG, "sendSceneListInternal", "needDecisionIntentsList", it) }
            val syncResult = buildBriefDecisionList(needDecisionIntentsList).also { ListLogger.logList(TAG, "sendSceneListInternal", "syncDecisionPreDecisionResult", it) }
            // Synthetic results come first, so on a duplicate sceneId_serviceId key below they are
            // kept over pre-decided ones.
            val allResult = syncResult + preResult

            // 原始意图与决策结果按intentId、sceneId、serviceInstanceId配对，并按sceneId_serviceId去重。
            val filteredResult = ArrayList<PreDecisionResult<GarsatiaIntent>>()
            val seen = LinkedHashSet<String>()
            // Iterating the original intents keeps their order and drops results that match no
            // input intent. seen spans all intents, so a serviceId already used in the same scene
            // is dropped unless the result's intent supports multiple instances and has a
            // non-empty serviceInstanceId. Example: two intents of scene 3 that both resolve to
            // service s keep only the first, under key 3_s.
            for (intent in allSceneListIntentList) {
                val matchedResults = allResult.filter {
                    it.intent.intentId == intent.intentId &&
                            it.intent.sceneId == intent.sceneId &&
                            it.intent.serviceInstanceId == intent.serviceInstanceId
                }
                // 重复就剔除
                for (r in matchedResults.toList()) {
                    // 获取key
                    val sceneIdServiceIdKey = "${intent.sceneId}_${r.serviceInfo.serviceId}"
                    if (seen.contains(sceneIdServiceIdKey)) {
                        //如果非多实例，且serviceInstanceId为null或空则不添加
                        val isMultiInstance = r.intent.isSupportMultiInstance
                        val serviceInstanceId = r.intent.serviceInstanceId
                        if (!isMultiInstance || serviceInstanceId.isNullOrEmpty()) {
                            LogUtils.debug("DecisionUtils") { "sendSceneListInternal limited guaranteed, discard $sceneIdServiceIdKey" }
                            continue
                        }
                    }
                    seen.add(sceneIdServiceIdKey)
                    filteredResult.add(r)
                }
            }
            LogUtils.debug("DecisionUtils", DedupSceneServicesFunction(filteredResult, 2))
            val distinctSize = filteredResult.size
            ListLogger.logList(TAG, "sendSceneListInternal", "result after duplicate removal", filteredResult)

            // 按intentId、sceneId、serviceId、serviceInstanceId分组，每组排序后只保留一个服务。
            val reduceServices: List<PreDecisionResult<GarsatiaIntent>> = filteredResult.groupBy { likeResult ->
                "${likeResult.intent.intentId}_${likeResult.intent.sceneId}" +
                        "_${likeResult.intent.serviceId}" + "_${likeResult.intent.serviceInstanceId}"
            }.flatMap {
                // Unlike the intent-only pass, which uses IntentPriorityComparator, this sorts
                // with IntentScoreComparator and keeps the first element, rebuilt on the group's
                // first intent.
                val intent = it.value.first().intent
                it.value.asSequence().map { result -> result.serviceInfo }.toList()
                    .sortedWith(IntentScoreComparator<ServiceInfo2>()).take(1)
                    .map { serviceInfo -> PreDecisionResult(intent, serviceInfo) }
            }
            LogUtils.debug("DecisionUtils", CardConfigLogFunction(reduceServices, 3))
            val deleteSize = reduceServices.size
            ListLogger.logList(TAG, "sendSceneListInternal", "result after reduceServices", reduceServices)

            //基于预定应用过滤决策结果
            @Suppress("UNCHECKED_CAST")
            val filterResult = DecisionUtils.presetServiceVerify(reduceServices) as ArrayList<PreDecisionResult<GarsatiaIntent>>
            ListLogger.logList(TAG, "sendSceneListInternal", "result after presetServiceVerify", filterResult)

            LogUtils.info(
                TAG, "sendSceneListInternal, notFound size:${notFoundIntentSet.size}" +
                        ",decisionResult size:${sceneIntentsWithDecisionResult.size},resultCache size:${sceneIntentListWithoutDecisionResultCache.size}" +
                        ",verResult size:${verifiedResult.size},noNeedList size:${noNeedDecisionSceneIntentList.size}" +
                        ",preResult size:${preResult.size},needList size:${needDecisionIntentsList.size}" +
                        ",syncResult size:${syncResult.size},allResult size:${filterResult.size}" +
                        ",distinctSize:$distinctSize,deleteSize:$deleteSize,filterSize:${filterResult.size}"
            )

            // Refreshes intentDecisionMap from the final results, including plain-intent ones, for
            // the repeat check on the next scene input.
            updateSceneIntentServiceMap(filterResult)

            // have sceneId and intentId
            val allSceneListIntentListWithSceneId = allSceneListIntentList.filter { SdkUtils.isValidValue(it.sceneId) }
            val allResultWithSceneId = filterResult.filter { SdkUtils.isValidValue(it.intent.sceneId) }
            // 场景数据未变化时为场景意图添加担保服务
            if (!isSceneDataChanged) {
                // Skipped when the scene side was already guaranteed in this pass. Otherwise scene
                // intents get their decided services, filtered by drop-repeat keys, plus bottom
                // cards, and then the version check.
                val sceneResult = addSceneGuaranteedServices(allSceneListIntentListWithSceneId, allResultWithSceneId, subdomainOffList).also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneResult after guaranteed", it) }
                // UPK校验
                val finalDecisionResult = checkSeedlingRepoVersions(sceneResult).also { ListLogger.logList(TAG, "sendSceneListInternal", "result after add guaranteed service and UPK check", it) }

                // Recovery into scene results depends on intentManager being an IntentManager with a
                // non-empty scene cache. If the cast fails or nothing was added, the finally block
                // fills the list by plain conversion, so the published list is empty only when
                // finalDecisionResult is.
                val finalSceneDecisionResult = arrayListOf<SceneResultEntity>().apply {
                    try {
                        finalDecisionResult.forEach { resultEntity ->
                            intentManager.cachedScenes?.takeIf { it.isNotEmpty() }
                                ?.let { existingList ->
                                    add(DecisionUtils.recoverOriginResultToSceneResult(existingList, resultEntity))
                                }
                        }
                    } catch (e: ClassCastException) {
                        LogUtils.error(TAG, "sendSceneListInternal: recover original result to scene result error ")
                    } finally {
                        if (isEmpty()) {
                            addAll(finalDecisionResult.map { DecisionUtils.resultToSceneResult(it) })
                        }
                    }
                }

                LogUtils.info(
                    TAG, "sceneGuaranteedSize:${sceneResult.size}" +
                            ",sceneCheckUpk size:${finalDecisionResult.size}" +
                            ",finalResult size:${finalSceneDecisionResult.size}" +
                            ",sendListInternal: seqId:$currentSeqId updateSceneIntentDecisionResult"
                )
                // Scene results are stored first. The same results, converted back to
                // ResultEntity, then go to the dynamic update, which passes on only hostless
                // results that have a new timestamp.
                ListLogger.logList(TAG, "sendSceneListInternal", "finalSceneDecisionResult", finalSceneDecisionResult)

                //更新决策结果
                DecisionResultManager.getInstance()
                    .updateSceneIntentDecisionResult(finalSceneDecisionResult)
                // SceneResultEntity -> ResultEntity
                doUmsDynamicUpdateData(
                    arrayListOf<ResultEntity>().apply {
                        addAll(finalSceneDecisionResult.map { DecisionUtils.sceneResultToResult(it) })
                    }
                )
            }

            // 不带sceneId的场景的意图列表
            val oriIntentList =
                sceneList.find { !SdkUtils.isValidValue(it.sceneId) }?.intents
                    .also { LogUtils.info(TAG, "originIntentList size:${it?.size}") }
                    .also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentList", it) }
            // 已执行全量担保、已校验意图担保或原始意图列表为空时无需继续
            if (fullGuaranteeDone || (intentGuaranteeChecked || oriIntentList.isNullOrEmpty())) {
                isSceneDataChanged = false
                intentGuaranteeChecked = false
                fullGuaranteeDone = false
                return
            }
            //intent类型 // have no sceneId
            val allResultWithOutSceneIntent = ArrayList<PreDecisionResult<GarsatiaIntent>>()
            filterResult.forEach { result ->
                if (!SdkUtils.isValidValue(result.intent.sceneId)) {
                    allResultWithOutSceneIntent.add(result)
                }
            }
            ListLogger.logList(TAG, "sendSceneListInternal", "originIntentDecisionResult", allResultWithOutSceneIntent)

            // The plain intents are those of the first entry whose sceneId is not valid. They get
            // the same guarantee as in the intent-only pass, topped up toward five cards against
            // the services already decided, then the version check.
            val originalIntentResult = addGuaranteedServices(oriIntentList, allResultWithOutSceneIntent, subdomainOffList).also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentResultAfterGuaranteed", it) }
            // UPK校验
            val finalOriginalIntentDecisionResult = checkSeedlingRepoVersions(originalIntentResult).also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentDecisionResultAfterCheckUpk", it) }
            //没有sceneId置0
            finalOriginalIntentDecisionResult.forEach { resultEntity ->
                resultEntity.sceneId = 0L
            }
            // Published with true as the second argument, whereas the intent-only pass and
            // doFullGuaranteed pass false.
            ListLogger.logList(TAG, "sendSceneListInternal", "finalOriginalIntentResult", finalOriginalIntentDecisionResult)
            //更新决策结果
            DecisionResultManager.getInstance()
                .updateIntentDecisionResult(finalOriginalIntentDecisionResult, true)
            //动态卡片刷新数据
            doUmsDynamicUpdateData(finalOriginalIntentDecisionResult)
            LogUtils.info(
                TAG, "sendSceneListInternal, originResult size:${allResultWithOutSceneIntent.size}" +
                        ", afterGuaranteed size:${originalIntentResult.size}" +
                        ", afterCheckUpk size:${finalOriginalIntentDecisionResult.size}" +
                        ", finalResult size:${finalOriginalIntentDecisionResult.size}" +
                        ", seqId:$currentSeqId updateIntentDecisionResult<------"
            )
            // 重置三个标志
            intentGuaranteeChecked = false
            isSceneDataChanged = false
            fullGuaranteeDone = false
            return
        }
        // Reached only when discovery returned nothing: the scene side is guaranteed after the
        // intent side was handled above.
        doFullSceneGuaranteed()
        intentGuaranteeChecked = false
        //清除脏标记
        isSceneDataChanged = false
        fullGuaranteeDone = false
    }

    //更新场景意图与服务的映射map
    fun updateSceneIntentServiceMap(preResult: ArrayList<PreDecisionResult<GarsatiaIntent>>) {
        // Cleared first, so the map holds only the latest pass. Example: sceneId 3, intentId 9 and
        // service s give 3_9 → 3_s; when two results share a key, the last one wins.
        intentDecisionMap.clear()
        preResult.forEach {
            intentDecisionMap["${it.intent.sceneId}_${it.intent.intentId}"] =
                "${it.intent.sceneId}_${it.serviceInfo.serviceId}"
        }
        LogUtils2.info(TAG, "updateSceneIntentServiceMap intentServiceMap:$intentDecisionMap")
    }

    /**
     * Returns the decided results for the given intents, followed by bottom cards. For each
     * intent, the first pre-result with the same action, policyName, updateTime and
     * serviceInstanceId is converted, unless its action is unknown_action or its policyName
     * unknown_policy. The bottom-card count depends on how many intents have no pre-result and how
     * many services are already decided. doFullGuaranteed passes two empty lists, which asks for
     * five cards.
     */
    suspend fun addGuaranteedServices(
        intentList: List<GarsatiaIntent>,
        preResult: List<PreDecisionResult<GarsatiaIntent>>,
        policyKeys: List<String>
    ): List<ResultEntity> {
        var resultList = ArrayList<ResultEntity>()
        val iterator = intentList.toMutableList().iterator()
        iterator.forEach { guaranteedIntent ->
            preResult.find {
                it.intent.action != "unknown_action" && it.intent.policyName != "unknown_policy" && it.intent.action == guaranteedIntent.action && it.intent.policyName == guaranteedIntent.policyName && it.intent.updateTime == guaranteedIntent.updateTime && it.intent.serviceInstanceId == guaranteedIntent.serviceInstanceId
            }?.let {
                resultList.add(DecisionUtils.convertToResult(it))
            }
        }

        val intentIdList = preResult.map { it.intent.intentId }.toList()
        val guaranteedIntentList =
            intentList.filterNot { intentIdList.contains(it.intentId) }.toList()
        LogUtils2.debugLazy(
            TAG
        ) { "guaranteedIntentList: $guaranteedIntentList" }

        // 保底服务列表
        val intentServiceList = preResult.map { it.serviceInfo }.toList()
        // Any decided service means this pass was not a full guarantee, so fullGuaranteed is
        // cleared.
        if (intentServiceList.isNotEmpty()) {
            fullGuaranteed = false
        }

        // Tops up to GUARANTEED_CARD_NUM when the total is below it; otherwise it asks for one
        // card per unresolved intent. Example: 1 unresolved and 2 decided make 3, below 5, so 5 -
        // 2 = 3 cards are asked for. 4 unresolved and 3 decided make 7, so 4 are asked for.
        val needNum =
            if (guaranteedIntentList.size + intentServiceList.size < GUARANTEED_CARD_NUM) {
                GUARANTEED_CARD_NUM - intentServiceList.size
            } else guaranteedIntentList.size
        val pocketBottomCards = BottomCardManager.getPocketBottomCards(intentServiceList, needNum, policyKeys)
        LogUtils2.debugLazy(TAG) { "pocketBottomCards: $pocketBottomCards" }
        pocketBottomCards.forEach {
            resultList.add(DecisionUtils.convertServiceInfoToResult(it))
        }
        return resultList
    }

    /**
     * Returns the decided results for the given scene intents, minus sceneId 240000000L results
     * that clash with drop-repeat keys. It then appends bottom cards requested with a count of 0
     * and filtered by the same keys. doFullSceneGuaranteed passes empty lists, so its output is
     * only the filtered bottom cards.
     */
    suspend fun addSceneGuaranteedServices(
        intentList: List<GarsatiaIntent>,
        preResult: List<PreDecisionResult<GarsatiaIntent>>,
        policyKeys: List<String>
    ): List<ResultEntity> {
        var resultList = ArrayList<ResultEntity>()

        // 240000000L 为内部虚拟场景的sceneId
        val dropList = preResult.filter {
            // Keys come from scene intents outside sceneId 240000000L that have a non-empty
            // dropRepeatKey and dropRepeatMode 0. Example: such an intent with key k removes any
            // 240000000L result whose action or dropRepeatKey is k, and any bottom card whose
            // dropRepeatKey or action is k.
            it.intent.isSceneIntent && it.intent.sceneId != 240000000L && it.intent.dropRepeatKey?.isNotEmpty() == true && it.intent.dropRepeatMode == 0
        }
        val dropRepeatKeys = dropList.mapNotNull {
            LogUtils2.debugLazy(TAG) {
                "dropRepeatKeys: 服务聚合器最后的结果:$it"
            }
            it.intent.dropRepeatKey
        }
        LogUtils2.info(TAG, "dropRepeatKeys: $dropRepeatKeys")
        val iterator = intentList.toMutableList().iterator()
        while (iterator.hasNext()) {
            val guaranteedIntent = iterator.next()
            // Unlike addGuaranteedServices, every matching pre-result is kept, not only the first,
            // and the sceneId must match too.
            preResult.filter {
                it.intent.action != "unknown_action" && it.intent.sceneId == guaranteedIntent.sceneId && it.intent.policyName != "unknown_policy" && it.intent.action == guaranteedIntent.action && it.intent.policyName == guaranteedIntent.policyName && it.intent.updateTime == guaranteedIntent.updateTime && it.intent.serviceInstanceId == guaranteedIntent.serviceInstanceId
            }.forEach {
                if (it.intent.sceneId == 240000000L && (dropRepeatKeys.contains(
                        it.intent.action
                    ) || dropRepeatKeys.contains(it.intent.dropRepeatKey))
                ) {
                    LogUtils2.debug(TAG, "guaranteedIntent: ${guaranteedIntent.action}"+"  filter by RepeatKeys")
                } else {
                    resultList.add(DecisionUtils.convertToResult(it))
                }
            }
        }

        ListLogger.logList(TAG, "addSceneGuaranteedServices", "resultList", resultList)
        val intentServiceList = preResult.map { it.serviceInfo }
        // Any found service clears fullGuaranteeDone. An empty preResult leaves the flag as it
        // was.
        if (intentServiceList.isNotEmpty()) {
            fullGuaranteeDone = false
        }

        // The services already decided for sceneId 240000000L are passed to the bottom-card
        // lookup.
        val existedList = preResult.filter { it.intent.sceneId == 240000000L }

        val existedGuaranteedServiceList =
            existedList.map { it.serviceInfo }
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "existedGuaranteedServiceList", existedGuaranteedServiceList)
        // 保底服务列表
        val guaranteedServices =
            BottomCardManager.getPocketBottomCards(existedGuaranteedServiceList, 0, policyKeys)
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "guaranteedServices", guaranteedServices)
        // 按service维度去重
        val guaranteedCards = guaranteedServices.filter {
            !dropRepeatKeys.contains(it.dropRepeatKey) && !dropRepeatKeys.contains(it.action)
        }

        LogUtils2.info(
            TAG,
            "call addSceneGuaranteedServices,resultList size:${resultList.size}" +
                    "existedList size:${existedList.size}," +
                    "guaranteedServices size:${guaranteedServices.size}," +
                    "repeatedServices size:${guaranteedCards.size}"
        )
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "repeatedGuaranteedServices", guaranteedCards)

        guaranteedCards.forEach {
            resultList.add(DecisionUtils.convertServiceInfoToResult(it))
        }
        return resultList
    }

    /**
     * Runs before discovery in sendSceneListInternal. When no entry with a valid sceneId carries
     * an intent, the scene side is guaranteed and isSceneDataChanged is set. Unless the caller
     * already did a full guarantee, a missing or empty plain-intent entry triggers
     * doFullGuaranteed and sets intentGuaranteeChecked. Both flags keep the later steps of the
     * pass from guaranteeing or publishing that side again.
     */
    suspend fun checkAllScenesNeedBeGuaranteed(sceneListFormCloud: List<DiscoverResult2>?) {
        //收到一条场景：sceneId有效（有场景）但数据为空
        val sceneListFormMetis: List<DiscoverResult2>? = sceneListFormCloud?.filter {
            SdkUtils.isValidValue(it.sceneId)
        }

        if(sceneListFormMetis.isNullOrEmpty() || !hasDiscoveredServices(sceneListFormMetis)){
            LogUtils2.warn(TAG,"checkAllScenesNeedBeGuaranteed: sceneListFormMetis is null or not contain any intent guaranteed for scene")
            doFullSceneGuaranteed()
            isSceneDataChanged = true
        }

        //收到一条场景:sceneId无效(无场景)
        if(!fullGuaranteeDone){
            val internalVirtualScene: DiscoverResult2? = sceneListFormCloud?.firstOrNull{
                !SdkUtils.isValidValue(it.sceneId)
            }
            if(internalVirtualScene == null || internalVirtualScene.intents.isEmpty()){
                LogUtils2.warn(TAG,"checkAllScenesNeedBeGuaranteed: internalVirtualScene is null or not contain any intent guaranteed for intent")
                doFullGuaranteed()
                intentGuaranteeChecked = true
            }
        }
    }
    /**
     * Runs after discovery. The intent side is guaranteed when the plain-intent entry had intents
     * but none of them was discovered, unless a guarantee already happened; each of those intents
     * gets error code 2 in resultIdMap. The scene side is guaranteed when no valid-sceneId entry
     * carries intents and no scene intent was discovered, unless isSceneDataChanged is already
     * set.
     */
    suspend fun checkEmptyDiscoverResult(discoverResults: List<DiscoverResult2>?, intentResults: List<IntentDiscoverResult<GarsatiaIntent>>?, resultIdMap: MutableMap<String, Int>) {
        if (!fullGuaranteeDone && !intentGuaranteeChecked) {
            val intentResult = intentResults?.filter { !SdkUtils.isValidValue(it.intent.sceneId) }
            val discoverBean = discoverResults?.firstOrNull { !SdkUtils.isValidValue(it.sceneId) }
            // isEmpty() != false is true for both null and empty.
            if (discoverBean != null && discoverBean.intents.isNotEmpty() && (intentResult?.isEmpty() != false)) {
                LogUtils2.d(TAG, "checkEmptyDiscoverResult: discoverResult of intentList is null, do guaranteed")
                addGuaranteedServices(resultIdMap, discoverBean.intents)
                intentGuaranteeChecked = true
            }
        }
        if (!isSceneDataChanged) {
            val sceneResult = intentResults?.filter { SdkUtils.isValidValue(it.intent.sceneId) }
            val discoverBean = discoverResults?.filter { SdkUtils.isValidValue(it.sceneId) }
            if (discoverBean != null && !hasDiscoveredServices(discoverBean) && (sceneResult?.isEmpty() != false)) {
                LogUtils2.d(TAG, "checkEmptyDiscoverResult: discoverResult of sceneList is null, do guaranteed")
                doFullSceneGuaranteed()
                isSceneDataChanged = true
            }
        }
    }

    /**
     * Decides by the age of the last published intent result. Under 5 minutes nothing happens.
     * From 5 minutes up to 1 hour the caller re-notifies. When it is older, the results are
     * rebuilt, by full guarantee for an empty list or by a new intent pass otherwise, and false is
     * returned because the rebuild publishes itself. Example: 10 minutes gives 600000 ms, so the
     * result is true.
     */
    suspend fun checkoutIntentResultTimeout(intentItems: List<GarsatiaIntent>): Boolean {
        val timeExtra = System.currentTimeMillis() - DecisionStoreHelper.intentResultUpdateTime
        // less than 5 minutes since the last update
        if (timeExtra < 300000L) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: The timeout time is less than the minimum value, not re-notify ")
            return false
        }
        // up to 1 hour since the last update
        if (timeExtra <= 3600000L) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: Need to re-notify")
            return true
        }
        if (intentItems.isEmpty()) {
            LogUtils2.i(TAG, "checkoutIntentResultTimeout: guaranteed, not re-notify")
            doFullGuaranteed()
            return false
        }
        LogUtils2.i(TAG, "checkoutIntentResultTimeout: re-decision, not re-notify")
        sendIntentList(intentItems)
        return false
    }

    /**
     * Same thresholds as checkoutIntentResultTimeout. For a re-decision, fullGuaranteeDone is set
     * first, so that sendSceneListInternal skips the intent guarantee and the plain-intent path
     * for that pass; the pass clears it again.
     */
    suspend fun checkoutSceneResultTimeout(sceneResultList: List<DiscoverResult2>): Boolean {
        val timeExtra = System.currentTimeMillis() - DecisionStoreHelper.sceneResultUpdateTime
        // less than 5 minutes since the last update
        if (timeExtra < 300000L) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: The timeout time is less than the minimum value, not re-notify ")
            return false
        }
        // up to 1 hour since the last update
        if (timeExtra <= 3600000L) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: Need to re-notify")
            return true
        }
        if (sceneResultList.isEmpty()) {
            LogUtils2.i(TAG, "checkoutSceneResultTimeout: guaranteed, not re-notify")
            doFullSceneGuaranteed()
            return false
        }
        LogUtils2.dLazy(TAG) { "checkoutSceneResultTimeout: re-decision, not re-notify" }
        fullGuaranteeDone = true
        sendSceneListInternal(sceneResultList)
        return false
    }

    /**
     * Publishes bottom cards as the whole intent result and marks fullGuaranteed. Nothing happens
     * unless MetisUtil.isDecoupleMetis is true. Passing empty intent and result lists makes the
     * card count GUARANTEED_CARD_NUM; switched-off subdomains are passed along.
     */
    suspend fun doFullGuaranteed() {
        LogUtils2.d(TAG, "doFullGuaranteed ...")

        if (!MetisUtil.isDecoupleMetis(AppContextHolder.getContext())) {
            LogUtils2.w(TAG, "doFullGuaranteed but isDecoupleMetis false return")
            return
        }

        val resultList: List<ResultEntity> =
            addGuaranteedServices(emptyList(), emptyList(), SubdomainSwitchHelper.getSubdomainOffList())
        DecisionResultManager.getInstance().updateIntentDecisionResult(resultList, false)
        LogUtils2.i(
            TAG,
            "doFullGuaranteed seqId:" + seqId + " services:" + resultList.map { it.serviceId } + " updateIntentDecisionResult <------"
        )
        fullGuaranteed = true
    }

    /**
     * Marks every given intent with error code 2 in resultIdMap, then runs doFullGuaranteed, which
     * does not look at the intents themselves.
     */
    suspend fun addGuaranteedServices(resultIdMap: MutableMap<String, Int>, intentItems: List<GarsatiaIntent>) {
        LogUtils2.w(TAG, "find Services action:[${intentItems.map { it.action }}] is empty addGuaranteedServices")
        for (intentBean in intentItems) {
            resultIdMap["intentId:" + intentBean.intentId] = 2
        }
        doFullGuaranteed()
    }

    /**
     * Pushes results to the dynamic-update listeners only when the list is non-empty, the data
     * version changed, hostless service ids exist, and some hostless result has a new timestamp.
     */
    fun doUmsDynamicUpdateData(resultList: List<ResultEntity>) {
        if (resultList.isEmpty()) return
        if (!DataVersionChecker.checkDataVersion(AppContextHolder.getApplication())) return
        val needUpdateDataResultList = filterNoHostService(resultList)
        ServiceListLogger.logServiceList(
            "[doUmsDynamicUpdateData] needUpdateDataResultList ",
            needUpdateDataResultList,
            "ServiceDecisionManager"
        )
        if (needUpdateDataResultList.isNullOrEmpty()) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "[doUmsDynamicUpdateData] needUpdateDataResultList is null or empty"
            )
            return
        }
        dispatchDynamicUpdate(needUpdateDataResultList)
    }

    // 过滤出无宿主服务中时间戳与上次动态更新不同的结果
    fun filterNoHostService(allResult: List<ResultEntity>): ArrayList<ResultEntity>? {
        LogUtils2.logLazy("HostLessCardConfigUpdater") { "filterNoHostService" }
        val serviceIds = HostLessCardConfigUpdater.serviceIds
        LogUtils2.log(
            "ServiceDecisionManager",
            "[filterNoHostService] hostLessServiceIds: " + serviceIds + ",  lastDynamicUpdateServiceMap: " + intentTimestamps
        )

        // Returns null, not an empty list, when no hostless ids are configured; both callers here
        // check with isNullOrEmpty and treat the two cases alike.
        if (serviceIds.isNullOrEmpty()) {
            return null
        }
        val filteredList = ArrayList<ResultEntity>()
        allResult.forEach {
            LogUtils2.logLazy("ServiceDecisionManager", NoHostServiceLogSupplier(1, it, this))
            // Results with forceRebuildSeedling set are not pushed. Example: key s_1 is cached at
            // 100; a result with timestamp 100 is skipped, while one with 120, or one with no
            // cache entry, is pushed.
            if (serviceIds.contains(it.serviceId) && it.forceRebuildSeedling == 0) {
                val newTimestamp = it.timestamp
                val lastUpdateTimestamp = intentTimestamps[it.serviceId + "_" + it.serviceInstanceId]
                if (lastUpdateTimestamp == null || newTimestamp != lastUpdateTimestamp) {
                    filteredList.add(it)
                }
            }
        }
        return filteredList
    }

    /**
     * Non-empty input: when every intent's action is among the stored results, the answer comes
     * from checkoutIntentResultTimeout; otherwise a new intent pass runs and false is returned.
     * Empty input: the stored results are compared with the current bottom cards below.
     */
    suspend fun isIntentNeedReNotify(onEventParamFromMetis: List<GarsatiaIntent>): Boolean {
        val databaseGuaranteeIntents = DecisionUtils.getAllResults()
        if (onEventParamFromMetis.isNotEmpty()) {
            val allRepeatedIntentNotDecision =
                onEventParamFromMetis.all { newIntent -> databaseGuaranteeIntents.any { it.action == newIntent.action } }
            if (allRepeatedIntentNotDecision) {
                return checkoutIntentResultTimeout(onEventParamFromMetis)
            }
            LogUtils2.log("ServiceDecisionManager", "isIntentNeedReNotify: re-decision, not re-notify")
            sendIntentList(onEventParamFromMetis)
            return false
        }
        val guaranteedServices = BottomCardManager.getPocketBottomCards(null, 0, null)
        ShelfUtil.logFormatted(
            "isIntentNeedReNotify: guaranteedServices size: ",
            guaranteedServices.size,
            "ServiceDecisionManager"
        )
        ListLogger.logList("ServiceDecisionManager", "isIntentNeedReNotify", "guaranteedServices", guaranteedServices)
        // The stored results must match the current bottom cards in size and services, otherwise
        // control goes to the full guarantee path.
        if (databaseGuaranteeIntents.size == guaranteedServices.size && databaseGuaranteeIntents.all { dbIntent -> guaranteedServices.any { it.serviceId == dbIntent.serviceId } }) {
            return checkoutIntentResultTimeout(onEventParamFromMetis)
        } else {
            doFullGuaranteed()
            return false
        }
    }

    // 判断意图是否在上次决策中都已找到服务
    fun isFullDecisionedIntents(intentList: List<GarsatiaIntent>?): Boolean {
        // True only when all of these hold: the last pass found services for every intent, was not
        // a full guarantee, and started less than 5000 ms ago; the list is non-empty; and every
        // intentId has an entry in intentServiceMap. Example: the last pass ran 3 s ago and mapped
        // 7 and 9; a list of 7 and 9 gives true, but adding 11 gives false.
        var result = false
        if (allIntentsFoundService && !fullGuaranteed
            && System.currentTimeMillis() - lastDecisionTime < 5000
            && intentList != null && intentList.isNotEmpty()
        ) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "isFullDecisionedIntents intentServiceMap:" + intentServiceMap
            )
            val find = intentList.find {
                intentServiceMap[it.intentId] == null
            }
            if (find != null) {
                LogUtils2.log(
                    "ServiceDecisionManager",
                    "isFullDecisionedIntents intent:" + find.intentId + " not found service in last decision"
                )
            }
            result = find == null
        }
        LogUtils2.log(
            "ServiceDecisionManager",
            "isNeedDiscardDuplicatedIntentList: " + result + " >>>>" + "  allIntentsFoundService:" + allIntentsFoundService + "  isFullGuaranteed:" + fullGuaranteed
        )
        return result
    }

    /**
     * Compares the given intent text with currentServiceId; null or empty on either side gives
     * false, so the first input after a clear is not a repeat.
     */
    fun isSameMetisIntents(action: String?): Boolean {
        val result =
            !currentServiceId.isNullOrEmpty() && !action.isNullOrEmpty() && action == currentServiceId
        LogUtils2.log("ServiceDecisionManager", "isSameMetisIntents: $result")
        return result
    }

    // 判断是否需要重新通知场景服务
    suspend fun isSceneNeedReNotify(sceneData: List<DiscoverResult2>): Boolean {
        // Stored scene results are converted to ResultEntity for comparison. With scene intents
        // present: if every intent's sceneId and action pair is stored, the answer comes from
        // checkoutSceneResultTimeout; otherwise the scenes are decided again with
        // fullGuaranteeDone set. Without scene intents: the stored sceneId 240000000L results must
        // match the current bottom cards by count, serviceId and action, or else the scene
        // guarantee is redone.
        var isIntentNeedMatch = false
        val databaseGuaranteeScene: ArrayList<ResultEntity> = ArrayList();
        DecisionUtils.getAllSceneResults().forEach {
            databaseGuaranteeScene.add(DecisionUtils.sceneResultToResult(it))
        }
        // Only a non-empty list in which some scene carries an intent takes the scene-matching
        // branch.
        if (sceneData.isNotEmpty() && hasDiscoveredServices(sceneData)) {
            val sceneDataActionList: ArrayList<GarsatiaIntent> = arrayListOf()
            sceneData.forEach {
                sceneDataActionList.addAll(it.intents)
            }
            // The action list is never empty here, since some scene carries an intent.
            isIntentNeedMatch = sceneDataActionList.all { scene ->
                databaseGuaranteeScene.any {
                    scene.sceneId == it.sceneId && scene.action == it.action
                }
            }
            if (isIntentNeedMatch) {
                return checkoutSceneResultTimeout(sceneData)
            } else {
                LogUtils2.log("ServiceDecisionManager", "isSceneNeedReNotify: re-decision, not re-notify")
                fullGuaranteeDone = true
                sendSceneListInternal(sceneData)
                return false
            }
        } else {
            val guaranteedServices = BottomCardManager.getPocketBottomCards(null, 0, null)
            ShelfUtil.logFormatted(
                "isSceneNeedReNotify: guaranteedServices size: ",
                guaranteedServices.size,
                "ServiceDecisionManager"
            )
            ListLogger.logList("ServiceDecisionManager", "isSceneNeedReNotify", "guaranteedServices", guaranteedServices)
            val guaranteedScense: ArrayList<ResultEntity> = ArrayList();
            guaranteedServices.forEach {
                guaranteedScense.add(DecisionUtils.convertServiceInfoToResult(it))
            }
            val guaranteeScene = databaseGuaranteeScene.filter { it.sceneId == 240000000L }
            isIntentNeedMatch =
                guaranteeScene.size == guaranteedScense.size && guaranteeScene.all { dbIntent ->
                    guaranteedScense.any {
                        dbIntent.serviceId == it.serviceId && dbIntent.action == it.action
                    }
                }
            if (isIntentNeedMatch) {
                return checkoutSceneResultTimeout(sceneData)
            } else {
                doFullSceneGuaranteed()
                return false
            }
        }
    }

    // 全量场景兜底
    suspend fun doFullSceneGuaranteed() {
        // Every bottom card becomes a scene result under sceneId 240000000L, with score 0, status
        // 0, focus 0, sleeve type 2 and serviceLevel default. An empty card list returns before
        // publishing and leaves initialized unchanged.
        LogUtils2.log("ServiceDecisionManager", "doFullSceneGuaranteed")
        val onDomainOffServices = SubdomainSwitchHelper.getSubdomainOffList()
        val guaranteedServices =
            addSceneGuaranteedServices(emptyList(), emptyList(), onDomainOffServices)
        val guaranteedSceneList =
            ArrayList<SceneResultEntity>()
        guaranteedServices.forEach {
            val sceneResultEntity = DecisionUtils.resultToSceneResult(it)
            sceneResultEntity.sceneId = 240000000L
            sceneResultEntity.sceneShouldFocus = 0
            sceneResultEntity.sceneCardSleeveType = 2
            sceneResultEntity.sceneCreateTime = System.currentTimeMillis()
            sceneResultEntity.sceneCreateTime = System.currentTimeMillis()
            sceneResultEntity.sceneScore = 0.0f
            sceneResultEntity.sceneShouldFocus = 0
            sceneResultEntity.sceneStatus = 0
            sceneResultEntity.serviceLevel = "default"
            guaranteedSceneList.add(sceneResultEntity)
        }
        ListLogger.logList(
            "ServiceDecisionManager",
            "doFullSceneGuaranteed",
            "guaranteedSceneResultList",
            guaranteedSceneList
        )
        if (guaranteedSceneList.isEmpty()) return
        DecisionResultManager.getInstance().updateSceneIntentDecisionResult(guaranteedSceneList)
        val currentSeqId = seqId
        val serviceIds: ArrayList<String?> = arrayListOf()
        guaranteedSceneList.forEach {
            serviceIds.add(it.serviceId)
        }
        LogUtils2.log("ServiceDecisionManager", "doFullSceneGuaranteed: seqId:" + currentSeqId + ", services:" + serviceIds)
        initialized = true
    }

    /**
     * After this call, the next scene input and the next intent text both count as changed.
     */
    fun clearCurrentIds() {
        LogUtils2.debug(TAG) { "clearing currentServiceId and lastSceneId ..." }
        currentServiceId = null
        lastSceneId = null
    }

    /**
     * Feature listeners run before the timestamps are cached, so filterNoHostService skips these
     * results only from the next call on. Keys are serviceId_serviceInstanceId, and a later result
     * with the same key overwrites the earlier one.
     */
    fun doUpdateDataCallBack(resultList: ArrayList<ResultEntity>) {
        ServiceListLogger.logServiceList("doUpdateDataCallBack resultList: ", resultList, TAG)
        updateCallbacks.value.forEach {
            it.doUpdate(resultList)
        }

        // 更缓存数据
        val lastDynamicUpdateData = resultList.map { "${it.serviceId}_${it.serviceInstanceId}" to it.timestamp }
        intentTimestamps.putAll(lastDynamicUpdateData)
        LogUtils2.info(TAG, "doUpdateDataCallBack refresh lastDynamicUpdateServiceMap:${intentTimestamps}")
    }

    /** Sends the entrances to Metis, which answers with its intents again. */
    fun notifyMetis() = NotifyMetisUtils.sendEntranceToMetis(true)

    /** The bottom cards are too few: Metis is asked for its intents again. */
    fun handleMetisNotify() = notifyMetis()

    /**
     * Works only when AccessUtil.isOs14 is true. It schedules a task on
     * SingleThreadPoolExecutorUtil that runs when the updating flag is clear and the privacy or
     * master switch from BreenoSwitchSettingObserver is off. The task takes the preset intents
     * allowed for that switch and discovers services for them. It stores the results only if
     * exactly two come out, with actions found in the preset config: each gets encryptMark 1, the
     * list is saved as JSON, the updating flag is set, and results are notified.
     */
    fun notifyBrennoSwitchGuaranteed() {
        //只处理Breeno 14
        if (!AccessUtil.isOs14()) {
            LogUtils2.info(TAG, "notifyBrennoSwitchGuaranteed: The current OSVersion is not the 14.0 --> return")
            return
        }
        val start = System.currentTimeMillis().toString()

        SingleThreadPoolExecutorUtil.executeIntentTask {

            // Once a task has reached the two-result store step and set this flag, later tasks
            // return at once.
            if (UpdateFlag.instance.value.updating.get()) {
                LogUtils2.verbose(
                    TAG,
                    "notifyBrennoSwitchGuaranteed:  Switch card push has been completed --> return",
                )
                return@executeIntentTask
            }

            val privacySwitchStatus =
                BreenoSwitchSettingObserver.getInstance().getBreenoPrivacySwitch(true)
            val switchObserver = BreenoSwitchSettingObserver.getInstance()
            LogUtils2.info(
                "BreenoSwitchSettingObserver",
                "getBreenoMasterSwitchStatus:needRenew:true,checkMasterSwitchStatus:" + switchObserver.checkMasterSwitchStatus
            )
            val masterSwitchStatus = switchObserver.checkMasterSwitch()
            // Both switches on: there is nothing to push.
            if (privacySwitchStatus && masterSwitchStatus) {
                LogUtils2.info(
                    TAG,
                    "notifyBrennoSwitchGuaranteed: privacySwitchStatus: true , brennoMasterSwitchStatus:true, --> return"
                )
                return@executeIntentTask
            }

            //需要处理的本地意图列表
            val brennoSwitchGuaranteedIntentList: ArrayList<GarsatiaIntent>? =
                if (privacySwitchStatus && masterSwitchStatus) {
                    LogUtils2.debug("PresetIntentsHelper") { "Breeno master switch and privacy are both open,return null!!!" }
                    null
                } else {
                    LogUtils2.debug("PresetIntentsConfigUpdater") { "getPresetIntentsConfig" }
                    // 读取配置
                    val config = PresetIntentsConfigUpdater.config
                    // Each preset intent gets the current time as its createTime and updateTime.
                    val intentList = config?.intentList?.toMutableList()
                    intentList?.forEach {
                        it.createTime = System.currentTimeMillis()
                        it.updateTime = System.currentTimeMillis()
                    }
                    LogUtils2.debug("PresetIntentsHelper") {
                        "privacySwitchStatus: $privacySwitchStatus, masterSwitchStatus: $masterSwitchStatus, intentList: $intentList"
                    }
                    // Privacy switch off: keep intents whose ignoreSwitch is privacy or default.
                    // Otherwise the master switch is off, so keep master or default.
                    if (!privacySwitchStatus) {
                        //隐私保护
                        intentList?.filterTo(ArrayList()) {
                            it.ignoreSwitch == "privacy" || it.ignoreSwitch == "default"
                        }
                    } else {
                        //主开关
                        intentList?.filterTo(ArrayList()) {
                            it.ignoreSwitch == "master" || it.ignoreSwitch == "default"
                        }
                    }
                }
            if (brennoSwitchGuaranteedIntentList.isNullOrEmpty()) {
                LogUtils2.warn(
                    TAG,
                    "notifyBrennoSwitchGuaranteed: brennoSwitchGuaranteedIntentList is null or empty --> return"
                )
                return@executeIntentTask

            } else {
                ListLogger.logList(
                    TAG,
                    "notifyBrennoSwitchGuaranteed",
                    "brennoSwitchGuaranteedIntentList",
                    brennoSwitchGuaranteedIntentList
                )
            }

            if (!ioScopeActive) return@executeIntentTask

            // Discovery results are matched to intents by intent equality. An intent without a
            // match keeps a null serviceList, and buildPreDecisionList then skips it.
            val discoverResultList =
                DiscoverManager.getInstance().findIntentService(brennoSwitchGuaranteedIntentList)

            //将结果进行匹配
            val intentDiscoverResultList =
                brennoSwitchGuaranteedIntentList.map { intent ->
                    val discoverResult = discoverResultList.firstOrNull { it.intent == intent }
                    IntentDiscoverResult(intent, discoverResult?.serviceList, null)
                }.toMutableList()
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "intentDiscoverResultList",
                intentDiscoverResultList
            )
            val preDecisionResultList = buildPreDecisionList(ArrayList(intentDiscoverResultList))
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "preDecisionResult",
                preDecisionResultList
            )
            val decisionResultList = preDecisionResultList.map { DecisionUtils.convertToResult(it) }
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "decisionResult",
                decisionResultList
            )
            val resultEntityList = decisionResultList
            // Null actions become empty strings for the comparison below.
            val resultActionList = resultEntityList.map { it.action ?: "" }
            if (resultActionList.isEmpty()) {
                LogUtils2.debug("PresetIntentsHelper") { "notifyBrennoSwitchGuaranteed: decisionResultList is null or empty --> return" }

            } else {
                //校验
                LogUtils2.debug("PresetIntentsConfigUpdater") { "getPresetIntentsConfig" }
                val config = PresetIntentsConfigUpdater.config
                val intentList = config?.intentList
                val actionList = intentList?.map { it.action }
                LogUtils2.debug("PresetIntentsHelper") {
                    "resultActionList mappedActionList = $resultActionList, intentActionList = $actionList"
                }

                // The loop breaks on the first action missing from the preset config. On reaching
                // an action equal to the last one, it stores only if there are exactly two
                // results, and breaks otherwise. Example: actions [a, b] that are both in the
                // config are stored; [a, c] with c missing breaks and falls through to the
                // warning.
                actionList?.let {
                    for (action in resultActionList) {
                        if (!actionList.contains(action)) {
                            break
                        }
                        if (action == resultActionList.last()) {
                            if (resultEntityList.size == 2) {
                                // map sets encryptMark on each entity and yields Units; zip
                                // followed by second brings back the same entities, now marked.
                                val validateResultEntityList = resultEntityList
                                    .map { it.encryptMark = 1 }
                                    .zip(resultEntityList)
                                    .map { it.second }
                                val resultManager = SwitchGuaranteedDecisionResultManager.factory.getInstance(
                                    AppContextHolder.getApplication()
                                )
                                try {
                                    // A serialisation failure is only logged, and json is then
                                    // null when it is written.
                                    val json = runCatching {
                                        val type: Type =
                                            SwitchGuaranteedDecisionResultProviderSaveResultsInlinedListToParamBeanJsonClosure().type
                                        JsonUtils2.gson().toJson(validateResultEntityList, type)
                                    }.onFailure {
                                        LogUtils2.error("beanToParamListJson Failure:" + it.message)
                                    }.getOrNull()
                                    resultManager.sharedPreferences.edit()
                                        .putString("switch_guaranteed_decision_results", json).apply()
                                    LogUtils2.debug("SwitchGuaranteedDecisionResultManager") { "saveResults: $json" }
                                } catch (e: Exception) {
                                    LogUtils2.warn(
                                        "SwitchGuaranteedDecisionResultManager",
                                        "saveResults: Failure: " + e.message
                                    )
                                }
                                // The flag is set even when saving failed; results are then
                                // notified and flushed, and the task returns.
                                UpdateFlag.instance.value.updating.set(true)
                                DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.OTHER)
                                DecisionStoreHelper.flush()
                                return@executeIntentTask
                            } else {
                                break
                            }
                        }
                    }
                }
            }

            // Reached when an action is missing from the config, the result count is not 2, the
            // config has no intent list, or no result was built.
            LogUtils2.warn(
                TAG,
                "notifyBrennoSwitchGuaranteed:resultList do not belong switch-guaranteed-list or size != 2 --> return"
            )
        }
    }
}
