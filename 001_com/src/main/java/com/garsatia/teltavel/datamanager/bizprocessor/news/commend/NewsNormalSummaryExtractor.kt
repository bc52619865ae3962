/*
 * Produces the normal summary for news from a local string template. The text depends on two
 * flags: whether the fetched data reports agreement and whether isMorning() is true. These choose
 * one of four string resources. The summary ignores the service decision and provides no
 * sub-business summaries. Missing data or a thrown Exception yields null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.commend

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.base.isMorning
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

class NewsNormalSummaryExtractor(private val context: Context) : SummaryExtractor<NewsData> {

    override suspend fun extractSummary(
        bizData: BizSourceData<NewsData>,
        newsData: BriefRequest,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        // The decision argument is ignored; only the source data decides the result.
        return extractNormalSummary(bizData, newsData)
    }

    override suspend fun extractSummaryWithSubBiz(
        bizData: BizSourceData<NewsData>,
        newsData: BriefRequest,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // Always empty, so no per-sub-business summaries come from this extractor.
        return emptyMap()
    }

    /**
     * For example, isAgreement true with isMorning() false selects ai_new_normal_summary_default,
     * while isAgreement false with isMorning() true selects
     * ai_new_normal_summary_no_agreement_morning.
     */
    suspend fun extractNormalSummary(bizData: BizSourceData<NewsData>, briefRequest: BriefRequest): SummaryResult? {
        AppLogger.info(TAG, "extractSummary: start")
        return try {
            val newsData = bizData.data
            if (newsData == null) {
                AppLogger.warn(TAG, "extractSummary: newsData == null")
                // This return leaves the function directly with null; the catch block is not
                // involved.
                return null
            }
            val summary = BriefSummary(
                content = if (newsData.isAgreement) {
                    if (isMorning()) {
                        context.getString(R.string.ai_new_normal_summary_morning)
                    } else {
                        context.getString(R.string.ai_new_normal_summary_default)
                    }
                } else {
                    if (isMorning()) {
                        context.getString(R.string.ai_new_normal_summary_no_agreement_morning)
                    } else {
                        context.getString(R.string.ai_new_normal_summary_no_agreement_default)
                    }
                },
                summaryType = SummaryType.LOCAL_TEMPLATE
            )
            // Marked LOCAL_TEMPLATE because the text comes from resources, not from the news
            // content itself.
            SummaryResult(summary).also {
                AppLogger.info(TAG, "extractSummary: succeed")
            }
        } catch (e: Exception) {
            // Only Exception subclasses are caught here, and each one is logged and turned into
            // null.
            AppLogger.error(TAG, "extractSummary: error", e)
            null
        }
    }

    companion object {
        private const val TAG = "NewsNormalSummaryExtractor"
    }
}
