/*
 * Builds top summaries for device usage from the shared source summary by delegating to the
 * registered sub-processors' buildCandidates. The plain path yields only the app-usage summary.
 * The sub-biz path yields one summary for each sub-type named in the decision result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import summary.DeviceNormalSummary
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class DeviceTopSummaryExtractor(
    context: Context,
    val bizProcessor: DeviceBizProcessor
) : SummaryExtractor<DeviceNormalSummary> {

    override suspend fun extractSummary(
        rawData: BizSourceData<DeviceNormalSummary>,
        request: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        // decisionResult is not used here; the result depends only on the app-usage sub-processor.
        return extractAppUsageSummary(rawData, request)
    }

    override suspend fun extractSummaryWithSubBiz(
        rawData: BizSourceData<DeviceNormalSummary>,
        request: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        val summaryMap = mutableMapOf<BriefSubBizType, SummaryResult>()

        // Only keys present in subServiceMap are built, so a null decision result gives an empty
        // map. The warning is logged only when the sub-type has no registered processor or
        // buildCandidates returns null, because the let block itself yields Unit.
        decisionResult?.subServiceMap?.keys?.forEach { subBizType ->
            bizProcessor.subBizProcessors[subBizType]?.buildCandidates(rawData.data)
                ?.let {
                    summaryMap[subBizType] = it
                } ?: AppLogger.w<DeviceTopSummaryExtractor>(
                "extractSummaryWithSubBiz subBizType: subBizType" +
                        "$subBizType: NormalSummary is null"
            )
        }
        return summaryMap
    }


    suspend fun extractAppUsageSummary(
        rawData: BizSourceData<DeviceNormalSummary>,
        request: BriefCandidateBiz
    ): SummaryResult? {
        // Null data, or no registered app-usage processor, gives null.
        return rawData.data?.let {
            bizProcessor.subBizProcessors[BriefSubBizType.DEVICE_APP_USAGE]?.buildCandidates(it)
        }
    }
}
