/*
 * Produces the health top summary from the per-sub-business services chosen by
 * HealthServiceDecision. extractSummaryWithSubBiz walks the decision's subServiceMap and asks the
 * matching registered sub-processor to turn the source data and those services into a summary.
 * extractSummary then returns the summary of the sub-business type with the smallest priority
 * value. Without a decision result or sub-service map, or when no sub-processor yields a summary,
 * the result is null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.util.Log
import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * Health 专属的 TopSummary 提取器。
 * 基于各子 Biz 的提取结果汇总 Top Summary。
 */
class HealthTopSummaryExtractor(
    context: Context,
    private val bizProcessor: HealthBizProcessor
) : SummaryExtractor<HealthSourceData> {

    companion object {
        private val TAG: String = HealthTopSummaryExtractor::class.java.simpleName
    }

    override suspend fun extractSummary(
        sourceData: BizSourceData<HealthSourceData>,
        candidateBiz: BriefCandidateBiz,
        serviceDecResult: ServiceDecisionResult?
    ): SummaryResult? {
        val subBizSummaryResult = this.extractSummaryWithSubBiz(sourceData, candidateBiz, serviceDecResult)
        if (AppLogger.logFilter.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.info(
                TAG,
                "extractSummary  subBizSummaryResult：" + subBizSummaryResult
                    + " bizDecisionResult:" + serviceDecResult + " ",
                false, "", false, 1, false, null
            )
        }
        // For example, if types with priorities 2 and 5 both produced summaries, the sorted keys
        // start with the priority-2 type and its summary is returned.
        if (subBizSummaryResult.isNotEmpty()) {
            // 返回 priority 最小的子 Biz 的 TopSummary
            return subBizSummaryResult.keys.sortedWith(BizTypeComparator()).firstOrNull()
                ?.let { subBizSummaryResult[it] }
        }
        // Reached when no sub-business produced a summary, including a null decision result or a
        // null subServiceMap.
        return null
    }

    override suspend fun extractSummaryWithSubBiz(
        sourceData: BizSourceData<HealthSourceData>,
        candidateBiz: BriefCandidateBiz,
        serviceDecResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // Keeps the iteration order of subServiceMap; extractSummary does not depend on it because
        // it sorts by priority.
        val subBizSummaries = LinkedHashMap<BriefSubBizType, SummaryResult>()
        if (serviceDecResult == null) return subBizSummaries
        val subBizMap = serviceDecResult.subServiceMap ?: return subBizSummaries
        for (biz in subBizMap.keys) {
            // A missing list becomes empty, so the sub-processor still runs with no services.
            val serviceInfos = subBizMap[biz] ?: emptyList()
            // A type without a registered processor, such as those skipped on older OS versions,
            // yields null here and is only logged.
            val subBizProcessor = bizProcessor.subProcessors[biz]
            val topSummary: SummaryResult? = subBizProcessor?.fillHealthData(sourceData.data, serviceInfos)
            if (topSummary != null) {
                subBizSummaries[biz] = topSummary
            } else {
                if (AppLogger.logFilter.shouldPrint(Log.WARN, TAG, "")) {
                    AppLogger.warn(
                        TAG,
                        "extractSummaryWithSubBiz subBizType: $biz, TopSummary is null",
                        false, "", false, 1, false, null
                    )
                }
            }
        }
        return subBizSummaries
    }

    /**
     * Equal priorities compare as equal; since sortedWith is stable, the earlier key in map order
     * then wins.
     */
    private class BizTypeComparator : Comparator<BriefSubBizType> {
        override fun compare(o1: BriefSubBizType, o2: BriefSubBizType): Int =
            compareValues(o1.priority, o2.priority)
    }
}
