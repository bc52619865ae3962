/*
 * Splits the day into eight half-open hour ranges that cover hours 0 to 23 without gaps or
 * overlap; for example, hour 8 falls only in TIME_8_9.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.device.durationhelper

import androidx.annotation.Keep

/**
 * 用机时段
 */
@Keep
enum class UsagecalculatePeriod(val des: String, val hourRange: IntRange) {
    TIME_0_6("凌晨时段", 0 until 6),
    TIME_6_8("清晨时段", 6 until 8),
    TIME_8_9("早通勤时段", 8 until 9),
    TIME_9_12("上午时段", 9 until 12),
    TIME_12_14("中午时段", 12 until 14),
    TIME_14_18("下午时段", 14 until 18),
    TIME_18_20("晚通勤时段", 18 until 20),
    TIME_20_24("夜间时段", 20 until 24);
}
