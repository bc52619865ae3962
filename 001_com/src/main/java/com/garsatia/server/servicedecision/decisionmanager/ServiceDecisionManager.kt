package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import base.BaseApplication
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.content.servicedeploy.internal.DownloadTask
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.bean.DecisionSrcEnum
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionResultTracker
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.LastBaseResultInfo
import com.garsatia.server.servicedecision.decisionmanager.utils.MainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentDiscoverResult
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.garsatia.server.servicedecision.syntheticdecision.DecisionInvocationManager
import decision.PreDecisionResult
import decision.ServiceInfo2
import decisionbrief.ActionBrief
import decision3.DecisionResultManager
import discover.DiscoverResult2
import fileutil.DeviceCheck
import app.seedling.SeedlingCacheInfo
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlin.collections.emptyList

/**
 * 服务决策模块的入口管理类，接收Metis的意图并做一些预处理操作，然后丢到意图队列中进行发现
 */
class ServiceDecisionManager {
    private val intentServiceMap = LinkedHashMap<String, Any>()
    private val intentDecisionMap = LinkedHashMap<String, Any>()
    private val intentTimestamps = ConcurrentHashMap<String, Long>()
    private val ioScope by lazy { ScopeManager.getIO() }
    private lateinit var intentManager: IntentManager
    private var seqId = 0
    private var lastIntentsText: String? = null
    private var lastDecisionTime = -1L
    private var lastCheckTime = -1L
    /**
     * A single-thread context, so work submitted to it runs one task at a time, in order.
     */
    private val singleIntentContext = newFixedThreadPoolContext(1, "#singleIntentContext")
    private var lastSceneId: String? = null
    private var isSceneDataChanged = false
    private val isIntentDecisionEnabled by lazy { SettingSwitchUtils.isFeatureOpStrategyOn() }
    private var intentGuaranteeChecked = false
    private var fullGuaranteeDone = false
    private var allIntentsFoundService = false
    private var allSceneIntentsFound = false
    //判断是否有发过M单意图
    private var active = false
    //自动兜底定时器
    private var timer: Timer? = null
    private var forceSceneChange = false
    /**
     * A LinkedHashMap, so iteration follows insertion order; null is allowed as a key.
     */
    private val sceneIdMap = LinkedHashMap<String?, List<GarsatiaIntent>>()
    private var fullGuaranteed = false

    companion object {
        private const val TAG = "ServiceDecisionManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ServiceDecisionManager? = null
        fun getInstance(): ServiceDecisionManager {
            // Double-checked locking: instance is volatile, and the second null check inside
            // synchronized keeps two racing threads from each creating an instance.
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
                // Intents with no matching service are left out, so the output can be shorter than
                // the input. Each kept result carries exactly one service and a null decision
                // result.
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
            val results = arrayListOf<ResultEntity>()
            entities.forEach { result ->

                val entity = if (result.cardType == 100) {
                    result.version?.let { version ->
                        val serviceId = result.serviceId
                        val seedLingrepoInfo = DownloadTask.queryUpkWithLock(
                            serviceId, version, true
                        )
                        seedLingrepoInfo?.let { LogUtils.logLazy(TAG) { "checkSeedlingRepoVersions serviceId:$serviceId repoInfo:$it version:$version" } }
                        // 数据库里没有这个卡片的数据
                        when {
                            // A card missing from the repository is recorded but still kept,
                            // without forceRebuildSeedling being set.
                            seedLingrepoInfo == null -> {
                                LogUtils.logWarning(TAG, "didn't find repoInfo,sendIntentList repoInfo is null serviceId:${result.serviceId}")
                                DeviceCheck.recordCheck(result.serviceId, version.toString())
                            }
                            // On a version mismatch the entity is mutated in place, so the
                            // caller's list sees the flag too.
                            seedLingrepoInfo.versionCode != version -> {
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
                entity?.let { results.add(it) }
            }

            return results
        }

        private fun buildBriefDecisionList(sendServiceList: List<IntentDiscoverResult<GarsatiaIntent>>): List<PreDecisionResult<GarsatiaIntent>> {
            if (sendServiceList.isNotEmpty()) {
                val descriptions = buildActionDescriptions(sendServiceList)
                LogUtils.logLazy(TAG) { "[buildBriefDecisionList] descriptions=$descriptions" }
                if (descriptions.isNotEmpty()) {
                    val syntheticDecisionResult = DecisionInvocationManager.invokeServiceDecision(descriptions)
                    LogUtils.logInfo(TAG, "doSyntheticDecision, syntheticDecisionResult : $syntheticDecisionResult")
                    // A service from the synthetic decision's candidates is kept only when it also
                    // appears in that intent's discovered service list. Intents the decision does
                    // not mention add nothing.
                    val preDecisionList = if (syntheticDecisionResult.isNotEmpty()) {
                        val preDecisionList = arrayListOf<PreDecisionResult<GarsatiaIntent>>()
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
                                                        version = it.version,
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
            // Empty input, or input where no result has a service list, gives an empty list
            // without invoking the synthetic decision.
            return arrayListOf()
        }

        // 为带有服务列表的意图构建简要决策描述
        private fun buildActionDescriptions(results: List<IntentDiscoverResult<GarsatiaIntent>>): List<ActionBrief> {
            if (results.isEmpty()) { // 如果输入的发现结果列表为空，无需处理
                LogUtils.logDebug(TAG, "buildBriefDecisionList list is empty return ")
                return emptyList()
            }
            val descriptions = mutableListOf<ActionBrief>()
            results.forEach { result ->
                val serviceList = result.serviceList
                LogUtils.logInfo(TAG, "buildBriefDecisionList it:$result it.serviceList:$serviceList")
                // Results with a null serviceList get no brief. An empty list still produces a
                // brief with no service ids.
                val descrition = if (serviceList != null) {
                    ActionBrief().apply {
                        this.intentId = result.intent.intentId
                        this.action = result.intent.action
                        this.domain = result.intent.domain
                        this.subdomain = result.intent.subdomain
                        this.policyName = result.intent.policyName
                        this.serviceList = serviceList.map { it.serviceId }.toList()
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
            // With nothing to exclude, the input list itself is returned rather than a copy.
            if (pseudoPreDecisionList.isEmpty()) {
                return sendServiceList
            }
            // Matching uses set membership on the intent object, so it relies on GarsatiaIntent's
            // equals and hashCode.
            val pseudoPreDecisionSet = pseudoPreDecisionList.toSet()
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

        private fun filterNoNeedDecisionIntents(
            allDisResult: List<IntentDiscoverResult<GarsatiaIntent>>,
            verifiedIntents: List<IntentDiscoverResult<GarsatiaIntent>>,
        ): List<IntentDiscoverResult<GarsatiaIntent>> {
            val verifiedIntentIds = verifiedIntents.map { it.intent.intentId }.toSet()
            LogUtils.logInfo(TAG, "[filterNoNeedDecisionIntents] verifiedIntentIds:${verifiedIntentIds}")
            return allDisResult.filter {
                // A result is kept if its intentId was verified, or if it has exactly one service.
                // A null or empty serviceList keeps it only when it is verified.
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

        fun toPreDecisionResults(sendServiceList: ArrayList<IntentDiscoverResult<GarsatiaIntent>>): ArrayList<PreDecisionResult<GarsatiaIntent>> {
            // Iterates in reverse input order, so the last discovery result comes first in the
            // output. Results without a cached decisionResult are dropped.
            return sendServiceList.reversed().mapNotNullTo(ArrayList()) {
                val decisionResult = it.decisionResult
                decisionResult?.let { cache ->
                    val seedlingType = if (cache.seedlingType == 2) "immediate" else ""
                    // useTemplate 1 maps to "desktop" and 2 to "notification"; any other value
                    // yields null.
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

        fun buildPreDecisionList(sendServiceList: ArrayList<IntentDiscoverResult<GarsatiaIntent>>): List<PreDecisionResult<GarsatiaIntent>> {
            val newList = arrayListOf<PreDecisionResult<GarsatiaIntent>>()
            sendServiceList.forEach { result ->
                val service = result.serviceList?.get(0)?.let {
                    val serviceInfo = ServiceInfo2(
                        serviceId = it.serviceId,
                        action = it.action,
                        score = -1.0f,
                        version = it.version,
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
                    // Action and dedup fields come from the intent, not from the service,
                    // overriding what the constructor was given.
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
            // Returns true on the first result that has any service; null or empty input yields
            // false.
            if (results != null && results.isNotEmpty()) {
                for (result in results) {
                    if (result.serviceList.isNotEmpty()) {
                        return true
                    }
                }
            }
            return false
        }

        // 打印缓存的查询决策结果
        fun printQueryDecisionResults() {
            val applicationContext = BaseApplication.getInstance().applicationContext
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
        if (intentsText == null) {
            LogUtils.logDebug(TAG, "sendIntentList string is null!")
            return
        }
        // Set before the master switch check, so even a call that is dropped because the switch is
        // off still marks that an intent list has arrived.
        active = true
        // Any pending automatic guarantee timer is cancelled as soon as an intent list arrives,
        // whatever happens later in this call. runCatching keeps a failing cancel from aborting
        // the call, but if cancel throws, timer is not cleared.
        timer?.let {
            runCatching {
                it.cancel()
                timer = null
                LogUtils.logDebug(TAG, "sendIntentList received metis intents cancel mAutoGuaranteedTimer")
            }
        }
        if (!MainSwitchHelper.isMasterOn()) {
            LogUtils.logDebug(TAG, "sendIntentList master status is off return")
            // Clearing the stored text means the next call after the switch turns back on can
            // never match isSameIntents against a stale list.
            lastIntentsText = null
            return
        }
        LogUtils.logInfo(TAG, "sendIntentList LastBaseResultInfo:$LastBaseResultInfo")
        printQueryDecisionResults()
        LogUtils.logInfo(TAG, "sendIntentList hasUpdateResult:${DecisionResultManager.hasUpdateResult}")
        val list = DecisionUtils.parseIntents(intentsText)
        // Early return only when three conditions all hold: an update result exists, the text
        // equals the last accepted text, and needFilterIntents accepts the parsed list. Because it
        // returns before lastIntentsText is assigned, the stored text stays that of the last
        // accepted call.
        if (DecisionResultManager.hasUpdateResult && isSameIntents(intentsText) && needFilterIntents(list)) {
            LogUtils.logWarning(TAG, "sendIntentList hasUpdateResult && the metis intents is same  && needFilterIntents  return.")
            return
        }
        lastIntentsText = intentsText
        lastDecisionTime = System.currentTimeMillis()
        LogUtils.logInfo(TAG, "sendIntentList launch intentQueue")
        // When the feature strategy is off, the text and time are still recorded but nothing is
        // tracked or enqueued and seqId does not advance. The flag is read once and cached for the
        // lifetime of the instance.
        if (isIntentDecisionEnabled) {
            DecisionResultTracker.trackIntents(list, null)
            enqueueIntents(list)
            // seqId counts only the lists that were actually enqueued, not every call.
            seqId++
        }
    }
}
