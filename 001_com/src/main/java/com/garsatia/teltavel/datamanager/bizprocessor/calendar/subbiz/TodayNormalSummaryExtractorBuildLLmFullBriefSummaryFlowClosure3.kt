/*
 * Runs as the body of the remote-summary flow: it asks the extractor for the LLM cache matching
 * today's events and emits a single BriefSummary. A cached output is emitted as is. Otherwise the
 * body builds a JSON request from time data, event info and type counts, then calls the calendar
 * agent. A successful answer is stored in the shared cache and emitted; on failure, an error
 * summary carrying the response code and message is emitted instead.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import com.garsatia.teltavel.datamanager.bizprocessor.base.getTimeJsonData
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodayNormalSummaryExtractor.Companion.TAG
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.network.bean.BriefAgent
import com.garsatia.teltavel.network.manager.LlmBriefDataManager
import calendar.CalendarData
import kotlinx.coroutines.flow.FlowCollector
import app.log.AppLogger

/**
 * Holds the extractor and the event data captured when the flow was built. These are read only
 * when the flow is collected, so each collection recomputes the cache and may issue a new request.
 */
internal class TodayNormalSummaryExtractorBuildLLmFullBriefSummaryFlowClosure3(
    private val extractor: TodayNormalSummaryExtractor,
    private val calendarData: CalendarData
) : suspend (FlowCollector<BriefSummary>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<BriefSummary>) {
        val timeStartMs = System.currentTimeMillis()
        AppLogger.debug(
            TAG,
            "getLLmFullBriefSummaryFlow: begin build content"
        )
        val calendarLLMCache = extractor.getCacheSummaryAndEventInfo(calendarData)

        // Non-empty output appears only when getCacheSummaryAndEventInfo kept the stored cache,
        // because a rebuilt cache starts with null output.
        if (!calendarLLMCache.outputContent.isNullOrEmpty()) {
            AppLogger.info(
                TAG,
                "getLLmFullBriefSummaryFlow: use Cache: "
            )
            collector.emit(
                BriefSummary(
                    content = calendarLLMCache.outputContent ?: "",
                    summaryType = SummaryType.REMOTE
                )
            )
        } else {
            val requestContent = getTimeJsonData()
            AppLogger.debug(
                TAG,
                "getLLmFullBriefSummaryFlow: " +
                        "getTimeJsonData: cost ${System.currentTimeMillis() - timeStartMs} ms " +
                        ""
            )
            // The event info sent here is the same string stored as the cache key, so a later call
            // with unchanged events can match it.
            requestContent.put(
                "日程信息",
                calendarLLMCache.eventInfo
            )
            // Type counts are joined with an ASCII comma here, unlike the full-width comma in the
            // local template.
            requestContent.put(
                "日程数量统计",
                CalendarSummaryUtils.getTypeEventsContent(
                    calendarData,
                    extractor.context
                ).joinToString(",")
            )
            AppLogger.info(
                TAG,
                "getLLMFullBriefData: request calendarContent:",
                sensitiveMsg = requestContent.toString()
            )

            val response = LlmBriefDataManager.getFullBrief(
                requestContent.toString(),
                BriefAgent.CALENDAR
            )

            // A null response or any non-zero code counts as failure.
            if (response != null && response.code == 0) {
                val text = response.data?.content?.trim()?.toString() ?: ""
                // Drop a single trailing full stop from the model output
                val output = text.takeIf {
                    // Example: "Two meetings today." becomes "Two meetings today". Only one
                    // character is removed, so text ending in ".." keeps one period.
                    !(it.endsWith("。") || it.endsWith("."))
                } ?: text.dropLast(1)

                // Storing the output, then persisting it, lets a later call on the same day with
                // the same events emit it without a request.
                calendarLLMCache.outputContent = output
                CalendarSummaryUtils.updateCalendarLLMCache(
                    calendarLLMCache
                )
                val summaryData = BriefSummary(
                    content = output,
                    summaryType = SummaryType.REMOTE
                )

                AppLogger.info(
                    TAG,
                    "getLLMFullBriefData: response cost: ${
                        System.currentTimeMillis() - timeStartMs
                    }ms, summaryData: ",
                    sensitiveMsg = summaryData.toString()
                )
                collector.emit(summaryData)
            } else {
                // When the response is null, both code and msg appear as null in the message.
                val code = response?.code
                val msg = response?.msg
                val errorMessage = "getLLMFullBriefData response failed: code=$code, msg=$msg"
                val summaryData =
                    BriefSummary(
                        content = errorMessage,
                        summaryType = SummaryType.REMOTE,
                        status = SummaryStatus.ERROR
                    )
                AppLogger.debug(
                    TAG,
                    "getLLmFullBriefSummaryFlow: $errorMessage"
                )
                collector.emit(
                    summaryData
                )
            }
        }
    }
}
