package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.IntentServiceList
import executor.ExecutorProvider
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The local decision point: scores the candidates' services by the user's habits
 * ([LocalDecisionPointInvokeDecisionJobClosure]) and waits for the scores as long as
 * [LocalDecisionPointInvokeDecisionClosure] allows.
 */
class LocalDecisionPoint {

    /** Released once [config] is set. */
    val latch = CountDownLatch(1)

    /** The point's decision point config (JSON) that the synthetic decision reads at its start. */
    @Volatile
    var config: String = ""

    fun invokeDecision(numRanked: Int, candidates: List<IntentServiceList>): DecisionResult? {
        val start = System.currentTimeMillis()
        val result = AtomicReference<DecisionResult?>()
        val job = GlobalScope.launch(
            ExecutorProvider.cachedDispatcher(),
            block = LocalDecisionPointInvokeDecisionJobClosure(candidates, result, this, numRanked)
        )
        runBlocking(block = LocalDecisionPointInvokeDecisionClosure(result, job))
        LogUtils2.debug("LocalDecisionPoint", DecisionCostMessage(System.currentTimeMillis() - start))
        return result.get()
    }
}
