/*
 * Supplies the AI_NEWS business type to the shared base processor. It builds one instance of each
 * collaborator: a source fetcher, a top and a normal summary extractor, a service decision and a
 * card summary extractor. It hands them out through the overridden provider getters. process is
 * the gate. It runs two checks, device support for news and then the AI_NEWS switch. It calls
 * super.process only when both pass; otherwise it returns null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.commend

import android.content.Context
import teltavel.SettingsProviderHolder
import com.oplus.shortcuts.news.widget.NewsWidgetClient
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.settings.data.ValteVexType
import app.log.AppLogger
import app.traffic.NewsData
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class NewsBizProcessor(context: Context) : BaseBizDataProcessor<NewsData>(context) {
    override fun getBizType() = BriefBizType.AI_NEWS
    /**
     * Instance handed out by getSourceDataProvider.
     */
    private val compactExtractor: NewsSourceDataFetcher = NewsSourceDataFetcher(context)
    private val topSummaryProvider: NewsTopSummaryExtractor = NewsTopSummaryExtractor(context)
    private val normalSummaryProvider: NewsNormalSummaryExtractor = NewsNormalSummaryExtractor(context)
    /**
     * Always built here, so never null in practice. The nullable type only matches
     * getDecisionProvider's return type.
     */
    private val briefExtractor: NewsServiceDecision? = NewsServiceDecision()
    private val cardSummaryExtractor: NewsCardSummaryExtractor = NewsCardSummaryExtractor(context)

    override fun getBizName() = "NewsBizProcessor"
    override fun getSourceDataProvider(): BizSourceFetcher<NewsData> = compactExtractor
    override fun getTopSummaryProvider(): SummaryExtractor<NewsData> {
        return topSummaryProvider
    }

    override fun getNormalSummaryProvider(): SummaryExtractor<NewsData> {
        return normalSummaryProvider
    }

    override fun getDecisionProvider(): ServiceDecision<NewsData>? = briefExtractor
    override fun getCardSummaryGenerator(): BizAggregator<NewsData> {
        return cardSummaryExtractor
    }

    /**
     * The order is fixed: device support first, then the user switch. A failure at either step
     * returns null before the base pipeline runs, so no provider above is consulted for that
     * request.
     */
    override suspend fun process(request: BriefRequest): BizFlowItem<NewsData>? {
        AppLogger.info(getBizName(), "process: 开始处理资讯业务，业务类型: ${request.bizType.typeName}")

        if (!NewsWidgetClient.isSupportNews(context)) {
            AppLogger.info(getBizName(), "process: 不支持资讯业务")
            return null
        }

        // NewsCardSummaryExtractor tests this same switch inside getCardSummary, so turning it off
        // also suppresses the card greeting.
        if (!SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.AI_NEWS)) {
            AppLogger.info(getBizName(), "process: 快讯业务开关已关闭")
            return null
        }

        return super.process(request)
    }
}
