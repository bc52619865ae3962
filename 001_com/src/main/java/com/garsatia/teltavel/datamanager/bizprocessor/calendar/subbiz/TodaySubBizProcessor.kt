/*
 * Turns a day's calendar data into "today" brief entries. buildNormalBriefs adds one service card
 * when there are today events, or when tomorrow has none and suggestions exist; building that card
 * also starts CalendarDataManager listening on the today events. buildTopBrief and
 * buildNormalBrief wrap the same data in a BizSourceData and hand it to the matching extractor,
 * both created once per processor.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import android.content.Context
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDataManager
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.SummaryResult
import app.log.AppLogger
import java.util.concurrent.ConcurrentHashMap
import com.garsatia.teltavel.datamanager.api.SubBizProcessor
import calendar.CalendarData

/**
 * 今日日程子业务处理器
 */
class TodaySubBizProcessor(
    context: Context
) : SubBizProcessor<CalendarData> {

    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.CALENDAR_TODAY

    /**
     * Both extractors are built from the constructor context and reused for every summary call on
     * this processor.
     */
    private val topSummaryExtractor = TodayTopSummaryExtractor(context)
    private val normalSummaryExtractor = TodayNormalSummaryExtractor(context)

    override suspend fun buildNormalBriefs(
        candidateBiz: BriefCandidateBiz,
        summaryList: ConcurrentHashMap<String, ArrayList<BriefServiceInfo>>,
        sourceData: CalendarData?
    ): ArrayList<BriefServiceInfo>? {
        if (sourceData == null) return null
        val result = ArrayList<BriefServiceInfo>()
        val todayEvents = sourceData.todayEvents
        val todayEventsSize = todayEvents?.size ?: 0
        val suggestEventSize = sourceData.suggestEvents?.size ?: 0
        val tomorrowEvents = sourceData.tomorrowEvents
        // Suggestions are only offered on an empty tomorrow: with no tomorrow events and 3
        // suggestions this is true, but with one tomorrow event it is false whatever the
        // suggestion count.
        val showSuggest = tomorrowEvents.isNullOrEmpty() && suggestEventSize > 0
        AppLogger.info(TAG, "getTodayEventsNormalService: " +
                "todayEventSize：$todayEventsSize " +
                ",suggestSize：$suggestEventSize" +
                "showSuggest:" + showSuggest)

        // Takes the first service id from the list for the current environment, so test builds and
        // release builds point at different templates.
        val template = if (EnvSwitchConfig.isTestEnv()) {
            CalendarBriefTemplate.NORMAL_EVENT.testServiceIds()[0]
        } else {
            CalendarBriefTemplate.NORMAL_EVENT.releaseServiceIds()[0]
        }
        // The card exists if today has events or suggestions are shown; when only suggestions
        // qualify, todayEvents may be null or empty when passed to startListening.
        val event = if (todayEventsSize > 0 || showSuggest) {
            // 开始监听今日日程数据
            CalendarDataManager.getInstance().startListening(todayEvents)
            BriefServiceInfo(
                serviceId = template,
                serviceType = 99,
                supportCardSizes = listOf(2),
                score = candidateBiz.bizScore,
                bizType = BriefBizType.CALENDAR,
                subBizType = BriefSubBizType.CALENDAR_TODAY,
                extras = mapOf("showSuggest" to showSuggest)
            )
        } else {
            null
        }
        // The result is either a single-element list or null, never an empty list.
        return event?.let {
            result.add(it)
            result
        }
    }

    override suspend fun buildTopBrief(
        sourceData: CalendarData,
        candidateBiz: BriefCandidateBiz,
        briefServices: ArrayList<BriefServiceInfo>
    ): SummaryResult? {
        // Wraps the raw calendar data under the CALENDAR biz type, which is the form the
        // extractors take.
        val source = BizSourceData(BriefBizType.CALENDAR, null, sourceData)
        return topSummaryExtractor.extractSummary(source, candidateBiz)
    }

    override suspend fun buildNormalBrief(
        sourceData: CalendarData,
        candidateBiz: BriefCandidateBiz,
        briefServices: ArrayList<BriefServiceInfo>
    ): SummaryResult? {
        val source = BizSourceData(BriefBizType.CALENDAR, null, sourceData)
        // The normal path calls extractSummaryChecked, while the top path calls extractSummary.
        return normalSummaryExtractor.extractSummaryChecked(source, candidateBiz)
    }

    companion object {
        private const val TAG = "CalendarTodaySubBizProcessor"
    }
}
