/*
 * Handles an error thrown by a BriefSummary flow. It takes the flow's collector and the throwable,
 * logs the error under the SportsRecordsProcessor tag when DEBUG output is allowed, and then emits
 * one REMOTE summary with ERROR status that carries the exception message.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.util.Log
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * 非流式摘要请求出错时：记录日志，并发出一条错误状态的摘要。
 */
internal class SportsRecordsProcessorBuildLLmFullBriefSummaryFlowClosure3 :
    suspend (FlowCollector<BriefSummary>, Throwable) -> Unit {

    /**
     * The emit below suspends until the downstream collector has handled the summary, so this call
     * returns only after that.
     */
    override suspend fun invoke(collector: FlowCollector<BriefSummary>, it: Throwable) {
        // Only the logging depends on the print strategy; the error summary is emitted whether or
        // not logging happens.
        if (AppLogger.printStrategy.shouldPrint(Log.DEBUG, "SportsRecordsProcessor", "")) {
            AppLogger.log(
                "SportsRecordsProcessor",
                "getLLmFullBriefSummaryFlow: error",
                false,
                "",
                false,
                1,
                false,
                it
            )
        }
        // If the throwable has no message, the string template inserts the text null, so the
        // content ends with null.
        collector.emit(
            BriefSummary(
                content = "非流式请求异常: ${it.message}",
                summaryType = SummaryType.REMOTE,
                status = SummaryStatus.ERROR
            )
        )
    }
}
