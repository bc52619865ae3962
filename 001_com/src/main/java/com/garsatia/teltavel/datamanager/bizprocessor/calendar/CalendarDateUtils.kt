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

    /** The time of day of epoch milliseconds as "HH:mm". */
    fun formatTime(timeMillis: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(timeMillis)

    /** Epoch milliseconds as "M月d日 HH:mm". */
    fun formatMonthDay(timeMillis: Long): String =
        SimpleDateFormat("M月d日 HH:mm", Locale.getDefault()).format(timeMillis)

    /** Epoch milliseconds as "yyyy年M月d日 HH:mm". */
    fun formatWithYear(timeMillis: Long): String =
        SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.getDefault()).format(timeMillis)

    /** Whole minutes from one time to another; negative when the second is earlier. */
    fun minutesBetween(fromMillis: Long, toMillis: Long): Long = (toMillis - fromMillis) / 60_000L

    /** Calendar days from the day of one time to the day of another. */
    fun daysBetween(fromMillis: Long, toMillis: Long): Int =
        ((startOfDay(toMillis) - startOfDay(fromMillis) + 43_200_000L) / 86_400_000L).toInt()

    /** Local midnight of the day of epoch milliseconds. */
    fun startOfDay(timeMillis: Long): Long = Calendar.getInstance().apply {
        timeInMillis = timeMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}
