/*
 * Half-open hour ranges. validateTimeRanges rejects a bad or overlapping list by throwing
 * IllegalArgumentException from require.
 */
package com.garsatia.teltavel.datamanager.greeting.cache

/** 一天中的时间段 [startHour, endHour)，小时取 0..24 */
data class TimeRange(val startHour: Int, val endHour: Int) {

    fun contains(hour: Int): Boolean = hour in startHour until endHour

    companion object {
        /** 时间段须落在 0..24 内、起点早于终点且互不重叠 */
        @JvmStatic
        fun validateTimeRanges(ranges: List<TimeRange>) {
            ranges.forEach {
                require(it.startHour in 0..23 && it.endHour in 1..24 && it.startHour < it.endHour) { "invalid time range: $it" }
            }
            // After sorting by start hour, only neighbours need checking. Ranges that touch, such
            // as [6,12) and [12,18), pass.
            ranges.sortedBy { it.startHour }.zipWithNext().forEach { (a, b) ->
                require(a.endHour <= b.startHour) { "overlapping time ranges: $a, $b" }
            }
        }
    }
}
