/*
 * Builds the topic-subscription brief item by plugging a fetcher, two summary extractors, a
 * greeting provider and a decision fallback into BaseBizDataProcessor through its provider
 * getters. process first checks that the device supports subscriptions, then checks the
 * topic-recommendation switch. Only when both pass does it hand the request to the base flow,
 * which works with the components those getters return.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.news.subscriber

import android.content.Context
import com.oplus.shortcuts.news.NewsCompat
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.settings.data.ValteVexType
import teltavel.SettingsProviderHolder
import app.log.AppLogger
import app.traffic.NewsSubscriberData

/**
 * 话题订阅业务处理器
 *
 * - [dataFetcher]   → NewsSubscriberDataFetcher
 * - [listStore]     → NewsSubscriberSummaryExtractor
 * - [detailStore]   → NewsSummaryExtractor
 * - [cacheStore]    → NewsGreetingProvider
 * - [retryStore]    → NewsServiceDecisionFallback
 */
class NewsSubscriberBizProcessor(appContext: Context): BaseBizDataProcessor<NewsSubscriberData>(appContext){

    private val dataFetcher = NewsSubscriberDataFetcher(appContext)
    private val listStore = NewsSubscriberSummaryExtractor()
    private val detailStore = NewsSummaryExtractor()
    private val cacheStore = NewsGreetingProvider()
    /**
     * Typed nullable to match what getDecisionProvider returns, but it is always constructed here,
     * so that getter never yields null in this class.
     */
    private val retryStore: NewsServiceDecisionFallback? = NewsServiceDecisionFallback()

    override fun getBizName() = "NewsSubscriberBizProcessor"
    /**
     * Same type the fetcher stamps on each BizSourceData it builds.
     */
    override fun getBizType() = BriefBizType.AI_TOPIC_TRACKING

    override fun getSourceDataProvider() = dataFetcher

    override fun getNormalSummaryProvider() = listStore

    override fun getTopSummaryProvider() = detailStore

    override fun getCardSummaryGenerator() = cacheStore

    override fun getDecisionProvider() = retryStore

    /**
     * Gates are checked in order, support first and then the switch; when either fails the method
     * returns null before super.process is reached.
     */
    override suspend fun process(request: BriefRequest): BizFlowItem<NewsSubscriberData>? {
        AppLogger.i(getBizName(), "process: 开始处理话题订阅业务，业务类型:${request.bizType.name}")

        // 判断是否支持话题业务
        if (!NewsCompat.isSupportSubscriber(context)) {
            AppLogger.i(getBizName(), "process: 不支持资讯业务")
            return null
        }

        // 判断话题追踪业务开关
        if (!SettingsProviderHolder.valteVexProvider.isSwitchEnabled(ValteVexType.TOPIC_RECOMMENDATIONS)) {
            AppLogger.i(getBizName(), "process: 话题追踪业务开关已关闭")
            return null
        }

        return super.process(request)
    }
}
