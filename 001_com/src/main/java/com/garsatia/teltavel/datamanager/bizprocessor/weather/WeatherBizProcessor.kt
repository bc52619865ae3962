/*
 * Plugs the weather business into the shared BaseBizDataProcessor pipeline by handing back
 * weather-specific collaborators: a source fetcher, a service decision, a card aggregator, and
 * normal and top summary extractors. Each getter builds a new instance on the context passed to
 * the base class, so this class keeps no state beyond the fixed business type.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * 天气业务数据处理器，继承 [BaseBizDataProcessor]
 */
class WeatherBizProcessor(context: Context) : BaseBizDataProcessor<WeatherData>(context) {

    private val bizType = BriefBizType.WEATHER

    override fun getBizType(): BriefBizType {
        return bizType
    }

    /**
     * A new provider is created on every call, so callers that need the same instance across calls
     * must keep it themselves.
     */
    override fun getCardSummaryGenerator(): BizAggregator<WeatherData> {
        return WeatherCardSummaryProvider(context)
    }

    override fun getNormalSummaryProvider(): SummaryExtractor<WeatherData> {
        return WeatherNormalSummaryExtractor(context)
    }

    override fun getDecisionProvider(): ServiceDecision<WeatherData>? {
        return WeatherServiceDecision(context)
    }

    override fun getSourceDataProvider(): BizSourceFetcher<WeatherData> {
        return WeatherSourceDataFetcher(context)
    }

    /**
     * The name is a fixed literal and is not derived from bizType.
     */
    override fun getBizName(): String {
        return "WeatherBizProcessor"
    }

    override fun getTopSummaryProvider(): SummaryExtractor<WeatherData> {
        return WeatherTopSummaryExtractor(context)
    }
}
