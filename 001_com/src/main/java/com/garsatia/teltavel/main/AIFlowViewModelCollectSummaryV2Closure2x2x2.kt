/*
 * Logs the start of one item's summary collection, tagged with the name of its bizType. It emits
 * nothing to the collector.
 */
package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.NormalBizItemV2
import kotlinx.coroutines.flow.FlowCollector
import com.oplus.ums.common.logger.LogUtils2 as LogUtil

/** The summary flow's start for an item: logged. */
internal class AIFlowViewModelCollectSummaryV2Closure2x2x2(
    private val model: NormalBizItemV2,
) : suspend (FlowCollector<BriefSummary>) -> Unit {
    /**
     * Runs when the flow starts collecting, before any summary value arrives.
     */
    override suspend fun invoke(collector: FlowCollector<BriefSummary>) {
        LogUtil.d("TeltaVelViewModel", "collect summary start for ${model.bizType.name}")
    }
}
