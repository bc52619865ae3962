/*
 * Awaits every deferred processing result and appends each non-null one, in input order, to a list
 * the caller owns; the CoroutineScope argument is unused.
 */
package com.garsatia.teltavel.datamanager.bizprocessor

import com.garsatia.teltavel.foundation.model.BizFlowItem as BizResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll

/**
 * 等待所有处理结果，并将非空结果收集到结果列表
 */
internal class BizProcessorManagerProcessBizCandidateListClosure3(
    private val deferredResults: List<Deferred<BizResult<*>?>>,
    private val results: MutableList<BizResult<*>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // awaitAll throws on the first failure, so nothing is added then.
        val awaited = deferredResults.awaitAll()
        for (result in awaited) {
            if (result != null) {
                results.add(result)
            }
        }
    }
}
