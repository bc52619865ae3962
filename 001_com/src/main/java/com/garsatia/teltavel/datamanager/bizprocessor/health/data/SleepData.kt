/*
 * Holds one day's sleep record as a mutable value object: date and code, work-rest window,
 * monitoring start and end, per-stage durations, score, heart-rate and breathing figures, and a
 * raw sleepData string. Every property has a default, so Kotlin also generates a no-argument
 * constructor. Only toString is overridden; the generated equals, hashCode and copy still cover
 * every property, sleepData included.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class SleepData(
    var date: Int = 0,
    var code: Int = 0,
    var hasWorkRestTime: Boolean = true, // 当天是否有作息时间数据

    // 是否支持手机端睡眠
    var supportMobilePhoneSleep: Boolean = false,
    // 作息开始时间
    var workRestStartTime: Long = 0,
    // 作息结束时间
    var workRestEndTime: Long = 0,

    var startSleepTime: Long = 0, // 监测开始时间
    var endSleepTime: Long = 0, // 监测结束时间
    var totalSleepTime: Long = 0, // 总时长
    var totalWakeTime: Long = 0, // 清醒时长
    var totalDeepSleepTime: Long = 0, // 深睡时长
    var totalLightlySleepTime: Long = 0, // 浅睡时长
    var totalREMSleepTime: Long = 0, // 快速眼动时长
    var score: Int = 0, // 分数
    var hrRange: Int = 0,
    var avgHr: Int = 0,
    var breathRange: Int = 0,
    var avgBreath: Int = 0,
    var sleepData: String = "",
) {
    // 只输出 sleepData 的长度，不输出其内容
    override fun toString(): String {
        // For example, a 1500-character sleepData prints as sleepDataLength='1500', with the
        // number inside single quotes.
        return "SleepData(" +
                "date=$date, " +
                "code=$code, " +
                "hasWorkRestTime=$hasWorkRestTime, " +
                "supportMobilePhoneSleep=$supportMobilePhoneSleep, " +
                "workRestStartTime=$workRestStartTime, " +
                "workRestEndTime=$workRestEndTime, " +
                "startSleepTime=$startSleepTime, " +
                "endSleepTime=$endSleepTime, " +
                "totalSleepTime=$totalSleepTime, " +
                "totalWakeTime=$totalWakeTime, " +
                "totalDeepSleepTime=$totalDeepSleepTime, " +
                "totalLightlySleepTime=$totalLightlySleepTime, " +
                "totalREMSleepTime=$totalREMSleepTime, " +
                "score=$score, " +
                "hrRange=$hrRange, " +
                "avgHr=$avgHr, " +
                "breathRange=$breathRange, " +
                "avgBreath=$avgBreath, " +
                "sleepDataLength='${sleepData.length}')"
    }

    /**
     * Stage codes run from 0 to 4; nothing in this file reads them.
     */
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_DEEP_SLEEP = 1
        const val TYPE_LIGHT_SLEEP = 2
        const val TYPE_EYE_MOVEMENT = 3
        const val TYPE_AWAKE = 4
    }
}
