/*
 * Acts as the catch handler of the remote-summary flow: an exception thrown upstream, including
 * one from the network request, is logged and turned into a single REMOTE summary with ERROR
 * status. Its content carries the exception message.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayNormalSummaryExtractor.Companion.TAG
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

internal class TodayNormalSummaryExtractorBuildLLmFullBriefSummaryFlowClosure4 :
    suspend (FlowCollector<BriefSummary>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<BriefSummary>, e: Throwable) {
        AppLogger.debug(TAG, "getLLmFullBriefSummaryFlow: error", throwable = e)
        collector.emit(
            BriefSummary(
                content = "非流式请求异常: ${e.message}",
                summaryType = SummaryType.REMOTE,
                status = SummaryStatus.ERROR
            )
        )
    }
}
