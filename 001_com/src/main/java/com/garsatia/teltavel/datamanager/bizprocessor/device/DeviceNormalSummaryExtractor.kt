/*
 * Produces device summaries per sub-business type by delegating to the sub-processors that
 * DeviceBizProcessor holds, then chooses one of them for the single-summary path.
 * extractSummaryWithSubBiz walks the sub-service keys in the decision result, looks up the
 * processor for each key and keeps every non-null buildResult. extractSummary calls it and returns
 * the entry whose key sorts first. A pending re-authorization empties both results.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.content.Context

import summary.DeviceNormalSummary

import com.oplus.ums.card.configuration.di.BriefSubBizTypeComparator
import com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper.UsageDurationAuthUtil
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult

import app.log.AppLogger

import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class DeviceNormalSummaryExtractor(
    context: Context,
    private val bizProcessor: DeviceBizProcessor,
) : SummaryExtractor<DeviceNormalSummary> {

    override suspend fun extractSummaryWithSubBiz(
        bizSourceData: BizSourceData<DeviceNormalSummary>,
        request: BriefRequest,
        bizDecisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // While UsageDurationAuthUtil.shouldReauth() is true, nothing is built, so extractSummary
        // also returns null.
        if (UsageDurationAuthUtil.shouldReauth()) {
            return emptyMap()
        }
        val subBizSummaryResult = mutableMapOf<BriefSubBizType, SummaryResult>()
        // A null decision result or a null subServiceMap gives an empty map. Only the map's keys
        // are used, not its values.
        val subBizServices = bizDecisionResult?.subServiceMap ?: return subBizSummaryResult
        for (subBizType in subBizServices.keys) {
            val processor: DeviceSubBizProcessor<DeviceNormalSummary>? =
                bizProcessor.subBizProcessors[subBizType]
            // A type with no registered processor, or whose processor returns null, is logged and
            // left out. The result can therefore hold fewer entries than subServiceMap has keys.
            if (processor == null) {
                AppLogger.info(TAG, "extractSummaryWithSubBiz subBizType: subBizType$subBizType: NormalSummary is null")
            } else {
                val normalSummary = processor.buildResult(bizSourceData.data)
                if (normalSummary != null) {
                    subBizSummaryResult[subBizType] = normalSummary
                } else {
                    AppLogger.info(TAG, "extractSummaryWithSubBiz subBizType: subBizType$subBizType: NormalSummary is null")
                }
            }
            AppLogger.info(TAG, "extractSummaryWithSubBiz subBizType:$subBizType subBizSummaryResult:$subBizSummaryResult" )
        }

        return subBizSummaryResult
    }

    override suspend fun extractSummary(
        bizSourceData: BizSourceData<DeviceNormalSummary>,
        request: BriefRequest,
        bizDecisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        val subBizSummaryResult = extractSummaryWithSubBiz(bizSourceData, request, bizDecisionResult)
        AppLogger.info(TAG, "extractSummary  bizDecisionResult:$bizDecisionResult " +
            "subBizSummaryResult：$subBizSummaryResult")
        if (subBizSummaryResult.isNotEmpty()) {
            val sortedKey = subBizSummaryResult.keys.toMutableList()
            // Keys are ordered by BriefSubBizTypeComparator(1), with its return cast to Int. For
            // example, with keys A and B where the comparator puts B first, B's summary is
            // returned.
            sortedKey.sortWith(FunctionComparator { a, b -> BriefSubBizTypeComparator(1)(a, b) as Int })
            // The map is non-empty in this branch, so index 0 always exists.
            return subBizSummaryResult[sortedKey[0]]
        } else {
            return null
        }
    }

    companion object {
        private const val TAG = "DeviceNormalSummaryExtractor"
    }
}
