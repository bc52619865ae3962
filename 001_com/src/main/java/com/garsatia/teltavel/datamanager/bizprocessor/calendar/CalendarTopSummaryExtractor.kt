/*
 * Builds the calendar's top summary from the sub-business processors registered on
 * CalendarBizProcessor. extractSummaryWithSubBiz walks the sub types named in the service
 * decision, asks each matching processor for a top brief and keeps the non-null ones.
 * extractSummary then returns a single one of those briefs, chosen by sortOrder.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.content.Context
import android.util.Log
import calendar.CalendarData
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import app.log.AppLogger

class CalendarTopSummaryExtractor(context: Context, private val bizProcessor: CalendarBizProcessor) :
    SummaryExtractor<CalendarData> {

    override suspend fun extractSummary(
        bizData: BizSourceData<CalendarData>,
        bizResult: BriefCandidateBiz,
        bizDecisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        // For keys with sortOrder 2 and 1, the entry under 1 is returned. No decision, or no brief
        // built, gives null.
        val result = this.extractSummaryWithSubBiz(bizData, bizResult, bizDecisionResult)
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(
                TAG,
                "extractSummary  subBizSummaryResult：$result bizDecisionResult:$bizDecisionResult ",
                false, "", false, 1, false, null
            )
        }
        // The summary of the sub business with the lowest sort order wins
        return if (result.isNotEmpty()) result.keys.sortedWith(BizTypeComparator()).firstOrNull()?.let { result[it] } else
            null

    }

    override suspend fun extractSummaryWithSubBiz(
        bizData: BizSourceData<CalendarData>,
        bizResult: BriefCandidateBiz,
        bizDecisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        val result = mutableMapOf<BriefSubBizType, SummaryResult>()
        // Without a decision there are no sub types to build, so the map comes back empty.
        bizDecisionResult ?: return result
        // Each sub type's service list is copied into a new ArrayList, and an empty list is used
        // when the entry is null, so processors never receive null.
        bizDecisionResult.subServiceMap.keys.forEach { subBizType ->
            val serviceList = ArrayList(bizDecisionResult.subServiceMap[subBizType] ?: emptyList<BriefServiceInfo>())
            val subBizProcessor = bizProcessor.subBizProcessors[subBizType]
            // Stays null when the source data is null, when no processor is registered for the sub
            // type, or when the processor returns null. All three cases lead to the warning below.
            var summary = bizData.data?.let { subBizProcessor?.buildTopBrief(it, bizResult, serviceList) }
            if (summary != null) {
                result[subBizType] = summary
            } else {
                if (AppLogger.logPrinter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(
                        TAG,
                        "extractSummaryWithSubBiz subBizType: $subBizType, TopSummary is null",
                        false, "", false, 1, false, null
                    )
                }
            }
        }
        return result
    }

    /**
     * sortedWith is stable, so sub types with equal sortOrder keep the result map's insertion
     * order, which follows the iteration order of subServiceMap.
     */
    class BizTypeComparator : Comparator<BriefSubBizType> {
        override fun compare(a: BriefSubBizType, b: BriefSubBizType): Int {
            return compareValues(a.sortOrder, b.sortOrder)
        }

    }

    companion object {
        private const val TAG = "CalendarTopSummaryExtractor"
    }
}
