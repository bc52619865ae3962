package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Date helpers of the calendar brief. */
object CalendarDateUtils {

    private const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /** Epoch milliseconds of a "yyyy-MM-dd HH:mm:ss" local time; 0 when absent or unreadable. */
    fun toTimestamp(dateTime: String?): Long {
        if (dateTime.isNullOrEmpty()) return 0L
        return try {
            SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).parse(dateTime)?.time ?: 0L
        } catch (e: ParseException) {
            0L
        }
    }

    /** The calendar's day as "yyyy-MM-dd" (the brief's current-date field). */
    fun formatDate(calendar: Calendar): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)

    /** The calendar's time of day as "HH:mm". */
    fun formatTime(calendar: Calendar): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.time)
}
