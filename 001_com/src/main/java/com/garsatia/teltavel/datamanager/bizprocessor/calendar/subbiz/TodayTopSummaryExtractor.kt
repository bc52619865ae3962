/*
 * Builds the one-line calendar summary shown at the top of today's view from a CalendarData bean.
 * The first non-all-day event that has not started yet is tried first. If it starts within 60
 * minutes, a single-event sentence is formatted with its time, template texts, highlight colour
 * and a shortened title. Otherwise counts of today's events, tasks and courses are joined into one
 * phrase, with the wording rotated by a day index. The result is always wrapped in a
 * SummaryResult, whose summary may be null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import android.util.Log
import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarBriefTemplate
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import calendar.CalendarData
import calendar.CalendarEvent
import calendar.CalendarProviderEvent

/**
 * 今日顶部摘要提取器
 *
 * 负责今日日程、待办、课程等的摘要生成，包括：
 * - 即将开始的日程摘要
 * - 综合摘要（日程+待办+课程）
 */
class TodayTopSummaryExtractor(internal val context: Context) :
    SummaryExtractor<CalendarData> {

    companion object {
        private const val TAG = "CalendarTopSummaryExtractor"
    }

    // ========== 摘要模板（懒加载）==========

    private val summaryTemplates by lazy {
        // Holds string resource ids rather than resolved strings, unlike the format arrays below.
        arrayOf(
            R.string.calendar_top_summary_event,
            R.string.calendar_top_summary_task,
            R.string.calendar_top_summary_course
        )
    }

    /**
     * Picked by day index modulo 3, so it must keep the same length and order as separators and
     * taskFormats. Each format takes a colour string and then a count.
     */
    private val eventFormats by lazy {
        arrayOf(
            context.getString(R.string.calendar_top_summary_events_format1),
            context.getString(R.string.calendar_top_summary_events_format2),
            context.getString(R.string.calendar_top_summary_events_format3)
        )
    }

    /**
     * Indexed with the same day index modulo 3 as eventFormats, so a given day uses matching
     * wording for events and tasks.
     */
    internal val taskFormats by lazy {
        arrayOf(
            context.getString(R.string.calendar_top_summary_tasks_format1),
            context.getString(R.string.calendar_top_summary_tasks_format2),
            context.getString(R.string.calendar_top_summary_tasks_format3)
        )
    }

    /**
     * Only two entries, so it is indexed modulo 2, or fixed at 0 when courses are the only part.
     */
    private val courseFormats by lazy {
        arrayOf(
            context.getString(R.string.calendar_top_summary_courses_format1),
            context.getString(R.string.calendar_top_summary_courses_format2)
        )
    }

    /**
     * Placed only between the event part and the task part. The course part is always joined with
     * a fixed full-width comma instead.
     */
    internal val separators by lazy {
        arrayOf("，", "；", "、")
    }

    // ========== SummaryExtractor 接口实现 ==========

    override suspend fun extractSummary(
        serviceSourceData: BizSourceData<CalendarData>,
        request: BriefCandidateBiz,
        serviceDecisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        // Ignores the decision result and delegates to the two-argument overload.
        return extractSummary(serviceSourceData, request)
    }

    override suspend fun extractSummaryWithSubBiz(
        serviceSourceData: BizSourceData<CalendarData>,
        request: BriefCandidateBiz,
        serviceDecisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // This extractor produces no per-sub-business results, so callers always receive an empty
        // map.
        return emptyMap()
    }

    suspend fun extractSummary(
        serviceSourceData: BizSourceData<CalendarData>,
        request: BriefCandidateBiz
    ): SummaryResult? {
        // A missing data bean returns null itself, not a SummaryResult wrapping null.
        val calendarData = serviceSourceData.dataBean ?: return null
        val eventBeans = calendarData.eventBeans
        // With no event beans, combineSummary is not reached either, even if the today task or
        // course lists are filled.
        val summary = if (eventBeans.isNullOrEmpty()) {
            null
        } else {
            // One timestamp is read so that event selection and the minute check use the same
            // instant.
            val currentTimeMillis = System.currentTimeMillis()
            // If an upcoming event exists but is 60 or more minutes away, getUpcomingEventSummary
            // returns null and the elvis falls back to the combined summary.
            eventBeans.upcomingEvent(currentTimeMillis)
                ?.let { event -> //优先获取单个日程的简报
                    getUpcomingEventSummary(event, currentTimeMillis)
                } ?: calendarData.run { //其次获取多个日程汇总简报
                this.combineSummary()
            }
        }

        if (AppLogger.logConfig.shouldPrint(Log.INFO, TAG, "")) {
            AppLogger.logInfo(
                TAG,
                "extractSummary: begin  serviceSourceData.dataBean is null: ${serviceSourceData.dataBean == null} localSummary: $summary",
                false, "", false, 1, false, null
            )
        }
        // Built even when summary is null, so callers must check the inner value.
        return SummaryResult(summary)
    }

    /**
     * 获取即将开始的日程摘要 策略如下：
     * 日程开始时间和当前时间相比，若在60分钟以内（不包括60分钟），取此日程进行输出。
     *
     * @param event 即将开始的日程
     * @return 摘要，不满足条件时返回null
     */
    private fun getUpcomingEventSummary(event: CalendarEvent, currentTimeMillis: Long): BriefSummary? {
        //检测是否在一个小时内，否则返回null
        val intervalTime = CalendarDateUtils.minutesBetween(currentTimeMillis, event.startTime)
        if (AppLogger.logConfig.shouldPrint(Log.DEBUG, TAG, "")) {
            AppLogger.logDebug(
                TAG,
                "extractSummary: begin  getUpcomingEventSummary: minutes = $intervalTime",
                false, "", false, 1, false, null
            )
        }
        // Only a result from 0 to 59 is accepted: 59 passes, while 60 returns null.
        if (intervalTime < 0 || intervalTime >= 60) {
            return null
        }

        // The template supplies both the prefix and suffix texts and selects the highlight colour
        // below.
        val template = event.getBriefTemplate()

        // Any template other than these three gets an empty colour string, which is still passed
        // to the format.
        val color = when (template) {
            CalendarBriefTemplate.TOP_EVENT -> context.resources.getString(R.string.highlight_color_blue)
            CalendarBriefTemplate.TOP_COURSE -> context.resources.getString(R.string.highlight_color_course)
            CalendarBriefTemplate.TOP_TASK -> context.resources.getString(R.string.highlight_color_todo)
            else -> ""
        }

        // 标题最多保留22个字符（按码点计），超出部分以省略号结尾
        val title = event.title
        // Length is measured in code points, so a character made of a surrogate pair counts once
        // and is never cut in half. A 30-code-point title keeps its first 22 code points plus
        // "...", while an exactly 22-code-point title is kept whole.
        val shortTitle = if (title.isNullOrEmpty()) {
            ""
        } else if (title.codePointCount(0, title.length) > 22) {
            var count = 0
            var end = 0
            // Each step advances end by one or two chars, depending on whether the code point
            // needs a surrogate pair.
            while (count < 22 && end < title.length) {
                end += Character.charCount(title.codePointAt(end))
                count++
            }
            title.substring(0, end) + "..."
        } else {
            title
        }

        // Argument order must match the positional placeholders {0} to {4} in the resource format.
        val summary = context.getString(
            R.string.calendar_top_summary_top_event_format1,
            CalendarDateUtils.formatTime(event.startTime),         // {0}
            template.prefixText,                 // {1}
            color,                                  // {2}
            template.suffixText,                         // {3}
            shortTitle                              // {4}
        )

        return BriefSummary(summary, SummaryType.LOCAL_TEMPLATE)
    }

    /**
     * Returns the first match in list order, not the earliest start time, so the order of
     * eventBeans decides which event wins.
     */
    private fun List<CalendarEvent>.upcomingEvent(currentTimeMillis: Long): CalendarEvent? {
        return this.firstOrNull { event ->
            !event.isAllDay
                    //尚未开始的日程
                    && event.startTime > currentTimeMillis
        }
    }

    /**
     * 获取综合摘要（今日日程、待办、课程）
     * 会根据今日日程、待办事项、课程是否存在动态组合摘要。
     *
     * @return 摘要文本，
     * 如包含今日日程、待办事项和课程，则输出“今日有3个日程，2项待办，1门课程”。
     * 如果只有今日日程，则输出“今日有3个日程”。
     * 如果都不存在，则返回null。
     *
     */
    private fun CalendarData.combineSummary(): BriefSummary? {
        //获取日程、待办、课程数量
        val todayEventSize = this.todayEvents?.count { it is CalendarProviderEvent } ?: 0
        // Events are counted only when they are CalendarProviderEvent instances. Null lists count
        // as zero.
        val todayTasksSize = this.todayTasks?.size ?: 0
        val todayCourseSize = this.todayCourses?.size ?: 0

        // One index is shared by the separator and the event and task formats. For example, day
        // index 4 gives 1, selecting the second format of each and "；".
        val index = CalendarSummaryUtils.getDayIndex(context) % 3
        val separator = this@TodayTopSummaryExtractor.separators[index]

        val eventPart = if (todayEventSize > 0) {
            String.format(
                this@TodayTopSummaryExtractor.eventFormats[index],
                context.resources.getString(R.string.highlight_color_blue),
                todayEventSize
            )
        } else null

        val taskPart = if (todayTasksSize > 0) {
            val format = this@TodayTopSummaryExtractor.taskFormats[index]
            val taskString = String.format(
                format,
                context.resources.getString(R.string.highlight_color_todo),
                todayTasksSize
            )
            // With both parts present the result is event + separator + task; with no events it is
            // the task text alone.
            eventPart?.let { ep -> ep + separator + taskString } ?: taskString
        } else { eventPart  }

        // When courses follow other parts, they use a modulo 2 format. For example, day index 5
        // gives 2 for the event and task formats but 1 for the course format.
        val summaryString = if (todayCourseSize > 0) {
            if (taskPart != null) {
                val courseIndex = CalendarSummaryUtils.getDayIndex(context) % 2
                val format = this@TodayTopSummaryExtractor.courseFormats[courseIndex]
                val courseString = String.format(
                    format,
                    context.resources.getString(R.string.highlight_color_course),
                    todayCourseSize
                )
                taskPart + "，" + courseString
            } else {
                // 只有课程时固定使用第一个模板
                String.format(
                    this@TodayTopSummaryExtractor.courseFormats[0],
                    context.resources.getString(R.string.highlight_color_course),
                    todayCourseSize
                )
            }
        } else { taskPart }

        // A null string yields no summary. An empty string still yields a summary holding only the
        // prefix.
        if (summaryString.isNullOrEmpty()) {
            if (AppLogger.logConfig.shouldPrint(Log.INFO, TAG, "")) {
                AppLogger.logInfo(
                    TAG,
                    "getCombinedSummary todayEventSize = $todayEventSize, todayTasksSize = $todayTasksSize todayCourseSize = $todayCourseSize ",
                    false, "", false, 1, false, null
                )
            }
            return if (summaryString != null) {
                BriefSummary(context.getString(R.string.calendar_top_summary_prefix) +
                    summaryString, SummaryType.LOCAL_TEMPLATE)
            } else {
                null
            }
        } else {
            // Every non-empty combination is prefixed with the same resource text before being
            // wrapped as a local-template summary.
            val resultString = context.getString(R.string.calendar_top_summary_prefix) + summaryString
            if (AppLogger.logConfig.shouldPrint(Log.DEBUG, TAG, "")) {
                AppLogger.logDebug(
                    TAG,
                    "getLocalSummary use emergency summaryString = $resultString",
                    false, "", false, 1, false, null
                )
            }
            return BriefSummary(resultString, SummaryType.LOCAL_TEMPLATE)
        }
    }
}
