/*
 * Wires the NORMAL_TAIL_BIZ business into the shared processor pipeline. It hands
 * BaseBizDataProcessor a fixed source fetcher, two summary extractors, a greeting aggregator and a
 * service decision. All of them are built once per instance, and the actual processing is
 * delegated to the base class.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.ending

import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import app.log.AppLogger.logD
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class EndingBizProcessor(context: Context) :
    BaseBizDataProcessor<EndingServicesData>(context) {
    private val TAG = "EndingBizProcessor"

    override fun getBizType(): BriefBizType = BriefBizType.NORMAL_TAIL_BIZ

    override fun getBizName() = TAG

    /**
     * Providers are created together with the processor and returned unchanged by the getters
     * below, so every call sees the same instances.
     */
    private val sourceDataProvider: BizSourceFetcher<EndingServicesData> =
        EndingSourceFetcher()

    private val topSummaryProvider: SummaryExtractor<EndingServicesData> =
        EndingSummaryExtractor()

    private val normalSummaryProvider: SummaryExtractor<EndingServicesData> =
        EndingNormalSummaryExtractor(context)

    private val cardSummaryGenerator: BizAggregator<EndingServicesData> =
        EndingGreetingProvider()

    /**
     * Typed as nullable, but this class always assigns it a non-null instance.
     */
    private val decisionProvider: ServiceDecision<EndingServicesData>? =
        EndingServiceDecision(context)

    override fun getSourceDataProvider() = sourceDataProvider

    override fun getTopSummaryProvider() = topSummaryProvider

    override fun getNormalSummaryProvider() = normalSummaryProvider

    override fun getCardSummaryGenerator() = cardSummaryGenerator

    override fun getDecisionProvider() = decisionProvider

    /**
     * Adds only a debug log of the request's biz type name; the whole result comes from
     * BaseBizDataProcessor.process.
     */
    override suspend fun process(request: BriefCandidateBiz): BizFlowItem<EndingServicesData>? {
        logD(TAG, "process:  ending biz: ${request.bizType.getBizTypeName()}")

        return super.process(request)
    }
}
