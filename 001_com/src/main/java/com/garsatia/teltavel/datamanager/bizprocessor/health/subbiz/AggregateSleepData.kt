/*
 * Holds one day's combined sleep result: totals for sleep, deep, light, REM and awake time, the
 * main sleep window, average heart rate, a record count and a main-sleep flag, kept next to the
 * raw SleepData list.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.garsatia.teltavel.datamanager.bizprocessor.health.data.SleepData

/**
 * As a data class, equals, hashCode and copy cover every field, originalDataList included, so two
 * days match only when their record lists also match.
 */
data class AggregateSleepData(
    val date: Int,                      // 日期
    val totalSleepTime: Long,           // 总睡眠时长
    val totalDeepSleepTime: Long,       // 总深睡时长
    val totalLightlySleepTime: Long,    // 总浅睡时长
    val totalREMSleepTime: Long,        // 总快速眼动(REM)睡眠时长
    val totalWakeTime: Long,            // 总清醒时长
    val mainSleepStartTime: Long,       // 主睡眠开始时间
    val mainSleepEndTime: Long,         // 主睡眠结束时间
    val avgHr: Int,                     // 平均心率
    val sleepCount: Int,                // 当天睡眠记录的总次数
    val hasMainSleep: Boolean,          // 当天是否包含主睡眠记录
    val originalDataList: List<SleepData> // 原始睡眠数据列表
)
