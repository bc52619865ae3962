/*
 * Assembles the device-usage business processor. It owns an insertion-ordered map of
 * sub-processors and one instance each of a source fetcher, a service decision, top and normal
 * summary extractors and a greeting aggregator, which the overridden getters hand out. The
 * fetcher, the decision and the top extractor each receive this processor and read its
 * sub-processor map when their methods run. As a result, the data-usage and app-usage
 * sub-processors registered in the init block drive fetching, deciding and summary building.
 * Property initializers and the init block run in textual order during construction.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device

import android.content.Context
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz.DeviceDataUsageProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.device.subbiz.DurationProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import summary.DeviceNormalSummary
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class DeviceBizProcessor(context: Context) : BaseBizDataProcessor<DeviceNormalSummary>(context) {

    override fun getBizType(): BriefBizType = BriefBizType.DEVICE_USAGE

    /**
     * LinkedHashMap keeps registration order, so every loop over it visits DEVICE_DATA_USAGE
     * before DEVICE_APP_USAGE. It must stay declared above the init block, or registerSubProcessor
     * would write to a map that has not been created yet.
     */
    val subBizProcessors: LinkedHashMap<BriefSubBizType, BizServiceProvider> = LinkedHashMap()

    override suspend fun process(request: BriefCandidateBiz): BizFlowItem<DeviceNormalSummary>? {
        AppLogger.i(TAG, "process: device biz: ${request.bizType.name}")
        return super.process(request)
    }

    override fun getBizName(): String = TAG

    override fun getSourceDataProvider(): BizSourceFetcher<DeviceNormalSummary> = sourceDataFetcher
    override fun getDecisionProvider(): ServiceDecision<DeviceNormalSummary>? = serviceDecision

    override fun getTopSummaryProvider(): SummaryExtractor<DeviceNormalSummary> =
        topSummaryExtractor

    override fun getNormalSummaryProvider(): SummaryExtractor<DeviceNormalSummary> =
        normalSummaryExtractor

    override fun getCardSummaryGenerator(): BizAggregator<DeviceNormalSummary> = aggregator

    override fun supportsSubBiz(): Boolean {
        return true
    }

    /**
     * 注册子卡服务实现
     *
     * @param bizType 业务类型
     */
    fun registerSubProcessor(
        bizType: BriefSubBizType,
        processor: BizServiceProvider
    ) {
        // Registering a type that is already present replaces its processor but keeps its original
        // position in the iteration order. Any exception is logged and swallowed, so construction
        // continues.
        try {
            subBizProcessors[bizType] = processor
            AppLogger.i(TAG, "registerProcessor processor: $processor")
        } catch (e: Exception) {
            AppLogger.e(
                TAG,
                "registerProcessor failed，bizType: $bizType",
                e
            )
        }
    }

    /**
     * These components receive this processor before the init block has run. Because they only
     * read subBizProcessors inside their methods, they still see the sub-processors registered
     * afterwards.
     */
    val sourceDataFetcher =
        DeviceSourceDataFetcher(context, this)

    val serviceDecision: DeviceServiceDecision? =
        DeviceServiceDecision(context, this)

    val topSummaryExtractor =
        DeviceTopSummaryExtractor(context, this)

    val normalSummaryExtractor =
        DeviceNormalSummaryExtractor(context, this)

    val aggregator =
        DeviceUsageGreetingProvider()

    init {
        registerSubProcessor(
            BriefSubBizType.DEVICE_DATA_USAGE,
            DeviceDataUsageProcessor(context)
        )
        registerSubProcessor(
            BriefSubBizType.DEVICE_APP_USAGE,
            DurationProcessor(context)
        )
    }


    companion object {
        private const val TAG = "DeviceBizProcessor"
    }
}
