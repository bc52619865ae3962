/*
 * Produces today's calendar brief in two parts: a local template sentence built at once from the
 * event list, and a cold flow that yields a remote summary when collected, either from a language
 * model or from a cached answer. Both public entry points lead into buildTodaySummary, which
 * builds the flow first, then the local text, and packs both into one SummaryResult. The flow body
 * lives in a separate closure class. That closure calls back into getCacheSummaryAndEventInfo,
 * which checks today's events against an LLM cache shared through CalendarSummaryUtils. When that
 * cache is not yet in memory, it is loaded from a Base64 JSON preference.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.subbiz

import android.util.Log
import android.content.Context
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarDateUtils
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.SwitchBean
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import app.log.AppLogger
import org.json.JSONObject
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import calendar.CalendarData
import calendar.CalendarLLMCache
import java.util.Base64

/**
 * 功能描述: 获取今天的日历总结
 */
//非流式Extractor
class TodayNormalSummaryExtractor(
    internal val context: Context
) : SummaryExtractor<CalendarData> {
    /**
     * Same Context as the constructor parameter; used for string resources and the database.
     */
    private val appContext: Context = context

    companion object {
        /**
         * Imported by both flow closure classes for their log lines.
         */
        internal const val TAG = "TodayNormalSummaryExtractor"
    }

    /**
     * Delegates straight to extractSummaryChecked; the decision argument is not read on this path.
     */
    override suspend fun extractSummary(
        serviceSourceData: BizSourceData<CalendarData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        return extractSummaryChecked(serviceSourceData, candidate)
    }

    /**
     * The returned map only ever holds the CALENDAR_TODAY entry; extra events only decide whether
     * the decision's today service info gets its extras replaced.
     */
    override suspend fun extractSummaryWithSubBiz(
        serviceSourceData: BizSourceData<CalendarData>,
        candidate: BriefCandidateBiz,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        val resultMap = mutableMapOf<BriefSubBizType, SummaryResult>()
        resultMap[BriefSubBizType.CALENDAR_TODAY] = buildTodaySummary(serviceSourceData)

        val data = serviceSourceData.dataBean
        // With no extra events the map is returned before the decision is touched.
        if (data?.extraEvents == null) {
            return resultMap
        }

        // Replace the extras of the today sub-biz with a mutable copy
        decision?.subServiceMap?.get(BriefSubBizType.CALENDAR_TODAY)?.firstOrNull()?.let { serviceInfo ->
            serviceInfo.extras = serviceInfo.extras.toMutableMap()
        }

        return resultMap
    }

    /**
     * The flow is built here but not collected, so the logged cost covers the switch lookup, flow
     * setup and local template, never the network request.
     */
    private suspend fun buildTodaySummary(
        serviceSourceData: BizSourceData<CalendarData>
    ): SummaryResult {
        val data = serviceSourceData.dataBean
        val startTime = System.currentTimeMillis()

        // No one-shot remote summary is produced; remote text reaches the caller only through
        // remoteFlowSummary.
        val remoteSummary: BriefSummary? = null
        val remoteFlowSummary: Flow<BriefSummary>? = buildLLmFullBriefSummaryFlow(data)

        val loadSummary = getLocalSummary(serviceSourceData, data)

        if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TodayNormalSummaryExtractor", "")) {
            val endTime = System.currentTimeMillis()
            val costTime = endTime - startTime
            AppLogger.info("TodayNormalSummaryExtractor","extractSummary: " +
                    "end cost:$costTime ms, " +
                    "loadSummary: $loadSummary , " +
                    "remoteSummary：$remoteSummary ," +
                    "remoteFlowSummary: $remoteFlowSummary ")
        }

        return SummaryResult(loadSummary, remoteSummary, remoteFlowSummary)
    }

    /**
     * Returns null, meaning no remote stage, when there are no events or when the calendar switch
     * row has status "0". A missing switch row does not block the flow.
     */
    private fun buildLLmFullBriefSummaryFlow(data: CalendarData?): Flow<BriefSummary>? {
        if (data == null || data.events.isNullOrEmpty()) {
            if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TodayNormalSummaryExtractor", "")) {
                AppLogger.info("TodayNormalSummaryExtractor", "buildLLmFullBriefSummaryFlow: todayCalendarDatas is empty, return null")
            }
            return null
        }
        val calendarSwitch: SwitchBean? = TeltaVelDatabase.getInstance(appContext).getGroupDao().getAllSwitches()
            .firstOrNull { it.switchName == "switch_calender" }
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, "CalendarSummaryUtils", "")) {
            AppLogger.info("CalendarSummaryUtils", "checkSwitchCalenderSwitch: calendarSwitch: $calendarSwitch")
        }
        if (calendarSwitch?.status == "0") {
            if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TodayNormalSummaryExtractor", "")) {
                AppLogger.info("TodayNormalSummaryExtractor", "buildLLmFullBriefSummaryFlow: checkCalenderSwitchClosed  is closed, return null")
            }
            return null
        }
        // The catch handler emits an error summary in place of an exception thrown while the flow
        // body runs.
        return flow(TodayNormalSummaryExtractorBuildLLmFullBriefSummaryFlowClosure3(this, data))
            .catch(TodayNormalSummaryExtractorBuildLLmFullBriefSummaryFlowClosure4())
    }

    /**
     * Decides whether the stored LLM output still matches today's events. A rebuilt cache always
     * has a null outputContent, and that makes the flow closure issue a request.
     */
    suspend fun getCacheSummaryAndEventInfo(data: CalendarData): CalendarLLMCache {
        val startTime = System.currentTimeMillis()
        val nowTime = startTime / 1000

        // Event start and end times are divided by 1000 to compare in seconds. An event counts as
        // ongoing when it has started by this second, has not yet ended and is not finished.
        val ongoingEvents = data.events?.filter { !it.isFinished && it.startTime / 1000 <= nowTime && it.endTime / 1000 > nowTime }
        // Not started means unfinished and starting after the current second; finished events fall
        // into neither count.
        val notStartEvents = data.events?.filter { !it.isFinished && it.startTime / 1000 > nowTime }

        val infoList = CalendarSummaryUtils.getEventInfoList(data)
        var llmCache = getCalendarLLMCache()
        val infoMsg = "infoList: $infoList cache: $llmCache"
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TodayNormalSummaryExtractor", "")) {
            val endTime = System.currentTimeMillis()
            val costTime = endTime - startTime
            AppLogger.info("TodayNormalSummaryExtractor","getCacheSummaryAndEventInfo: " +
                    "costTime: $costTime, " +
                    " ongoingEvents: ${ongoingEvents?.size}, " +
                    "notStartEvents: ${notStartEvents?.size} ", false, infoMsg)
        }
        // Any change in the event info text, in either count, or a day boundary since updateTime
        // discards the cache. Example: a cache with notStartCount 2, checked when only 1 event has
        // not started, fails even if the info text were unchanged.
        if (llmCache == null || infoList.toString() != llmCache.eventInfo
            || ongoingEvents?.size != llmCache.goingCount
            || notStartEvents?.size != llmCache.notStartCount
            || CalendarDateUtils.daysBetween(llmCache.updateTime, startTime) != 0
        ) {
            // updateTime is the start of this call; outputContent stays null until a successful
            // response fills it.
            llmCache = CalendarLLMCache(
                startTime,
                infoList.toString(),
                null,
                ongoingEvents?.size ?: 0,
                notStartEvents?.size ?: 0
            )
        }

        return llmCache
    }

    /**
     * Returns the in-memory LLM cache, loading it from the Base64 encoded preference when absent.
     */
    private fun getCalendarLLMCache(): CalendarLLMCache? {
        // The lock on CalendarSummaryUtils guards the shared in-memory cache, which is returned at
        // once when it is already set.
        synchronized(CalendarSummaryUtils) {
            CalendarSummaryUtils.llmCache?.let { return it }
        }
        val llmCache = SharedPrefsUtils.getValue(UmsEnv.applicationContext, "ai_brief_calender_llm_cache", "") as String?
        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, "CalendarSummaryUtils", "")) {
            AppLogger.debug("CalendarSummaryUtils", "getCalendarLLMCache llmCache: $llmCache")
        }
        // An empty or absent preference skips decoding and leaves the shared cache null.
        if (!llmCache.isNullOrEmpty()) {
            // A decoding error, a JSON parse error or a missing key throws inside runCatching; the
            // error is logged and the shared cache keeps its previous value.
            runCatching {
                val decoded = Base64.getDecoder().decode(llmCache.toByteArray(Charsets.UTF_8))
                val json = JSONObject(String(decoded, Charsets.UTF_8))
                val cache = CalendarLLMCache(
                    json.getLong("update_time"),
                    json.getString("input_content"),
                    json.getString("output_content"),
                    json.getInt("going_count"),
                    json.getInt("not_start_count")
                )
                synchronized(CalendarSummaryUtils) {
                    CalendarSummaryUtils.llmCache = cache
                }
            }.onFailure {
                if (AppLogger.logPrinter.shouldPrint(Log.ERROR, "CalendarSummaryUtils", "")) {
                    AppLogger.error("CalendarSummaryUtils", "getCalendarLLMCache error: $it")
                }
            }
        }
        // Returns the freshly decoded cache, or null when the preference was empty or unreadable.
        return CalendarSummaryUtils.llmCache
    }

    /**
     * Builds the on-device sentence. With no events, some suggestions and no extra events, it uses
     * a suggestion-count template. Otherwise it uses an event-type template, optionally followed
     * by the next event's start time.
     */
    private fun getLocalSummary(
        serviceSourceData: BizSourceData<CalendarData>,
        data: CalendarData?
    ): BriefSummary? {
        if (data == null) {
            return null
        }
        val events = data.events
        val extraEvents = data.suggestEvents
        if (events == null || events.isEmpty()) {
            // Example: no events, 3 suggestions and no extra events gives the first suggestion
            // template formatted with 3. When this case does not apply, the code falls through to
            // the event-type path, which may still return null.
            if (!extraEvents.isNullOrEmpty() && data.extraEvents.isNullOrEmpty()) {
                if (suggestTaskTemplates.value.isNotEmpty()) {
                    val summary =
                        suggestTaskTemplates.value[0].format(extraEvents.size)
                    if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, "TodayNormalSummaryExtractor", "")) {
                        AppLogger.debug("TodayNormalSummaryExtractor","getLocalSummary: has suggest task $summary")
                    }
                    return BriefSummary(summary, SummaryType.LOCAL_TEMPLATE)
                } else {
                    return null
                }
            }
        }

        // An empty type breakdown leaves nothing to describe, so no local summary is returned.
        val typeEventsContent = CalendarSummaryUtils.getTypeEventsContent(data, appContext)
        if (typeEventsContent.isEmpty()) {
            return null
        }

        // The template rotates by day: with a day index of 7 and 5 templates, template 2 is used.
        // The type parts are joined with a full-width comma.
        var result = summaryTemplates.value[CalendarSummaryUtils.getDayIndex(appContext) % summaryTemplates.value.size].format(typeEventsContent.joinToString("，"))
        val currentTime = System.currentTimeMillis()
        // Takes the first unfinished event in list order whose start is still ahead, and appends
        // its start time only if it begins within the next hour. Example: at 14:00, a start of
        // 14:25 gives 25 and a suffix; a start of 15:30 gives 90 and none.
        val nextEndEvent: String? = events?.firstOrNull { !it.isFinished && it.startTime > currentTime }?.run {
            val diff = CalendarDateUtils.minutesBetween(currentTime, startTime)
            if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, "TodayNormalSummaryExtractor", "")) {
                AppLogger.debug("TodayNormalSummaryExtractor","extractSummary: begin  getUpcomingEventSummary: minutes = $diff")
            }
            if (diff in 0..59) {
                appContext.getString(R.string.calendar_summary_next_event, CalendarDateUtils.formatTime(startTime))
            } else {
                null
            }
        }
        if (nextEndEvent != null) {
            result += "，$nextEndEvent"
        }

        if (AppLogger.logPrinter.shouldPrint(Log.DEBUG, "TodayNormalSummaryExtractor", "")) {
            AppLogger.debug("TodayNormalSummaryExtractor","getLocalSummary Final summary: ", false, result)
        }
        return BriefSummary(result, SummaryType.LOCAL_TEMPLATE)
    }

    /**
     * Loaded from resources on first use; taking the day index modulo the array size keeps the
     * chosen index in range.
     */
    private val summaryTemplates: Lazy<Array<String>> = lazy {
        appContext.resources.getStringArray(R.array.calendar_summary_templates)
    }

    /**
     * Three strings read from resources on first access; getLocalSummary only uses the first.
     */
    private val suggestTaskTemplates: Lazy<Array<String>> = lazy {
        val string = appContext.getString(R.string.calendar_input_local_summary_template)
        val string2 = appContext.getString(R.string.calender_local_summary_suggest_task_template2)
        val string3 = appContext.getString(R.string.calender_local_summary_suggest_task_template3)
        arrayOf(string, string2, string3)
    }

    /**
     * Logs whether the source data is null, then builds the same SummaryResult as
     * buildTodaySummary; the candidate is not read.
     */
    suspend fun extractSummaryChecked(
        serviceSourceData: BizSourceData<CalendarData>,
        briefCandidateBiz: BriefCandidateBiz
    ): SummaryResult {
        if (AppLogger.logPrinter.shouldPrint(Log.INFO, "TodayNormalSummaryExtractor", "")) {
            AppLogger.info(
                "TodayNormalSummaryExtractor",
                "extractSummary: begin  serviceSourceData.dataBean is null: ${serviceSourceData.dataBean == null}"
            )
        }
        return buildTodaySummary(serviceSourceData)
    }
}
