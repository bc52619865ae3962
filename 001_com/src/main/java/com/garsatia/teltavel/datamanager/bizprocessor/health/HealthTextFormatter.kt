/*
 * Turns health values into display strings from Android string resources: card and sleep durations
 * split into hours and minutes, a day-over-day speed change as a percentage, and summed sport
 * calories. Each formatter returns an empty string instead of a sentence when the input is zero,
 * negative or empty, so callers can test for blank text. Two helpers classify a TimeSlice by its
 * end hour.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SportRecord
import com.garsatia.teltavel.dataproducer.bean.TimeSlice
import kotlin.math.abs

/**
 * 文本格式化工具类
 */
internal object HealthTextFormatter {

    /**
     * 格式化时长
     * @return 时长文本
     */
    @JvmStatic
    fun formatCardDuration(context: Context, durationMinutes: Long): String {
        // Zero or negative minutes give empty text. Hour is the whole-hour quotient and minute the
        // remainder, so the branches pick hour-and-minute text, hour-only text for exact hours, or
        // minute-only text below one hour.
        if (durationMinutes <= DEFAULT_VALUE) return ""

        val hour = durationMinutes / Time.MINUTES_PER_HOUR
        val minute = (durationMinutes % Time.MINUTES_PER_HOUR).toInt()

        return when {
            hour > DEFAULT_VALUE && minute > DEFAULT_VALUE ->
                context.getString(R.string.card_duration_hour_minute, hour, minute)

            hour > DEFAULT_VALUE ->
                context.getString(R.string.card_duration_hour_only, hour)

            else ->
                context.getString(R.string.card_duration_minute_only, minute)
        }
    }

    @JvmStatic
    fun formatSleepDurationMillis(context: Context, durationMillis: Long): String {
        // Integer division drops leftover milliseconds, so anything shorter than one minute
        // becomes 0 and formats as empty text.
        return formatSleepDuration(context, durationMillis / Time.MILLISECONDS_PER_MINUTE)
    }

    /**
     * 格式化睡眠时长
     * @param durationMinutes 时长（分钟）
     */
    @JvmStatic
    fun formatSleepDuration(context: Context, durationMinutes: Long): String {
        // Same split and branch rules as formatCardDuration, only with the sleep strings.
        if (durationMinutes <= DEFAULT_VALUE) return ""

        val hour = durationMinutes / Time.MINUTES_PER_HOUR
        val minute = (durationMinutes % Time.MINUTES_PER_HOUR).toInt()

        return when {
            hour > DEFAULT_VALUE && minute > DEFAULT_VALUE ->
                context.getString(R.string.sleep_duration_hour_minute, hour, minute)

            hour > DEFAULT_VALUE ->
                context.getString(R.string.sleep_duration_hour_only, hour)

            else ->
                context.getString(R.string.sleep_duration_minute_only, minute)
        }
    }

    /**
     * 计算并格式化运动表现提升/下降
     * @param todaySpeedKph 今天的运动速度
     * @param yesterdaySpeedKph 昨天的运动速度
     * @return 提升/下降文本
     */
    @JvmStatic
    fun formatSportImprovement(
        context: Context,
        todaySpeedKph: Double,
        yesterdaySpeedKph: Double
    ): String {
        // A non-positive speed on either day means no comparison; the check also keeps the
        // division below away from zero.
        if (todaySpeedKph <= 0 || yesterdaySpeedKph <= 0) return ""
        // The change relative to yesterday is truncated toward zero. Today 11 against yesterday 10
        // gives 10 and today 9 gives -10. Today 10.05 gives 0.5, which becomes 0 and yields empty
        // text.
        val improvementPercent = ((todaySpeedKph - yesterdaySpeedKph) / yesterdaySpeedKph * 100).toInt()
        return when {
            improvementPercent > 0 ->
                context.getString(
                    R.string.sport_performance_improvement,
                    abs(improvementPercent)
                )

            // A negative change uses the decline string with its magnitude, so the text carries 10
            // rather than -10.
            improvementPercent < 0 ->
                context.getString(
                    R.string.sport_performance_decline,
                    abs(improvementPercent)
                )

            else ->
                ""
        }
    }

    @JvmStatic
    fun formatCalories(resId: Int, context: Context, records: List<SportRecord>): String {
        if (records.isEmpty()) return ""
        // Any Throwable while summing or formatting is swallowed and yields empty text.
        return try {
            val totalCalories = records.sumOf { it.totalCalories }
            // resId comes from the caller, so the same sum can fill different sentences; a sum of
            // zero or less gives empty text.
            if (totalCalories > DEFAULT_VALUE) context.getString(resId, totalCalories) else ""
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * 判断当前时段是否是一天的最后一个时段
     */
    @JvmStatic
    fun isFullDay(timeSlice: TimeSlice): Boolean {
        // True only when the slice ends exactly at HOURS_IN_DAY.
        return timeSlice.endTimeHour == TimeConstants.HOURS_IN_DAY
    }

    /**
     * 判断当前时段是否是中午之前
     */
    @JvmStatic
    fun isBeforeNoon(timeSlice: TimeSlice): Boolean {
        // The comparison is inclusive, so a slice ending exactly at HALF_HOURS_IN_DAY still counts
        // as before noon.
        return timeSlice.endTimeHour <= TimeConstants.HALF_HOURS_IN_DAY
    }

    /**
     * Shared lower bound: durations, their hour and minute parts, and calorie sums must exceed it
     * to produce text.
     */
    private const val DEFAULT_VALUE = 0
}
