package com.garsatia.teltavel.datamanager.bizprocessor.news.commend

import android.content.Context
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import app.log.AppLogger
import app.traffic.NewsData
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * The news top summary: the top summary text that the source data carries, or null without data.
 */
class NewsTopSummaryExtractor(private val context: Context) : SummaryExtractor<NewsData> {

    override suspend fun extractSummary(
        bizData: BizSourceData<NewsData>,
        newsData: BriefRequest,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        val data = bizData.data
        if (data == null) {
            AppLogger.warn(TAG, "extractSummary: newsData == null")
            return null
        }
        return SummaryResult(BriefSummary(data.topSummaryData, SummaryType.LOCAL_TEMPLATE))
    }

    override suspend fun extractSummaryWithSubBiz(
        bizData: BizSourceData<NewsData>,
        newsData: BriefRequest,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> = emptyMap()

    companion object {
        private const val TAG = "NewsTopSummaryExtractor"
    }
}
