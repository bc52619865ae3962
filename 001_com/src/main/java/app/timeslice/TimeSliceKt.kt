/*
 * Maps an hour or an order string to a TimeSlice, and tells whether the current time is night.
 * currentTimeSlice reads the device's local hour and delegates to timeSliceForHour. Both lookups
 * log their input and result, and fall back to NONE.
 */
package app.timeslice

import android.icu.util.Calendar
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import com.garsatia.teltavel.dataproducer.bean.TimeSlices
import app.log.AppLogger

private const val TAG = "TimeUtil"

fun currentTimeSlice(): TimeSlice {
    val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
    return timeSliceForHour(hour)
}

fun timeSliceForHour(hour: Int): TimeSlice {
    // Branches are tried in order, so each needs only an upper bound: hour 7 fails <4 and <6, then
    // hits <9 and gives EARLY_MORNING; negative hours give LATE_NIGHT.
    val result = when {
        hour < 4 -> TimeSlices.LATE_NIGHT
        hour < 6 -> TimeSlices.DAWN
        hour < 9  -> TimeSlices.EARLY_MORNING
        hour < 12 -> TimeSlices.LATE_MORNING
        hour < 15 -> TimeSlices.EARLY_AFTERNOON
        hour < 18 -> TimeSlices.LATE_AFTERNOON
        hour < 21 -> TimeSlices.EVENING
        hour < 24 -> TimeSlices.NIGHT
        else -> TimeSlices.NONE
    }
    AppLogger.d(TAG, "getTimeSlice  = $hour, result = $result")
    return result
}

fun timeSliceForOrder(order: String): TimeSlice {
    // Only an exact, case-sensitive order string matches; anything else yields NONE.
    val result = when (order) {
        TimeSlices.LATE_NIGHT.order -> TimeSlices.LATE_NIGHT
        TimeSlices.DAWN.order -> TimeSlices.DAWN
        TimeSlices.EARLY_MORNING.order -> TimeSlices.EARLY_MORNING
        TimeSlices.LATE_MORNING.order -> TimeSlices.LATE_MORNING
        TimeSlices.EARLY_AFTERNOON.order -> TimeSlices.EARLY_AFTERNOON
        TimeSlices.LATE_AFTERNOON.order -> TimeSlices.LATE_AFTERNOON
        TimeSlices.EVENING.order -> TimeSlices.EVENING
        TimeSlices.NIGHT.order -> TimeSlices.NIGHT
        else -> TimeSlices.NONE
    }
    AppLogger.d(TAG, "getTimeSlice order = $order, result = $result")
    return result
}

/**
 * 是否是夜晚
 */
fun isNightTime(): Boolean {
    val c = Calendar.getInstance()
    val hour = c.get(Calendar.HOUR_OF_DAY)
    // Night runs from 18:00 to 03:59, matching the EVENING, NIGHT and LATE_NIGHT buckets above.
    return hour in 18..23 || hour in 0..3
}
