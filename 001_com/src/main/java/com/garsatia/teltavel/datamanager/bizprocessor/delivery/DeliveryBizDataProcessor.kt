package com.garsatia.teltavel.datamanager.bizprocessor.delivery

import android.content.Context
import app.traffic.DeliveryData
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BriefBizType

/**
 * Delivery Business Data Processor
 *
 * Responsible for fetching and processing basic data
 * such as express delivery data, generating normal and detailed summaries,
 * and providing Greeting service decision support.
 *
 * @param context Application context
 */
class DeliveryBizDataProcessor(context: Context) : BaseBizDataProcessor<DeliveryData>(context) {

    override fun getBizName(): String {
        return "DeliveryBizProcessor"
    }

    override fun getBizType(): BriefBizType = BriefBizType.DELIVERY
    /**
     * Each collaborator is created once per processor and handed out by the getters below, so
     * every call returns the same instance.
     */
    val sourceDataFetcher: DeliverySourceDataFetcher = DeliverySourceDataFetcher(context)
    val detailSummaryExtractor: DeliveryTopSummaryExtractor = DeliveryTopSummaryExtractor(context)
    val summaryExtractor: DeliveryNormalSummaryExtractor = DeliveryNormalSummaryExtractor(context)
    private val cardSummaryGenerator: DeliveryGreetingProvider = DeliveryGreetingProvider()
    /**
     * Declared nullable to match the decision provider slot, but this class always assigns a
     * non-null value.
     */
    private val decisionProvider: DeliveryServiceDecision? = DeliveryServiceDecision()

    /**
     * The "top" summary slot is served by the detail extractor; the normal slot uses the plain
     * extractor.
     */
    override fun getTopSummaryProvider() = detailSummaryExtractor

    override fun getNormalSummaryProvider() = summaryExtractor

    override fun getCardSummaryGenerator() = cardSummaryGenerator

    override fun getDecisionProvider() = decisionProvider

    override fun getSourceDataProvider() = sourceDataFetcher
}
