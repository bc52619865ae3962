package com.garsatia.teltavel.datamanager.bizprocessor.calendar

import java.text.ParseException
import java.text.SimpleDateFormat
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
}
