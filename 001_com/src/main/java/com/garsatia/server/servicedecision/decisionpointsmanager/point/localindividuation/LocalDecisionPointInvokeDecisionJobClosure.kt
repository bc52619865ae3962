/*
 * Scores every candidate service of every intent with a strategy chosen per service, rescales and
 * ranks the scores, then stores a DecisionResult in the shared AtomicReference. For each service,
 * DTUtil gives a strategy type and its configs. The strategy computes score lists for every key in
 * StrategyKeys, and the best TIME or WEEKDAY value becomes the service score. The overall code is
 * 0 if any service scored and -2 otherwise. All work runs synchronously inside
 * suspendCancellableCoroutine, and the coroutine resumes only after the result has been stored.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

import calculate.ScoreStrategy
import calculate.TimeScoreComparator
import calculate.WeekdayScoreComparator
import com.oplus.ums.card.configuration.data.CardConfigLogFunction
import com.oplus.ums.card.configuration.repository.CardConfigCacheResultLog
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.common.bean.DecisionBrief
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.IntentServiceList
import com.garsatia.server.servicedecision.common.bean.ResultData
import com.garsatia.server.servicedecision.common.bean.ScoreBrief
import com.garsatia.server.servicedecision.common.bean.ServiceBrief
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.CalculateManager
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.strategy.StrategyConfig
import com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.utils.DTUtil
import app.decision.calc.StrategyKeys
import service.strategy.StrategyLogMessage
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import model.IntentScoreResult
import model.ServiceScoreResult
import strategy.RidingStrategy
import strategy.StrategyDefault
import strategy.StrategyOrder

/**
 * numRanked caps how many services per intent reach the output after sorting.
 */
class LocalDecisionPointInvokeDecisionJobClosure(
    private val candidates: List<IntentServiceList>,
    private val result: AtomicReference<DecisionResult?>,
    private val decisionPoint: LocalDecisionPoint,
    private val numRanked: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Nothing here suspends on other work. The lambda computes everything on the calling
        // thread and then resumes immediately.
        suspendCancellableCoroutine<Boolean> { continuation ->
            val request = candidates.toMutableList()
            LogUtils2.debug("LocalDecisionPoint") { "request is $request" }
            val stT = System.currentTimeMillis()
            // The ServiceScore singleton is created lazily under its lock, so two concurrent
            // invocations of this closure do not both construct it.
            synchronized(ServiceScore.lock) {
                if (ServiceScore.instance == null) {
                    ServiceScore.instance = ServiceScore()
                }
            }
            val iS = System.currentTimeMillis()
            // 0 根据 request 获取算计分serviceScore
            LogUtils2.debug("ServiceScore") { "decisionByDt start" }
            // Called once before any service is scored in this invocation.
            CalculateManager.prepare()
            val iTime = System.currentTimeMillis()
            val serviceScoreList = request.map { intentServices ->
                val scores = intentServices.serviceList.map { serviceId ->
                    val config = dtUtil().getStrategyForService(serviceId)
                    LogUtils2.debug("DT_Calculate_CalculateStrategyContext", StrategyLogMessage(serviceId, config))
                    val strategy = strategyOf(config.first)
                    val strategies: List<StrategyConfig.Strategy> = config.second
                    // An empty service id still goes through the config lookup above, but it gets
                    // code -1 and score 0 instead of being calculated.
                    if (serviceId.isEmpty()) {
                        LogUtils2.error("DT_Calculate_ICalculateStrategy", "calculateScoreByServiceId, serviceId is empty.")
                        ServiceScoreResult("", -1, 0f)
                    } else {
                        val scoreMap = LinkedHashMap<String, Map<String, List<Float>>>()
                        for (key in StrategyKeys.keys) {
                            scoreMap[key] = strategy.calculate(serviceId, key, strategies)
                        }
                        val timeScores = scoreMap["TIME"]!!.toList().sortedWith(TimeScoreComparator())
                        val weekdayScores = scoreMap["WEEKDAY"]!!.toList().sortedWith(WeekdayScoreComparator())
                        LogUtils2.debug("DT_Calculate_ICalculateStrategy") { "calculateScoreByServiceId: sortedListTime:$timeScores" }
                        LogUtils2.debug("DT_Calculate_ICalculateStrategy", CardConfigLogFunction(weekdayScores, 4))
                        // Example: the top TIME value is 0.4 and the top WEEKDAY value is 0.7, so
                        // max is 0.7 and the code is 0. If both are 0, max is 0 and the code is
                        // -2.
                        val max = Math.max(timeScores[0].second[0], weekdayScores[0].second[0])
                        if (max <= 0f) {
                            LogUtils2.info("DT_Calculate_ICalculateStrategy", "calculateScoreByServiceId: has not habit.")
                        }
                        LogUtils2.info(
                            "DT_Calculate_ICalculateStrategy",
                            "calculateScoreByServiceId: serviceId = $serviceId, calculateScore = $max"
                        )
                        if (max > 0f) ServiceScoreResult(serviceId, 0, max) else ServiceScoreResult(serviceId, -2, max)
                    }
                }
                if (scores.isEmpty()) {
                    LogUtils2.warn("DT_Calculate_CalculateStrategyContext", "calculateGeneral is null or empty")
                } else {
                    // Only when no service of this intent has code 0 does every score, including
                    // the -1 and -2 ones, go to its own strategy's applyDefault. The strategy type
                    // is looked up again for that call.
                    val succeeded = scores.filter { it.code == 0 }
                    // 全部未命中时交给各自策略兜底处理
                    if (succeeded.isEmpty()) {
                        for (score in scores) {
                            val type = dtUtil().getStrategyForService(score.serviceId).first
                            strategyOf(type).applyDefault(score)
                        }
                    }
                }
                // The intent id must not be null here, or `!!` throws.
                IntentScoreResult(intentServices.intentId!!, intentServices.action, scores.toMutableList())
            }
            LogUtils2.info("ServiceScore", "calculateServiceResultByServiceId cost ${System.currentTimeMillis() - iTime} ms.")
            // Becomes 0 as soon as any service in any intent has code 0 after applyDefault has
            // run. Otherwise it stays -2.
            var iCode = -2
            loop@ for (s in serviceScoreList.toMutableList()) {
                for (score in s.scores) {
                    if (score.code == 0) {
                        iCode = 0
                        break@loop
                    }
                }
            }

            // Intents with a score above 10 are rescaled so their top score becomes 10. The sorted
            // list holds the same ServiceScoreResult objects, so the change shows up in
            // serviceScoreList.
            val iterator = serviceScoreList.toMutableList().toMutableList().iterator()
            while (iterator.hasNext()) {
                val scoreList = iterator.next()
                LogUtils2.debug("ServiceScore", scoreList::toString)
                var hasHighScore = false
                scoreList.scores.forEach {
                    if (it.score.compareTo(10) > 0) {
                        hasHighScore = true; return@forEach
                    }
                }
                if (!hasHighScore) {
                    continue
                }

                // list[0] is treated as the maximum, so this relies on ScoreOrderComparator
                // putting the largest score first.
                val list = scoreList.scores.sortedWith(ScoreOrderComparator<ServiceScoreResult>())
                LogUtils2.debug("ServiceScore", list::toString)
                val maxScore = list[0].score
                if (maxScore.compareTo(10) > 0) {
                    list.forEach {
                        // Example: scores 20 and 5 give a factor of 10/20, so they become 10 and
                        // 2.5.
                        it.score = 10f.div(maxScore).times(it.score)
                    }
                    LogUtils2.debug("ServiceScore", list::toString)
                } else {
                    LogUtils2.warn("ServiceScore", "maxScore is invalid, return.")
                }
            }
            LogUtils2.debug("ServiceScore") { "calculateServiceScore cost ${System.currentTimeMillis() - iS} ms." }
            val localServiceScoreList = serviceScoreList.toMutableList()

            val msg = when (iCode) {
                0 -> {
                    "SUCCEED"
                }
                -2 -> {
                    "INVOKE_DECISION_FAILED"
                }
                else -> {
                    "UNDEFINED_ERROR"
                }
            }
            val results = localServiceScoreList.map {
                if (it.scores.size > 1) {
                    // The sort happens in place on each intent's mutable score list, before
                    // truncation.
                    it.scores.sortWith(ScoreDescComparator<ServiceScoreResult>())
                }
                var ranked = it.scores
                // Example: with 5 scores and numRanked 3, only the first three after sorting are
                // kept. If numRanked is at least the size, all scores are kept.
                if (numRanked < ranked.size) {
                    ranked = ranked.subList(0, numRanked)
                }
                val services = ranked.map { score ->
                    val brief = ScoreBrief(score.score, "DD_INDIVIDUATION")
                    val scoreBriefs = ArrayList<ScoreBrief>()
                    scoreBriefs.add(brief)
                    ServiceBrief(score.serviceId, scoreBriefs, "", "")
                }
                DecisionBrief(it.intentId, it.action, null, services)
            }

            LogUtils2.record(CardConfigCacheResultLog(iCode, 1))

            val data: ResultData = ResultData(results)
            val result = DecisionResult(iCode, msg, data)
            // The result must be stored before resume, so the code waiting on this closure sees it
            // once the closure returns.
            this.result.set(result)
            val cost = System.currentTimeMillis() - stT
            LogUtils2.debug("LocalDecisionPoint") { "DT total cost time is $cost" }
            continuation.resume(true)
        }
    }

    /**
     * Double-checked lazy creation of the shared DTUtil instance. If the field is still null when
     * read, a new, unshared DTUtil is returned.
     */
    private fun dtUtil(): DTUtil {
        if (DTUtil.instance == null) {
            synchronized(DTUtil::class.java) {
                if (DTUtil.instance == null) {
                    DTUtil.instance = DTUtil()
                }
            }
        }
        return DTUtil.instance ?: DTUtil()
    }

    /**
     * Unknown types fall back to StrategyDefault. Every call builds a new strategy instance.
     */
    private fun strategyOf(type: String): ScoreStrategy = when (type) {
        "strategy_order" -> StrategyOrder()
        "strategy_riding" -> RidingStrategy()
        else -> StrategyDefault()
    }
}
