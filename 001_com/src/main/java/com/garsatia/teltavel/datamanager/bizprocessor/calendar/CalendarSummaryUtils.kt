package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import android.content.Context
import androidx.annotation.StringRes
import app.log.AppLogger
import calendar.CalendarTask
import calendar.CalendarCourse
import calendar.CalendarData
import calendar.CalendarProviderEvent
import calendar.CalendarLLMCache
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv
import org.json.JSONObject
import java.util.Base64
import java.util.Calendar

/**
 * Summary helpers of the calendar brief: the day's rotating index for wordings, the count
 * sentences, the event lines sent to the model, and the model summary's cache.
 */
object CalendarSummaryUtils {

    private const val TAG = "CalendarSummaryUtils"
    private const val LLM_CACHE_KEY = "ai_brief_calender_llm_cache"

    /** The last model summary of today's calendar (also kept in the shared preferences). */
    @Volatile
    var llmCache: CalendarLLMCache? = null

    /** An index that changes once a day, so a wording rotates from day to day. */
    @JvmStatic
    fun getDayIndex(context: Context): Int = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

    /** The count sentence of resId for count, or null when there are none. */
    @JvmStatic
    fun getCountSummary(context: Context, @StringRes resId: Int, count: Int): String? =
        if (count > 0) context.getString(resId, count) else null

    /** The count sentences of today's events, courses and to-dos that there are. */
    @JvmStatic
    fun getTypeEventsContent(data: CalendarData, context: Context): List<String> {
        val items = data.todayEvents.orEmpty()
        return listOfNotNull(
            getCountSummary(context, R.string.calendar_card_summary_format_event, items.count { it is CalendarProviderEvent }),
            getCountSummary(context, R.string.calendar_card_summary_format_course, items.count { it is CalendarCourse }),
            getCountSummary(context, R.string.calendar_card_summary_format_task, items.count { it is CalendarTask })
        )
    }

    /** One line per item of today: its time ("全天" for all-day items), title and state. */
    @JvmStatic
    fun getEventInfoList(data: CalendarData): List<String> = data.todayEvents.orEmpty().map { event ->
        val time = if (event.isAllDay) "全天" else
            CalendarDateUtils.formatTime(event.startTime) + "-" + CalendarDateUtils.formatTime(event.endTime)
        "$time ${event.title ?: ""}" + if (event.isFinished) "（已结束）" else ""
    }

    /** Keeps the model summary in memory and, encoded, in the shared preferences. */
    @JvmStatic
    fun updateCalendarLLMCache(cache: CalendarLLMCache) {
        synchronized(this) { llmCache = cache }
        val json = JSONObject()
            .put("update_time", cache.updateTime)
            .put("input_content", cache.eventInfo)
            .put("output_content", cache.outputContent ?: "")
            .put("going_count", cache.goingCount)
            .put("not_start_count", cache.notStartCount)
        val encoded = Base64.getEncoder().encodeToString(json.toString().toByteArray(Charsets.UTF_8))
        SharedPrefsUtils.putString(UmsEnv.applicationContext, LLM_CACHE_KEY, encoded)
    }

    /** Today's calendar for another business's model request: its event lines and counts. */
    @JvmStatic
    suspend fun getCalendarSummary(context: Context, baseData: JSONObject?): Map<String, Any>? {
        val data = CalendarDataManager.getInstance().fetchCalendarData(context, System.currentTimeMillis(), false, false)
        if (data.todayEvents.isNullOrEmpty()) {
            AppLogger.d(TAG, "getCalendarSummary: no calendar items today")
            return null
        }
        return mapOf(
            "日程信息" to getEventInfoList(data),
            "日程数量统计" to getTypeEventsContent(data, context).joinToString(",")
        )
    }
}
