/*
 * Handles a Throwable raised in the model sleep summary flow. It logs the message at error level
 * with the exception attached, then emits an empty REMOTE summary marked ERROR, so collectors
 * receive an error result instead of the exception.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import android.util.Log
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * 大模型睡眠摘要异常处理器
 * 负责处理大模型摘要流中抛出的异常，并发出错误状态的摘要
 */
internal class SleepProcessorBuildLLmSleepSummaryFlowClosure4 : suspend (FlowCollector<BriefSummary>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<BriefSummary>,
        e: Throwable
    ) {
        if (AppLogger.printer.shouldPrint(Log.ERROR, "SleepProcessor", "")) {
            AppLogger.error("SleepProcessor", "buildLLmSleepSummaryFlow 大模型摘要流异常: ${e.message}", false, "", false, 1, false, e)
        }
        collector.emit(BriefSummary("", SummaryType.REMOTE, SummaryStatus.ERROR))
    }
}
