/*
 * Builds calendar card summaries from calendar source data. The single-result path always goes
 * through the fallback, which only logs whether data is present and returns a summary with no
 * title and no content. The per-sub-business path walks the decision result's sub-service map and
 * asks the matching processor in the CalendarBizProcessor's subBizProcessors for a normal brief,
 * keeping only the non-null ones.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryType
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import calendar.CalendarData

/**
 * CalendarNormalSummaryExtractor
 *
 * [通用卡片摘要提取器 - Calendar]
 *
 * 实现功能：通用卡片摘要提取
 */
class CalendarNormalSummaryExtractor(
    context: Context,
    private val calendarBizProcessor: CalendarBizProcessor
) : SummaryExtractor<CalendarData> {

    override suspend fun extractSummary(
        serviceSourceData: BizSourceData<CalendarData>,
        candidate: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): SummaryResult {
        // The decisionResult is not consulted here, so the output is the same as calling the
        // fallback directly.
        return extractSummaryFallback(serviceSourceData, candidate)
    }

    override suspend fun extractSummaryWithSubBiz(
        serviceSourceData: BizSourceData<CalendarData>,
        candidate: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // 按子业务提取摘要，无数据或无决策结果时返回空Map
        val summaryMap = mutableMapOf<BriefSubBizType, SummaryResult>()

        val dataBean = serviceSourceData.dataBean
        // If either the data bean or the decision result is null, the loop is skipped and an empty
        // map is returned.
        if (dataBean != null && decisionResult != null) {
            // 遍历各子业务，交给对应的子业务处理器提取摘要
            decisionResult.subServiceMap.forEach { (subBizType, subBizServices) ->
                val processor = calendarBizProcessor.subBizProcessors[subBizType]
                // Sub-business types with no registered processor are skipped without any entry or
                // log.
                if (processor != null) {
                    // The services are passed as a new ArrayList rather than the map's own
                    // collection.
                    val summary = processor.buildNormalBrief(dataBean, candidate, ArrayList(subBizServices))
                    // A null brief leaves that type out, so the result can have fewer keys than
                    // subServiceMap.
                    if (summary != null) {
                        summaryMap[subBizType] = summary
                    }
                }
            }
        }

        return summaryMap
    }

    /**
     * 摘要提取兜底逻辑：输出默认摘要结果
     */
    suspend fun extractSummaryFallback(
        serviceSourceData: BizSourceData<CalendarData>,
        candidate: BriefCandidateBiz
    ): SummaryResult {
        val dataBean = serviceSourceData.dataBean
        AppLogger.d(
            "CalendarNormalSummaryExtractor",
            "extractSummary: begin "
                + " serviceSourceData.dataBean is null: " + (dataBean == null)
        )

        // 不提供标题与内容，输出结果为默认值
        val title: String? = null
        val content: String? = null
        // Both values are null, so this yields SummaryResult(null, null).
        return SummaryResult(
            title?.let { BriefSummary(it, SummaryType.LOCAL_TEMPLATE) },
            content?.let { BriefSummary(it, SummaryType.REMOTE) }
        )
    }
}
