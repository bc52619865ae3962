/*
 * Builds a local template summary for the ending section. It counts the decided normal services by
 * serviceSelfType (1 travel, 2 pay, 3 prepayment), turns each count into a localized phrase and
 * joins the phrases into one sentence. Only the decision result is read; the source data and
 * request are ignored, and the sub-business variant always returns an empty map.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import app.log.AppLogger.logD
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class EndingNormalSummaryExtractor(
    private val context: Context,
) : SummaryExtractor<EndingServicesData> {
    private val TAG = "EndingNormalSummaryExtractor"

    override suspend fun extractSummaryWithSubBiz(
        source: BizSourceData<EndingServicesData>,
        request: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // 本场景不需要实现，直接 return emptyMap()
        return emptyMap()
    }

    override suspend fun extractSummary(
        source: BizSourceData<EndingServicesData>,
        request: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        logD(TAG, "extractSummary: 开始结尾服务区摘要")

        // 根据决策结果构建摘要内容
        decisionResult?.let { result ->
            val services = result.normalServices
            // With no decision or no normal services, the let block exits without returning, so
            // control falls through to the final return null.
            if (services.isNullOrEmpty()) return@let

            val summaryContentList = mutableListOf<String>()
            // 服务自身类型：1 出行，2 支付，3 预付
            services.filter { it.serviceSelfType == 1 }.let {
                // Each type is counted on its own, and a phrase is added only when getCountSummary
                // returns non-null, so the list holds zero to three phrases. Services with any
                // other serviceSelfType are not counted anywhere.
                val travelContent = CalendarSummaryUtils.getCountSummary(
                    context,
                    R.string.ending_service_summary_format_travel,
                    it.size
                )
                travelContent?.let { content ->
                    summaryContentList.add(content)
                }
            }
            // Same pattern for type 2, pay services, using the pay format string.
            services.filter { it.serviceSelfType == 2 }.let {
                val travelContent =
                    CalendarSummaryUtils.getCountSummary(context, R.string.ending_service_summary_format_pay, it.size)
                travelContent?.let { content ->
                    summaryContentList.add(content)
                }
            }
            // Same pattern for type 3, prepayment services.
            services.filter { it.serviceSelfType == 3 }
                .let {
                    val travelContent = CalendarSummaryUtils.getCountSummary(
                        context,
                        R.string.ending_service_summary_format_pepayment,
                        it.size
                    )
                    travelContent?.let { content ->
                        summaryContentList.add(content)
                    }
                }
            // 组合摘要
            val content = context.getString(
                R.string.ending_normal_summary_format,
                summaryContentList.joinToString("，")
            )
            // Example: types [1, 1, 2] give counts 2, 1 and 0. The non-null phrases are joined
            // with a full-width comma and placed into ending_normal_summary_format; an empty list
            // joins to an empty string and still gets formatted. This return exits the whole
            // function, not just the let block.
            return SummaryResult(
                localSummary = BriefSummary(
                    content = content,
                    summaryType = SummaryType.LOCAL_TEMPLATE
                )
            )
        }
        // Reached only when decisionResult is null or has no normal services.
        return null
    }
}
