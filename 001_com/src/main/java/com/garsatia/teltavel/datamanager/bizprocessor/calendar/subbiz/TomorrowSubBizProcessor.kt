/*
 * Turns tomorrow's calendar data into brief entries and text summaries built locally from string
 * resources. buildNormalBriefs adds one service card only when tomorrow has events, and it flags
 * suggestions whenever any exist. The two summary builders read tomorrowEvents directly. The
 * normal summary counts events that are not special and picks the first such event, then adds a
 * rotating tip chosen by the day index. The top summary uses the very first event, whether special
 * or not, and adds its time and title.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.net.config.EnvSwitchConfig
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefServiceInfo
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SubBizProcessor
import calendar.CalendarData
import calendar.CalendarEvent
import calendar.CalendarProviderEvent

/**
 * 明天日程子业务处理器
 */
class TomorrowSubBizProcessor(
    private val context: Context
) : SubBizProcessor<CalendarData> {

    override fun getSubBizType(): BriefSubBizType = BriefSubBizType.CALENDAR_TOMORROW

    override suspend fun buildNormalBriefs(
        candidateBiz: BriefCandidateBiz,
        summaryList: ConcurrentHashMap<String, ArrayList<BriefServiceInfo>>,
        sourceData: CalendarData?
    ): ArrayList<BriefServiceInfo>? {
        // If the data or its tomorrow list is null, the result is null; an empty list also ends in
        // null below, because no card is built.
        val tomorrowEvents = sourceData?.tomorrowEvents ?: return null
        val result = ArrayList<BriefServiceInfo>()
        val eventSize = tomorrowEvents.size
        val suggestSize = sourceData.suggestEvents?.size ?: 0
        // Here suggestions depend only on their own count, unlike the today processor, which also
        // needs tomorrow to be empty.
        val showSuggest = suggestSize > 0
        AppLogger.info(TAG, "getNormalService: eventSize：$eventSize ,suggestSize：$suggestSize ,showSuggest：$showSuggest")

        val tomorrowTemplate = if (EnvSwitchConfig.isTestEnv()) {
            CalendarBriefTemplate.NORMAL_EVENT.testServiceIds()[0]
        } else {
            CalendarBriefTemplate.NORMAL_EVENT.releaseServiceIds()[0]
        }
        // Example: 2 tomorrow events and 0 suggestions give one card with showSuggest false; 0
        // events give null even if suggestions exist.
        val event = if (eventSize > 0) {
            BriefServiceInfo(
                serviceId = tomorrowTemplate,
                serviceType = 99,
                supportCardSizes = listOf(2),
                score = candidateBiz.bizScore,
                bizType = BriefBizType.CALENDAR,
                subBizType = BriefSubBizType.CALENDAR_TOMORROW,
                extras = mapOf("showSuggest" to showSuggest)
            )
        } else {
            null
        }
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
        return extractTopSummary(sourceData)
    }

    override suspend fun buildNormalBrief(
        sourceData: CalendarData,
        candidateBiz: BriefCandidateBiz,
        briefServices: ArrayList<BriefServiceInfo>
    ): SummaryResult? {
        return extractNormalSummary(sourceData)
    }

    /**
     * 提取明日日程普通条目摘要 (LOCAL_TEMPLATE 类型)
     */
    private suspend fun extractNormalSummary(calendarData: CalendarData?): SummaryResult? {
        if (calendarData == null) return null
        val tomorrowEvents = calendarData.tomorrowEvents ?: return null

        // An empty tomorrow gives a SummaryResult with no summary instead of null, so null stays
        // reserved for missing data.
        if (tomorrowEvents.isEmpty()) {
            return SummaryResult()
        }

        // Takes the first event in list order whose type is not special; this method does not sort
        // the list.
        val firstNonSpecialEvent = tomorrowEvents.firstOrNull {
            !it.isSpecialEvent()
        }

        // When every event is special, the text is the all-day line with the total count plus a
        // rotating special-day tip.
        val baseSummary = if (firstNonSpecialEvent == null) {
            val baseText = context.getString(R.string.calendar_normal_summary_tomorrow_all_day, tomorrowEvents.size)
            val specialTips = context.resources.getStringArray(R.array.calendar_normal_summary_tomorrow_special_day_tips)
            // The tip rotates with the day index: with 5 tips and an index of 12, tips[2] is used.
            baseText + specialTips[CalendarSummaryUtils.getDayIndex(context) % specialTips.size]
        } else {
            // This count picks the tip set: 3 or more non-special events use the busy tips, and 1
            // or 2 use the light tips.
            val nonSpecialCount = tomorrowEvents.count { !it.isSpecialEvent() }
            // An all-day first event reuses the all-day string, and the count passed in is the
            // total, special events included.
            val formattedTime = if (firstNonSpecialEvent.isAllDay) {
                context.getString(R.string.calendar_normal_summary_tomorrow_all_day, tomorrowEvents.size)
            } else {
                val earlyStart = firstNonSpecialEvent.startTime
                // For a CalendarProviderEvent whose end falls on a different calendar day from its start,
                // the date is shown with the year.
                val earlyStartDateText = if (firstNonSpecialEvent is CalendarProviderEvent) {
                    // Both Calendars use the device's default time zone, so the same-day check
                    // follows local calendar days.
                    val startCal = Calendar.getInstance().apply { timeInMillis = firstNonSpecialEvent.endTime }
                    val earlyStartCal = Calendar.getInstance().apply { timeInMillis = earlyStart }
                    if (startCal.get(Calendar.YEAR) != earlyStartCal.get(Calendar.YEAR) ||
                        startCal.get(Calendar.DAY_OF_YEAR) != earlyStartCal.get(Calendar.DAY_OF_YEAR)) {
                        CalendarDateUtils.formatWithYear(earlyStart)
                    } else {
                        CalendarDateUtils.formatMonthDay(earlyStart)
                    }
                } else {
                    CalendarDateUtils.formatMonthDay(earlyStart)
                }
                // The count passed here is the total number of tomorrow events, not the
                // non-special count.
                context.getString(
                    R.string.calendar_normal_summary_tomorrow_early_start,
                    tomorrowEvents.size,
                    earlyStartDateText
                )
            }
            val tips = if (nonSpecialCount > 2) {
                context.resources.getStringArray(R.array.calendar_normal_summary_tomorrow_busy_tips)
            } else {
                context.resources.getStringArray(R.array.calendar_normal_summary_tomorrow_light_tips)
            }
            // Uses the same day-index rotation as the special-day branch, so within one day index
            // the chosen tip stays stable.
            formattedTime + tips[CalendarSummaryUtils.getDayIndex(context) % tips.size]
        }

        // The text is tagged LOCAL_TEMPLATE because it is put together entirely from local string
        // resources.
        return SummaryResult(BriefSummary(baseSummary, SummaryType.LOCAL_TEMPLATE))
    }

    /**
     * 构建明日日程顶部要点摘要
     */
    private suspend fun extractTopSummary(calendarData: CalendarData?): SummaryResult? {
        if (calendarData == null) return null
        val tomorrowEvents = calendarData.tomorrowEvents ?: return null

        // Null data or a null list return null, but an empty list returns SummaryResult(null),
        // which matches the normal summary's empty result.
        val summary = if (tomorrowEvents.isEmpty()) {
            null
        } else {
            val firstEvent = tomorrowEvents.firstOrNull()
            val summaryText = if (firstEvent != null) {
                // The highlight color resource string is passed as a format argument, so the
                // template can colour part of its text.
                val highlightColorBlue = context.resources.getString(R.string.highlight_color_blue)
                val baseSummary = context.getString(
                    R.string.calendar_top_summary_tomorrow,
                    highlightColorBlue,
                    tomorrowEvents.size
                )

                // An all-day first event adds nothing, so the summary is then just the base line
                // with the count.
                val firstEventPart = if (!firstEvent.isAllDay) {
                    val startTime = firstEvent.startTime
                    // Here multi-day detection uses daysBetween, whereas the normal summary
                    // compares calendar fields; only a CalendarProviderEvent spanning days gets
                    // the date with the year.
                    val timeText = if (firstEvent is CalendarProviderEvent && CalendarDateUtils.daysBetween(startTime, firstEvent.endTime) != 0) {
                        CalendarDateUtils.formatWithYear(startTime)
                    } else {
                        CalendarDateUtils.formatMonthDay(startTime)
                    }
                    // A null title becomes an empty string, so the template still formats when the
                    // title is missing.
                    context.getString(
                        R.string.calendar_top_summary_tomorrow_first,
                        timeText,
                        firstEvent.title ?: ""
                    )
                } else {
                    ""
                }
                baseSummary + firstEventPart
            } else {
                null
            }

            // The logged text may be null if no first event was found.
            AppLogger.info(TAG, "buildTopSummary: $summaryText ")
            summaryText?.let { BriefSummary(it, SummaryType.LOCAL_TEMPLATE) }
        }

        return SummaryResult(summary)
    }

    /**
     * Holds the log tag and the special-event test that decides which events the normal summary
     * counts and skips.
     */
    companion object {
        private const val TAG = "TomorrowSubBizProcessor"

        /**
         * 判断事件是否为特殊事件
         */
        private fun CalendarEvent.isSpecialEvent(): Boolean {
            // Only CalendarProviderEvent carries eventType, so any other event type is never special.
            return this is CalendarProviderEvent && (
                this.eventType == 8 ||
                this.eventType == 7 ||
                this.eventType == 9
            )
        }
    }
}
