package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.content.Context
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import app.traffic.CommutingData

/**
 * 通勤首页摘要提取器：授权后按本地模板给出路线摘要，未授权或无数据时无首页摘要
 */
class CommutingSummaryExtractor(context: Context) : SummaryExtractor<CommutingData> {
    private val normalExtractor = CommutingNormalSummaryExtractor(context)

    override suspend fun extractSummary(
        bizSourceData: BizSourceData<CommutingData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        if (!CommutingSourceDataFetcher.cardAuthorized) return null
        val content = normalExtractor.buildLocalSummaryContent(bizSourceData.data)
        if (content.isEmpty()) return null
        return SummaryResult(BriefSummary(content, SummaryType.LOCAL_TEMPLATE))
    }

    override suspend fun extractSummaryWithSubBiz(
        bizSourceData: BizSourceData<CommutingData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> = emptyMap()
}
