/*
 * Plugs the commuting-specific pieces into the generic processing pipeline of
 * BaseBizDataProcessor. The pieces are the source fetcher, the top and normal summary extractors,
 * the card greeting aggregator and the service decider. Each getter returns the single instance
 * built when the processor is constructed, so any state a component keeps lives as long as the
 * processor. process only adds an INFO log line before handing the candidate to the base
 * implementation.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.commuting

import android.util.Log
import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import app.traffic.CommutingData

/**
 * 通勤业务处理器
 */
class CommutingBizProcessor(context: Context) : BaseBizDataProcessor<CommutingData>(context) {
    /**
     * Returns the same text as TAG, so log lines and the business name match.
     */
    override fun getBizName(): String = "CommutingBizProcessor"
    override fun getBizType(): BriefBizType = BriefBizType.TRAFFIC
    /**
     * Every provider is created eagerly with the same Context, so building the processor also
     * builds all five components.
     */
    private val sourceDataFetcher : CommutingSourceDataFetcher = CommutingSourceDataFetcher(context)
    private val topSummaryExtractor = CommutingSummaryExtractor(context)
    private val normalSummaryExtractor = CommutingNormalSummaryExtractor(context=context)

    private val cardSummaryGenerator = CommutingGreetingProvider()
    /**
     * Stored as the interface type. The getter's return type is nullable, but this processor
     * always returns a non-null decider.
     */
    private val decisionProvider: ServiceDecision<CommutingData> = CommutingServiceDecider()

    override fun getSourceDataProvider(): BizSourceFetcher<CommutingData> {
        return sourceDataFetcher
    }

    override fun getTopSummaryProvider(): SummaryExtractor<CommutingData> {
        return topSummaryExtractor
    }

    override fun getNormalSummaryProvider(): SummaryExtractor<CommutingData> {
        return normalSummaryExtractor
    }

    override fun getDecisionProvider(): ServiceDecision<CommutingData>? {
        return decisionProvider
    }

    override fun getCardSummaryGenerator(): BizAggregator<CommutingData> {
        return cardSummaryGenerator
    }

    override suspend fun process(candidate: BriefCandidateBiz): BizFlowItem<CommutingData>? {
        // Checking the print level first means the message string with the candidate's bizType is
        // only built when INFO output is enabled.
        if (AppLogger.printer.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.i(TAG, "process: 开始处理通勤业务，业务类型: ${candidate.bizType}")
        }
        // Whatever the base pipeline returns, including null, goes back to the caller unchanged.
        return super.process(candidate)
    }

    companion object {
        private const val TAG = "CommutingBizProcessor"
    }
}
