/*
 * Wires the health business type into the shared base processor by building a source fetcher, two
 * summary extractors, a decision object and a card aggregator, each given this processor, and
 * returning them from the base class's provider hooks. The init block fills subProcessors, which
 * HealthServiceDecision and HealthTopSummaryExtractor read back to do per-sub-business work. Step
 * and sleep processors are always registered; menstruation and sport-status processors are
 * registered only on OS 16.1 or later. process only logs before delegating to the base class, and
 * getSortedSubProcessors gives collaborators a fixed order over the map.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.util.Log
import android.content.Context
import com.oplus.ums.common.utils.ApplicationUtil
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.MenstrualProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.SleepProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.SportsRecordsProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz.StepInfoProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import androidx.collection.ArrayMap
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

class HealthBizProcessor(context: Context) : BaseBizDataProcessor<HealthSourceData>(context) {

    private val bizType: BriefBizType = BriefBizType.HEALTH

    private val detailExtractor = HealthSourceDataFetcher(context, this)
    private val topSummaryExtractor = HealthTopSummaryExtractor(context, this)
    private val normalSummaryExtractor = HealthNormalSummaryExtractor(context, this)
    /**
     * Declared nullable to match getDecisionProvider's return type, though it is always
     * constructed here.
     */
    private val serviceDecision: HealthServiceDecision? = HealthServiceDecision(context, this)
    private val cardSummaryExtractor = HealthCardSummaryExtractor(this)
    /**
     * Filled only by registerSubProcessor during init and read directly by the top-summary
     * extractor; its iteration follows ArrayMap's internal layout rather than registration order,
     * so callers needing an order use getSortedSubProcessors.
     */
    val subProcessors = ArrayMap<BriefSubBizType, HealthSubBizProcessor>()

    init {
        this.registerSubProcessor(
            BriefSubBizType.HEALTH_STEP_INFO,
            StepInfoProcessor(context)
        )
        // On older OS versions these two sub-business types get no processor, so decision building
        // skips them and top-summary extraction logs a null summary for them.
        if (ApplicationUtil.isAtLeastOsVersion16Dot1()) {
            this.registerSubProcessor(
                BriefSubBizType.HEALTH_MENSTRUATION,
                MenstrualProcessor(context)
            )
            this.registerSubProcessor(
                BriefSubBizType.HEALTH_SPORT_STATUS,
                SportsRecordsProcessor(context)
            )
        } else {
            if (AppLogger.logFilter.shouldPrint(Log.INFO, getLogTag(), "")) {
                AppLogger.info(
                        getLogTag(),
                    "<OS16, init not register MenstrualProcessor、SportsRecordsProcessor",
                    false, "", false, 1, false, null
                )
            }
        }
        // Registration order has no effect on processing order, because consumers iterate through
        // getSortedSubProcessors.
        this.registerSubProcessor(
            BriefSubBizType.HEALTH_SLEEP_DATA,
            SleepProcessor(context)
        )
    }

    override fun getBizType(): BriefBizType = bizType

    override suspend fun process(candidateBiz: BriefCandidateBiz): BizFlowItem<HealthSourceData>? {
        if (AppLogger.logFilter.shouldPrint(Log.INFO, getLogTag(), "")) {
            AppLogger.info(getLogTag(), "process: health biz: ${candidateBiz.bizType.name}", false, "", false, 1, false, null)
        }
        return super.process(candidateBiz)
    }

    override fun getCardSummaryGenerator(): BizAggregator<HealthSourceData> {
        return cardSummaryExtractor
    }

    override fun getNormalSummaryProvider(): SummaryExtractor<HealthSourceData> {
        return normalSummaryExtractor
    }

    override fun getDecisionProvider(): ServiceDecision<HealthSourceData>? {
        return serviceDecision
    }

    override fun getSourceDataProvider(): BizSourceFetcher<HealthSourceData> {
        return detailExtractor
    }

    override fun getBizName(): String = "HealthBizProcessor"

    override fun getTopSummaryProvider(): SummaryExtractor<HealthSourceData> {
        return topSummaryExtractor
    }

    /**
     * Returns true because this processor's work is split across the sub-processors registered in
     * init.
     */
    override fun supportsSubBiz(): Boolean = true

    /**
     * 获取按子 Biz 类型排序后的子 Biz 处理器列表。
     */
    fun getSortedSubProcessors(): ArrayList<HealthSubBizProcessor> {
        // Keys are ordered by BriefSubBizTypeAscComparator, which fixes the order in which
        // HealthServiceDecision queries sub-processors and appends their services.
        val sortedTypes = subProcessors.keys.sortedWith(BriefSubBizTypeAscComparator<BriefSubBizType>())
        return ArrayList<HealthSubBizProcessor>(sortedTypes.size).also { list ->
            for (bizType in sortedTypes) {
                // Each key was read from this same map's key set, so the lookup returns its
                // registered processor.
                list.add(subProcessors[bizType]!!)
            }
        }
    }

    private fun registerSubProcessor(bizType: BriefSubBizType, processor: HealthSubBizProcessor) {
        // A repeated type replaces the earlier processor; if the put throws, the error is logged
        // and that type stays unregistered instead of failing construction.
        try {
            subProcessors[bizType] = processor
        } catch (e: Exception) {
            if (AppLogger.logFilter.shouldPrint(Log.ERROR, "HealthBizProcessor", "")) {
                AppLogger.error(
                        "HealthBizProcessor", "registerProcessor failed，bizType: $bizType", false, "", false, 1, false, e
                )
            }
        }
    }
}
