package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import com.garsatia.server.common.utils.ActionTracker
import com.garsatia.server.common.utils.DataVersionChecker
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentPriorityComparator
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import decision.PreDecisionResult
import galvolio.RemoveIntentUtil
import decision3.DecisionResultManager
import context.AppContextHolder
import java.util.Timer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ServiceDecisionManager {



    var seqId: Int = 0

    var currentServiceId: String? = null

    var isSceneDataChanged: Boolean = false

    var intentGuaranteeChecked: Boolean = false

    var fullGuaranteeDone: Boolean = false

    var allIntentsFoundService: Boolean = false

    var allSceneIntentsFound: Boolean = false

    var active: Boolean = false

    var timer: Timer? = null

    lateinit var intentMgr: IntentManager

    var fullGuaranteed: Boolean = false

    var initialized: Boolean = false

    var lastDecisionTime: Long = 0

    var lastCheckTime: Long = 0

    val intentServiceMap = LinkedHashMap<Long, String>()

    val intentDecisionMap = LinkedHashMap<Long, List<PreDecisionResult<GarsatiaIntent>>>()

    /**
     * The IO scope is created only when it is first read.
     */
    val ioScope = lazy { CoroutineScope(Dispatchers.IO) }

    @SuppressLint("SuspiciousIndentation")
    suspend fun sendIntentList(intentList: List<GarsatiaIntent>?) {
        // The sequence id is read once at entry so that all logs from this call carry the same
        // value, even if seqId changes while the call is suspended. The expired-intents log reads
        // seqId directly, though, so it may show a newer value.
        val sequenceId = seqId
        LogUtils2.log(
            "ServiceDecisionManager",
            "------>sendIntentList seqId:$sequenceId" + " list.size: " + intentList?.size
        )
        val currentTime = System.currentTimeMillis()
        val errorMap = mutableMapOf<String, Int>()
        val subdomainOffList = SubdomainSwitchHelper.getSubdomainOffList()
        // A null or empty list only runs the full-guarantee path and never reaches the decision
        // update below.
        if (intentList.isNullOrEmpty()) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "sendIntentList  is empty seqId:$sequenceId" + " doFullGuaranteed"
            )
            doFullGuaranteed()
            return
        }
        // A single expired intent discards the whole batch: the expired ones are removed and
        // nothing is decided or stored for this call.
        val expiredIntentsList = DecisionUtils.checkExpiredIntents(intentList)
        if (expiredIntentsList.isNotEmpty()) {
            RemoveIntentUtil.removeIntents(1, expiredIntentsList)
            LogUtils2.log(
                "ServiceDecisionManager",
                "checkExpiredIntents, sendIntentList seqId:$seqId" +
                    " contains expiredIntents :$expiredIntentsList return<----"
            )
            return
        }
        val handleGarsatiaIntentList = intentMgr.handleGarsatiaIntentList(intentList)
        // When no intent has any discovery result, allIntentsFoundService is reset and the stored
        // decision result stays as it was.
        if (handleGarsatiaIntentList.isEmpty()) {
            handleEmptyDiscoverResult(errorMap, intentList)
            allIntentsFoundService = false
            return
        }
        val intentIdSet = handleGarsatiaIntentList.map { it.intent.intentId }.toSet()
        // Keyed by intentId together with serviceId, where a null serviceId is stored as "", so an
        // intent with a null serviceId matches a result whose serviceId is empty.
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
                // Error code 2 marks an intent with no discovery result. Code 1 below marks a
                // subdomain that is switched off, and it overwrites code 2 for the same intentId.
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
        allIntentsFoundService = notFoundIntentIds.isEmpty()
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[sendIntentList] allIntentsFoundService: $allIntentsFoundService"
        }
        // A null list, rather than an empty one, stands for "no subdomain is off", so the forEach
        // below is skipped.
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
        // Intents that already carry a decisionResult go through getOverDurationResults. All the
        // others are split into the whitelist and the update list before pre-decision.
        val overDurationIntentList = handleGarsatiaIntentList.filter {
            it.decisionResult != null
        }
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] overDurationIntentList : ${
                overDurationIntentList
                    .map {  it.intent.intentId }}"
        }
        // Set subtraction removes the over-duration entries by equality, which leaves the intents
        // that still need pre-decision.
        val originalList = handleGarsatiaIntentList - overDurationIntentList.toSet()
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] originalList : ${
                originalList
                    .map { it.intent.intentId }}"
        }
        val intentWhiteList = getWhitelistIntents(originalList)
        val updateList = getUpdateList(
            originalList,
            intentWhiteList
        )
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] updateList : ${
                updateList
                    .map { it.intent.intentId }}"
        }
        var preDecisionResultList: MutableList<PreDecisionResult<GarsatiaIntent>> = mutableListOf()
        preDecisionResultList.addAll(getOverDurationResults(ArrayList(
            overDurationIntentList)))
        preDecisionResultList.addAll(getPreDecisionResults(ArrayList(
            updateList + intentWhiteList)))
        LogUtils2.logLazy("ServiceDecisionManager") {
            "[checkIntentList] result : ${
                preDecisionResultList
                    .map { it.intent.intentId }}"
        }
        val preDecisionIntentList = preDecisionResultList.map { it.intent }
        // Only intents that no pre-decision covered are passed to makeDecision, so no intent is
        // decided twice.
        val needDecisionIntentsList = getNeedDecisionIntents(
            handleGarsatiaIntentList,
            preDecisionIntentList.toList()
        )
        LogUtils2.log("ServiceDecisionManager", "sendIntentList, needDecisionIntentsList : $needDecisionIntentsList")
        // makeDecision results come before the pre-decision results, so the duplicate-service
        // filter below prefers a freshly decided service over a pre-decided one for the same
        // serviceId.
        var decisionResultList = makeDecision(needDecisionIntentsList) + preDecisionResultList
        LogUtils2.logLazy("ServiceDecisionManager") { "[checkIntentList] decisionResultList + preDecisionResultList : ${decisionResultList.map { it.intent.intentId }}" }
        val finalFilterResultList = mutableListOf<PreDecisionResult<GarsatiaIntent>>()
        val sequenceIds = mutableSetOf<String>()
        intentList.forEach { intent ->
            val resultList = mutableListOf<PreDecisionResult<GarsatiaIntent>>()
            decisionResultList.forEach {
                // A result belongs to an intent only when both intentId and serviceInstanceId
                // match, so one intentId with several instances collects a separate result group
                // for each instance.
                if (it.intent.intentId == intent.intentId && it.intent.serviceInstanceId == intent.serviceInstanceId) {
                    resultList.add(it)
                }
            }
            // sequenceIds spans every intent in intentList, so a serviceId taken by an earlier
            // intent is dropped later unless the new result supports multiple instances and
            // carries a non-empty serviceInstanceId. Since results are walked in intentList order
            // and then decisionResultList order, the earlier entry always wins.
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
            // The sorted set keeps one entry per comparator-equal serviceInfo and take(1) keeps
            // the head, so each group yields at most one result. Three candidates for the key
            // "7_a_null" reduce to whichever sorts first.
            value.asSequence().map { it.serviceInfo }.toSortedSet(IntentPriorityComparator()).take(1).toList()
                .forEach { reduceServicesResult.add(PreDecisionResult(intent, it)) }
        }
        decisionResultList = reduceServicesResult
        ServiceListLogger.log(
            "sendIntentList, reduceServices result : ",
            reduceServicesResult,
            "ServiceDecisionManager")
        decisionResultList = DecisionUtils.presetServiceVerify(decisionResultList)
        ServiceListLogger.log(
            "sendIntentList, presetServiceVerify result : ",
            decisionResultList,
            "ServiceDecisionManager"
        )
        // The map is rebuilt on every call, so it reflects only the latest decision. When an
        // intentId has several results, the last one's serviceId is kept.
        intentServiceMap.clear()
        decisionResultList.forEach {
            intentServiceMap[it.intent.intentId] = it.serviceInfo.serviceId
        }
        LogUtils2.log("ServiceDecisionManager", "updateIntentServiceMap intentServiceMap:$intentServiceMap")
        // Guaranteed services are added after intentServiceMap is built, so that map holds only
        // decided services, not guaranteed fill-ins.
        val missIntentList = addGuaranteedServices(intentList, decisionResultList, subdomainOffList)
        val decisionResults = filterDecisionResults(
            missIntentList
        )
        val decisionResultsServiceIds = decisionResults.map { it.serviceId }
        val decisionIds = decisionResultList.map {
            "${it.intent.intentId}_${it.serviceInfo.serviceId}"
        }
        ActionTracker.track(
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
        // Every branch below ends with updateIntentDecisionResult(decisionResults, false). The
        // data-version check only decides whether doUpdateDataExistingWhitelistResult runs first.
        val dataVersionChanged =
            DataVersionChecker.checkDataVersion(AppContextHolder.getApplication())
        if (dataVersionChanged) {
            // Until a result has been stored at least once, a data version change has nothing to
            // refresh, so only the new result is written.
            if (!DecisionResultManager.hasUpdateResult) {
                DecisionResultManager.getInstance().updateIntentDecisionResult(
                    decisionResults,
                    false
                )
                LogUtils2.log(
                    "ServiceDecisionManager",
                    "[checkUpdateDataAndUpdateResult] hasUpdateResult is false updateDecisionResult only")
            } else {
                val needUpdateDataResultList: List<ResultEntity>? = filterNoHostService(decisionResults)
                ServiceListLogger.log(
                    "[checkUpdateDataAndUpdateResult] needUpdateDataResultList ",
                    needUpdateDataResultList,
                    "ServiceDecisionManager")
                if (!needUpdateDataResultList.isNullOrEmpty()) {
                    val existingResults = DecisionUtils.getDecisionResults()
                    val existingServiceIds = existingResults.map { it.serviceId }
                    // Only results whose serviceId already appears in the stored decision results
                    // are refreshed. New services are picked up by the normal update.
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
                        // Refreshing the existing whitelist results runs before the new decision
                        // is stored.
                        doUpdateDataExistingWhitelistResult(ArrayList(existingResult))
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
    
    
    companion object {

        @Volatile
        var instance: ServiceDecisionManager? = null

        /**
         * Double-checked locking: the volatile field makes an instance created inside the
         * synchronized block visible to threads that read it without locking.
         */
        fun getInstance(): ServiceDecisionManager =
            instance ?: synchronized(this) {
                instance ?: ServiceDecisionManager().also { instance = it }
            }
    }
}
