/*
 * Collects one item's summary stream. Statuses become text chunks, each chunk is appended to sb,
 * and when the stream ends the item is pushed to the UI through block. Each instance holds the
 * state for one collection and is run as a suspend function of a scope.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformWhile

internal class TeltaVelViewModelCollectSummaryV2Closure2x2(
    private val contentFlow: Flow<BriefSummary>,
    private val startTime: Long,
    private val model: NormalBizItemV2,
    private val sb: StringBuilder,
    private val viewModel: TeltaVelViewModel,
    private val block: suspend (NormalBizItemV2) -> Unit
) : suspend (CoroutineScope) -> Unit {
    /**
     * collect() with no action only drives the chain; all effects happen in the operators.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Order matters: catch only sees upstream errors, transformWhile stops after a DONE
        // summary and at an ERROR one, and only emitted content reaches sb.
        contentFlow
            .catch(AIFlowViewModelCollectSummaryV2Closure2x2x1(startTime))
            .onStart(AIFlowViewModelCollectSummaryV2Closure2x2x2(model))
            .transformWhile { summaryEmitCheck(it) }
            .safeOnEachFlow(sb)
            .onCompletion {
                // This runs on a normal end, after transformWhile stops and on cancellation, so sb
                // holds every chunk that was emitted.
                viewModel.summaryCompletionLog(
                    startTime = startTime,
                    item = model,
                    summaryRemote = sb,
                    block
                )
            }
            .collect()
    }
}
