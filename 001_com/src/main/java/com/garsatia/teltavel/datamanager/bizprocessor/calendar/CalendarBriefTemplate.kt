package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import com.oplus.pantanal.ums.R
import com.oplus.ums.common.env.UmsEnv

/**
 * The calendar brief's cards: the service ids of the test and release environments, the card size
 * the top card needs, and the kind that names the item in the top summary (no file gives words before it).
 * No file gives the calendar cards' service ids: they are settings, the system properties
 * brief.calendar.<name>.test and brief.calendar.<name>.release (comma-separated, e.g. brief.calendar.top_event.release);
 * empty by default, so the brief matches no calendar card.
 */
enum class CalendarBriefTemplate(private val size: Int, private val kind: Int) {
    NORMAL_EVENT(2, R.string.calendar_top_summary_event),
    TOP_EVENT(5, R.string.calendar_top_summary_event),
    TOP_COURSE(5, R.string.calendar_top_summary_course),
    TOP_TASK(5, R.string.calendar_top_summary_task);

    val prefixText: String = ""

    val suffixText: String get() = UmsEnv.applicationContext.getString(kind)

    fun testServiceIds(): List<String> = serviceIds("test")

    fun releaseServiceIds(): List<String> = serviceIds("release")

    private fun serviceIds(env: String): List<String> = System.getProperty("brief.calendar.${name.lowercase()}.$env", "").split(",")

    fun cardSize(): Int = size
}
