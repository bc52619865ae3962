/*
 * Wires the calendar business into the shared pipeline of BaseBizDataProcessor by supplying its
 * data collector, two summary extractors, a service decision and a card aggregator, and keeps a
 * map of sub-business processors keyed by BriefSubBizType. The top summary extractor gets this
 * instance so it can read that map when it extracts summaries. process only logs and then defers
 * to the base implementation.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.content.Context
import android.util.Log
import calendar.CalendarData
import androidx.collection.ArrayMap
import com.garsatia.teltavel.datamanager.bizprocessor.BaseBizDataProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TodaySubBizProcessor
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz.TomorrowSubBizProcessor
import com.garsatia.teltavel.foundation.model.BizFlowItem
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.datamanager.api.BizAggregator
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher
import com.garsatia.teltavel.datamanager.api.ServiceDecision
import com.garsatia.teltavel.datamanager.api.SubBizProcessor
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import app.log.AppLogger

class CalendarBizProcessor(context: Context) : BaseBizDataProcessor<CalendarData>(context) {
    override fun getBizType(): BriefBizType = BriefBizType.CALENDAR

    override fun getBizName(): String = "CalendarBizProcessor"

    private val dataCollector = CalendarDataCollector(context)
    /**
     * Receives this while construction is still running; the extractor only stores the reference
     * and reads subBizProcessors later.
     */
    private val topSummaryExtractor = CalendarTopSummaryExtractor(context, this)
    private val normalSummaryExtractor = CalendarNormalSummaryExtractor(context, this)
    private val serviceDecision: ServiceDecision<CalendarData>? = CalendarServiceDecision(context, this)
    private val summaryBuilder = CalendarCardSummaryExtractor(context)
    @JvmField
    val subBizProcessors = ArrayMap<BriefSubBizType, SubBizProcessor<CalendarData>>()

    /**
     * Must stay below the subBizProcessors declaration, because Kotlin runs property initializers
     * and init blocks in source order and the map has to exist before registration.
     */
    init {
        registerSubBizProcessor(BriefSubBizType.CALENDAR_TODAY, TodaySubBizProcessor(context))
        registerSubBizProcessor(BriefSubBizType.CALENDAR_TOMORROW, TomorrowSubBizProcessor(context))
    }

    fun getSubBizProcessors(): ArrayList<SubBizProcessor<CalendarData>>? {
        // Callers get processors in BriefSubBizTypeComparator order, not in the map's internal
        // order.
        val keys = subBizProcessors.keys.toList().sortedWith(BriefSubBizTypeComparator<BriefSubBizType>())

        val result: ArrayList<SubBizProcessor<CalendarData>> = arrayListOf()
        // Every key comes from the map itself, so each lookup finds a processor. With nothing
        // registered the result is an empty list, not null.
        keys.forEach {
            val processor = subBizProcessors[it]
            processor.let { processor ->
                result.add(processor!!)
            }
        }
        return result
    }

    override fun getSourceDataProvider(): BizSourceFetcher<CalendarData> = dataCollector

    override fun getTopSummaryProvider(): SummaryExtractor<CalendarData> = topSummaryExtractor

    override fun getNormalSummaryProvider(): SummaryExtractor<CalendarData> = normalSummaryExtractor

    override fun getDecisionProvider(): ServiceDecision<CalendarData>? = serviceDecision

    override fun getCardSummaryGenerator(): BizAggregator<CalendarData> = summaryBuilder

    fun registerSubBizProcessor(
        subType: BriefSubBizType, processor: SubBizProcessor<CalendarData>
    ) {
        // Registering the same sub type again replaces the earlier processor. A failure is logged
        // when the logger allows it and is not rethrown.
        try {
            subBizProcessors[subType] = processor
        } catch (e: Exception) {
            if (AppLogger.logPrinter.shouldPrint(Log.ERROR, getBizName(), "")) {
                AppLogger.error(getBizName(), "registerProcessor failed，bizType: $subType", false, "", false, 1, false, e)
            }
        }
    }

    override suspend fun process(bizCandidate: BriefCandidateBiz): BizFlowItem<CalendarData>? {
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, getBizName(), "")) {
            AppLogger.info(
                getBizName(),
                "process: 开始处理日历业务，业务类型: ${bizCandidate.bizType.typeName}",
                false, "", false, 1, false, null
            )
        }

        // All fetching, deciding and summarising is left to the base class.
        return super.process(bizCandidate)
    }
}
