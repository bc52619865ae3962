/*
 * Runs each named decision point as its own async task and then collects what they return. For
 * every point name it turns the action-to-set map into IntentServiceList candidates by looking
 * each action up in actionMap, starts one Deferred in the given scope and stores it in taskMap
 * under that name. Only after all tasks are started does it await every entry in taskMap and copy
 * each non-null result into resultMap. Both maps belong to the caller and are filled here, so the
 * caller reads resultMap only after invoke returns.
 */
package com.garsatia.server.servicedecision.syntheticdecision

import androidx.window.embedding.CacheTaskSupplier
import ag.ActionBrief
import com.oplus.ums.card.configuration.data.BackgroundTask
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.OnetVersionUtil
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.servicedecision.common.bean.DecisionBrief
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.IntentServiceList
import com.garsatia.server.servicedecision.common.bean.ResultCode
import com.garsatia.server.servicedecision.common.bean.ResultData
import com.garsatia.server.servicedecision.common.bean.ScoreBrief
import com.garsatia.server.servicedecision.common.bean.ServiceBrief
import com.garsatia.server.servicedecision.decisionpointsmanager.point.cloud.CloudDecisionPointManager
import com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation.LocalIndividuationManager
import nf.SystemEventScore
import nf.SystemEventScoreManager
import context.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import cloud.CloudEntityManager

/**
 * Starts one decision task per decision point, then collects the non-null results into [resultMap].
 */
internal class DecisionInvocationManagerCompanionInvokeDecisionPointsClosure2(
    private val dpActionDDSetMap: Map<String, Map<String, Set<String>>>,
    private val actionMap: Map<String, ActionBrief>,
    private val taskMap: MutableMap<String, Deferred<DecisionResult?>>,
    private val resultMap: MutableMap<String, DecisionResult>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Every task is started before any is awaited, so the points can run at the same time.
        // Awaiting inside this loop would run them one after another.
        dpActionDDSetMap.forEach { (dpName, actionDDSetMap) ->
            // 1.generate IntentServiceList
            val candidates = actionDDSetMap.mapNotNull { (action, ddSet) ->
                val actionBrief = actionMap[action]
                // Actions that have no brief in actionMap give null and mapNotNull drops them, so
                // a point can end up with an empty candidate list. The set becomes a list in the
                // set's own iteration order.
                actionBrief?.let {
                    IntentServiceList(
                        intentId = it.intentId,
                        action = action,
                        domain = it.domain,
                        policyName = it.policyName,
                        serviceList = it.serviceList,
                        ddList = ddSet.toList()
                    )
                }
            }

            // 2.invoke DecisionPoint
            LogUtils2.logLazy("DecisionInvocationManager") { "invokeDecision dpName: $dpName" }
            // The task is not awaited here. An exception thrown inside it comes back out of the
            // await call further down.
            val deferred = scope.async {
                LogUtils2.info("DecisionInvocationManager", "invokeDecision dpName: $dpName, candidates: $candidates")
                // The point is chosen by its exact name. Any other name logs a warning and yields
                // null, and a null result never reaches resultMap.
                val result: DecisionResult? = when (dpName) {
                    "DP_CLOUD_SYNTHETIC" -> {
                        CloudDecisionPointManager.getInstance()
                        LogUtils2.logLazy("CloudDecisionManager", BackgroundTask(9))
                        OnetVersionUtil.getVersion(AppContextHolder.getInstance())
                        LogUtils2.warn("CloudDecisionManager", "MetaManager Version not support")
                        // This branch always returns the INVOKE_DECISION_FAILED ordinal with an
                        // empty decision list, so the point still appears in resultMap.
                        DecisionResult(ResultCode.INVOKE_DECISION_FAILED.ordinal, "metaManager not support", ResultData(
                            emptyList()
                        ))
                    }
                    "DP_LOCAL_INDIVIDUATION" -> {
                        val localIndividuationManager: LocalIndividuationManager =
                            LocalIndividuationManager.getInstance()
                        localIndividuationManager.decide(10, candidates)
                    }
                    "DP_LOCAL_SYSTEM_EVENT" -> {
                        SystemEventScoreManager.getInstance()
                        // The shared SystemEventScore is created at most once under its lock, so
                        // two tasks running together cannot each create one.
                        synchronized(SystemEventScore.lock) {
                            if (SystemEventScore.instance == null) {
                                SystemEventScore.instance = SystemEventScore()
                                LogUtils2.logLazy("SystemEventScore", CacheTaskSupplier(9))
                            }
                        }
                        // The result codes are -1 when there are no candidates, -2 when no mapping
                        // row matches, and 0 otherwise. A code of 0 can still come with an empty
                        // list when no action has a score.
                        val systemEventResult = if (candidates.isEmpty()) {
                            LogUtils2.warn("SystemEventScore", "parameter is empty or null")
                            DecisionResult(-1, "parameter is empty", ResultData(emptyList()))
                        } else {
                            val actions = candidates.map { it.action }
                            if (actions.isEmpty()) {
                                LogUtils2.warn("SystemEventScore", "parameter intent is empty or null")
                                DecisionResult(-1, "intent list is empty", ResultData(emptyList()))
                            } else {
                                ServiceListLogger.logServiceList("request intent is ", ArrayList(actions), "SystemEventScore")
                                CloudEntityManager.getInstance()
                                // Mapping rows are keyed by action. If two rows share an action,
                                // associateBy keeps the last one.
                                val mappingMap = CloudEntityManager.serviceMappingDao.findByIds(ArrayList(actions))
                                    .associateBy { it.action }
                                if (mappingMap.isEmpty()) {
                                    LogUtils2.warn("SystemEventScore", "non-score message from mapping")
                                    DecisionResult(-2, "No score result in mapping", ResultData(emptyList()))
                                } else {
                                    // Actions here come from the keys of one map, so they are
                                    // unique and no candidate is lost when keyed this way.
                                    val candidateMap = candidates.associateBy { it.action }
                                    // For example, actions [a, b] where only a has a mapping score
                                    // of 0.8 give one DecisionBrief for a. The null for b is
                                    // removed by filterNotNull.
                                    val decisionList = actions.map { action ->
                                        val score = mappingMap[action]?.score
                                        if (score != null) {
                                            val intentId = candidateMap[action]?.intentId
                                            // Only the first service of each candidate is scored.
                                            // A candidate with an empty serviceList yields a null
                                            // service name here.
                                            val serviceName = candidateMap[action]?.serviceList?.firstOrNull()
                                            val policyName = candidateMap[action]?.policyName
                                            val scoreBrief = ScoreBrief(score, "DD_SEEDLING_INTENT")
                                            val serviceBrief = ServiceBrief(
                                                serviceName.toString(), listOf(scoreBrief), "", ""
                                            )
                                            LogUtils2.info(
                                                "SystemEventScore",
                                                "intent $intentId, service $serviceName, police $policyName and score $score"
                                            )
                                            DecisionBrief(intentId, action, policyName, listOf(serviceBrief))
                                        } else {
                                            null
                                        }
                                    }.filterNotNull()
                                    DecisionResult(0, "", ResultData(decisionList))
                                }
                            }
                        }
                        LogUtils2.logLazy("SystemDecisionPoint") { "decide result: $systemEventResult" }
                        systemEventResult
                    }
                    else -> {
                        LogUtils2.warn("DecisionInvocationManager", "No decision point")
                        null
                    }
                }
                LogUtils2.info("DecisionInvocationManager", "invokeDecision dpName: $dpName finished, result: $result")
                result
            }
            // A Deferred already stored under the same name is replaced, and the loop below no
            // longer awaits the earlier one.
            taskMap[dpName] = deferred
        }

        // Results are awaited in taskMap's iteration order, and each await suspends until that
        // task finishes. The total wait is set by the slowest task, and every entry is awaited,
        // including any that were in the map before this call.
        taskMap.forEach { (key, value) ->
            val decisionResult = value.await()
            // A point that returned null gets no entry, so resultMap's keys can be fewer than the
            // point names.
            decisionResult?.let { resultMap[key] = it }
        }
        LogUtils2.logLazy("DecisionInvocationManager") { "invokeDecisionPointsBlock: resultList = $resultMap" }
    }
}
