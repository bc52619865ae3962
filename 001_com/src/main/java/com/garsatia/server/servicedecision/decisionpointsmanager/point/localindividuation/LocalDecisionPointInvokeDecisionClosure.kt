/*
 * Waits at most 100 ms for the given job to finish. If the job finishes in time, the shared result
 * is left as it is. On timeout it logs a warning and overwrites the result with code -3, "wait
 * response timeout" and an empty list.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.localindividuation

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.common.bean.DecisionResult
import com.garsatia.server.servicedecision.common.bean.ResultData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

class LocalDecisionPointInvokeDecisionClosure(
    private val result: AtomicReference<DecisionResult?>,
    private val job: Job
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // 等待Dt计算完成；超时100ms未响应则置异常码
        withTimeoutOrNull(100L) {
            job.join()
            // The block returns a non-null value, so null from withTimeoutOrNull can only mean the
            // timeout expired and the fallback below runs.
            true
        } ?: run {
            LogUtils2.warn("LocalDecisionPoint", "wait DT timeout")
            result.set(DecisionResult(-3, "wait response timeout", ResultData(emptyList())))
        }
    }
}
