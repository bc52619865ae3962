package com.garsatia.teltavel.main

import com.garsatia.teltavel.foundation.model.BriefSummary
import kotlinx.coroutines.flow.FlowCollector
import com.oplus.ums.common.logger.LogUtils2 as LogUtil

/** The summary flow's failure: logged with the time the collection took; the flow then ends. */
internal class AIFlowViewModelCollectSummaryV2Closure2x2x1(
    private val startTime: Long,
) : suspend (FlowCollector<BriefSummary>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<BriefSummary>, e: Throwable) {
        val duration = System.currentTimeMillis() - startTime
        LogUtil.e("TeltaVelViewModel", "collect summary error: ${e.message}, Duration: ${duration}ms")
    }
}
