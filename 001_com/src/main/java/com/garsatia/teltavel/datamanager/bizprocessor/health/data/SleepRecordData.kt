/*
 * Turns a list of SleepData into a map, and Gson JSON, holding the query time, median statistics
 * over valid nights, and detail blocks for up to the three most recent valid nights. toMap drives
 * the work: it drops records with code 0 or under 180 minutes of sleep, sorts them newest first
 * with SleepDateComparator, and passes each chosen record to buildSingleSleepData.
 * buildMonthlySleepStats applies the same filter and feeds the per-field median helpers. Heart
 * rate, breath rate and score entries appear only when positive. Clock times are read through
 * Calendar in the default time zone.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.max

/**
 * 睡眠分析数据模型类
 * 用于将多个SleepData封装为统一结构
 */
@Keep
data class SleepRecordData(
    val monthlySleepDataList: List<SleepData>,
) {

    /**
     * 转换为JSON字符串
     */
    fun toJson(): String {
        // The map is rebuilt on each call, so every JSON string carries a fresh query time.
        return Gson().toJson(toMap())
    }

    /**
     * 转换为Map结构，用于JSON序列化
     */
    fun toMap(): Map<String, Any> {
        // The query time is the moment of the call, formatted in the default locale, not a value
        // taken from the sleep records.
        val currentTimeMillis = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒", Locale.getDefault())
        val queryTime = dateFormat.format(currentTimeMillis)

        // 构建月度睡眠统计数据
        val monthlySleepStats = buildMonthlySleepStats(monthlySleepDataList)

        // 排除code为0以及异常的数据，按日期降序排序并取前3个
        val filteredSleepData = monthlySleepDataList
            .filter { it.code != 0 }
            .filter { !isAbnormalSleepData(it) }
            .sortedWith(SleepDateComparator())
        // take(3) returns fewer items when fewer valid nights remain, which the size checks below
        // rely on.
        val recentSleepData = filteredSleepData.take(3)

        val result = hashMapOf<String, Any>(
            "" to queryTime
        )

        // 只有当统计数据不为空时才添加
        if (monthlySleepStats.isNotEmpty()) {
            // Left out when no valid night exists, because buildMonthlySleepStats then returns an
            // empty map.
            result["近一个月睡眠数据统计"] = monthlySleepStats
        }

        // 只有当对应位置有数据时才添加
        if (recentSleepData.isNotEmpty()) {
            // Index 0 is the newest valid night because of the descending sort.
            result["最近一次睡眠"] = buildSingleSleepData(recentSleepData[0])
        }
        if (recentSleepData.size >= 2) {
            result[""] = buildSingleSleepData(recentSleepData[1])
        }
        if (recentSleepData.size >= 3) {
            result["再上一次睡眠"] = buildSingleSleepData(recentSleepData[2])
        }

        return result
    }

    /**
     * 构建单个睡眠数据的Map结构
     */
    private fun buildSingleSleepData(sleepData: SleepData): Map<String, Any> {
        // 计算入睡时间、出睡时间和睡眠时长
        val sleepTimeData = calculateSleepTimeData(sleepData)

        // 计算各阶段占比
        val sleepRatios = calculateSleepRatios(sleepData)

        // 计算清醒次数
        val awakeCount = calculateAwakeCount(sleepData.sleepData)

        // 计算综合评分
        val score = "${sleepData.score}"

        // hashMapOf gives a mutable map, so the optional heart rate, breath and score entries can
        // be added below.
        val map = hashMapOf<String, Any>(
            "" to mapOf(
                "" to sleepTimeData.first,
                "" to sleepTimeData.second,
                "" to sleepTimeData.third
            ),
            "" to mapOf(
                "" to (sleepRatios[""] ?: "0.00%"),
                "" to (sleepRatios[""] ?: "0.00%"),
                "" to (sleepRatios[""] ?: "0.00%"),
                "" to (sleepRatios[""] ?: "0.00%")
            ),
            "" to "$awakeCount"
        )

        //只有当数据大于0时才添加心率相关字段
        if (sleepData.avgHr > 0) {
            //构建睡眠平均心率
            val heartRate = calculateHeartRateData(sleepData)
            // Added only when avgHr > 0. The range string comes from calculateHeartRateData.
            map[""] = mapOf(
                "" to heartRate.first,
                "" to heartRate.second
            )
        }
        //只有当数据大于0时才添加呼吸相关字段
        if (sleepData.avgBreath > 0) {
            //构建睡眠呼吸率
            val breathRate = calculateBreathRateData(sleepData)
            map[""] = mapOf(
                "" to breathRate.first,
                "" to breathRate.second,
            )
        }
        //只有当数据大于0时才添加评分相关字段
        if (sleepData.score > 0) {
            //构建睡眠综合评分
            map[""] = score
        }
        return map
    }

    /**
     * 计算睡眠时间数据
     */
    private fun calculateSleepTimeData(sleepData: SleepData): Triple<String, String, String> {
        val startSleepTime = sleepData.startSleepTime
        val endSleepTime = sleepData.endSleepTime

        // Each Calendar uses the default time zone, so HOUR_OF_DAY gives the local hour from 0 to
        // 23.
        val startCalendar = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = startSleepTime
        }
        val endCalendar = Calendar.getInstance(Locale.getDefault()).apply {
            timeInMillis = endSleepTime
        }

        val startTimeStr = String.format(
            Locale.getDefault(),
            "",
            startCalendar.get(Calendar.HOUR_OF_DAY),
            startCalendar.get(Calendar.MINUTE)
        )
        val endTimeStr = String.format(
            Locale.getDefault(),
            "",
            endCalendar.get(Calendar.HOUR_OF_DAY),
            endCalendar.get(Calendar.MINUTE)
        )

        // totalSleepTime is treated as minutes; for example 450 becomes 7.5 hours.
        val totalSleepTimeHours = sleepData.totalSleepTime / 60.0
        val totalSleepTimeStr = String.format(Locale.getDefault(), "", totalSleepTimeHours)

        return Triple(startTimeStr, endTimeStr, totalSleepTimeStr)
    }

    /**
     * 计算各阶段占比
     */
    private fun calculateSleepRatios(sleepData: SleepData): Map<String, String> {
        val totalSleepTime = sleepData.totalSleepTime
        // With a zero total, fixed ratios are returned and no division happens.
        if (totalSleepTime == 0L) {
            return mapOf(
                "" to "0.00%",
                "" to "0.00%",
                "" to "0.00%",
                "" to "0.00%"
            )
        }

        // Each stage is divided by totalSleepTime; for example 90 deep minutes of 450 gives 20.0
        // before formatting. The four ratios sum to 100 only if the stage times add up to the
        // total.
        val deepSleepRatio =
            formatPercentage(sleepData.totalDeepSleepTime.toDouble(), totalSleepTime.toDouble())
        val remRatio =
            formatPercentage(sleepData.totalREMSleepTime.toDouble(), totalSleepTime.toDouble())
        val lightSleepRatio =
            formatPercentage(sleepData.totalLightlySleepTime.toDouble(), totalSleepTime.toDouble())
        val awakeRatio =
            formatPercentage(sleepData.totalWakeTime.toDouble(), totalSleepTime.toDouble())

        return mapOf(
            "" to deepSleepRatio,
            "" to remRatio,
            "" to lightSleepRatio,
            "" to awakeRatio
        )
    }

    /**
     * 格式化百分比
     */
    private fun formatPercentage(value: Double, total: Double): String {
        // Second guard against division by zero for callers that skip the check above.
        if (total == 0.0) return "0.00%"
        val percentage = (value / total) * 100
        return String.format(Locale.getDefault(), "", percentage)
    }

    /**
     * 计算清醒次数
     */
    private fun calculateAwakeCount(sleepDataString: String): Int {
        // sleepData is a comma-separated list of stage codes, and entries that are not integers
        // are dropped by toIntOrNull.
        if (sleepDataString.isEmpty()) return 0

        val stages = sleepDataString.split(",").mapNotNull { it.toIntOrNull() }
        var awakeCount = 0
        // Starting at -1 means a leading 4 counts as an awakening. For example "1,4,4,2,4" counts
        // 2, because consecutive 4s form one wake period.
        var lastStage = -1

        for (stage in stages) {
            // 状态变化：从其他阶段变为清醒（4）
            if (stage == 4 && lastStage != 4) {
                awakeCount++
            }
            lastStage = stage
        }

        return awakeCount
    }

    /**
     * 计算呼吸率数据
     */
    private fun calculateBreathRateData(sleepData: SleepData): Pair<String, String> {
        val breathRange = sleepData.breathRange
        val avgBreath = sleepData.avgBreath
        // breathRange / 2 uses integer division; for example avg 16 and range 5 gives 14 to 18.
        val minBreath = avgBreath - breathRange / 2
        val maxBreath = avgBreath + breathRange / 2

        // Only the lower bound is clamped to at least 10. For example avg 12 and range 6 give a
        // minimum of 9, shown as "10-15".
        val breathRateRange = "${max(10, minBreath)}-$maxBreath"
        val breathRateValue = "$avgBreath"

        return Pair(breathRateRange, breathRateValue)
    }

    /**
     * 计算心率数据
     */
    private fun calculateHeartRateData(sleepData: SleepData): Pair<String, String> {
        val hrRange = sleepData.hrRange
        val avgHr = sleepData.avgHr
        val minHr = avgHr - hrRange / 2
        val maxHr = avgHr + hrRange / 2

        // Only the lower bound is clamped to at least 50. For example avg 60 and range 30 give a
        // minimum of 45, shown as "50-75".
        val heartRateRange = "${max(50, minHr)}-$maxHr"
        val heartRateValue = "$avgHr"

        return Pair(heartRateRange, heartRateValue)
    }

    /**
     * 构建近一个月睡眠数据统计
     */
    private fun buildMonthlySleepStats(monthlySleepDataList: List<SleepData>): Map<String, String> {
        // An empty result tells toMap to leave out the statistics entry.
        if (monthlySleepDataList.isEmpty()) return emptyMap()

        // 只统计无异常的数据
        val validData = monthlySleepDataList
            .filter { it.code != 0 }
            .filter { !isAbnormalSleepData(it) }
        if (validData.isEmpty()) return emptyMap()

        val stats = hashMapOf<String, String>()

        // 计算入睡时间中位数
        val medianStartTime = calculateMedianSleepStartTime(validData)
        // The helpers below only receive a non-empty list, which calculateMedianSleepHours depends
        // on for its indexing.
        stats["入睡时间中位数"] = medianStartTime

        // 计算出睡时间中位数
        val medianEndTime = calculateMedianSleepEndTime(validData)
        stats["出睡时间中位数"] = medianEndTime

        // 计算睡眠时长中位数（单位：小时）
        val medianSleepHours = calculateMedianSleepHours(validData)
        stats["睡眠时长中位数"] = medianSleepHours

        // 计算夜间清醒次数中位数
        val medianAwakeCount = calculateMedianAwakeCount(validData)
        // Always added, even when the median is 0.
        stats["夜间清醒中位数"] = "$medianAwakeCount"

        //只有当数据大于0时才添加心率相关字段
        val medianHeartRate = calculateMedianHeartRate(validData)
        // A median of 0 means no valid night had a positive avgHr.
        if (medianHeartRate > 0) {
            stats["睡眠平均心率中位数"] = "$medianHeartRate"
        }

        //只有当数据大于0时才添加呼吸相关字段
        val medianBreathRate = calculateMedianBreathRate(validData)
        if (medianBreathRate > 0) {
            stats["睡眠呼吸率中位数"] = "$medianBreathRate"
        }

        //只有当数据大于0时才添加评分相关字段
        val medianScore = calculateMedianScore(validData)
        if (medianScore > 0) {
            stats[""] = "$medianScore"
        }

        return stats
    }

    /**
     * 判断是否为异常数据
     * 如睡眠数据总睡眠时长小于3小时。
     */
    private fun isAbnormalSleepData(sleepData: SleepData): Boolean {
        // The threshold is 180 minutes. A night of exactly 180 minutes is kept.
        return sleepData.totalSleepTime < 3 * 60
    }

    /**
     * 计算入睡时间中位数
     */
    private fun calculateMedianSleepStartTime(monthlySleepDataList: List<SleepData>): String {
        val sleepStartTimes = monthlySleepDataList.map { sleepData ->
            val startTime = sleepData.startSleepTime

            val calendar = Calendar.getInstance(Locale.getDefault()).apply {
                timeInMillis = startTime
            }
            // 将时间转换为分钟数（从0点开始），中午前入睡的计入前一晚（加一天），使跨零点的中位数仍落在夜间
            val minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
            // For example 23:00 gives 1380 and 01:30 gives 90 + 1440 = 1530. Their median is 1455,
            // which formatMinutesToTime wraps to 00:15. Without the shift the median would be 735,
            // which is 12:15.
            if (minutes < 12 * 60) minutes + 24 * 60 else minutes
        }

        val medianMinutes = calculateMedian(sleepStartTimes)
        return formatMinutesToTime(medianMinutes)
    }

    /**
     * 计算出睡时间中位数
     */
    private fun calculateMedianSleepEndTime(monthlySleepDataList: List<SleepData>): String {
        val sleepEndTimes = monthlySleepDataList.map { sleepData ->
            val endTime = sleepData.endSleepTime
            val calendar = Calendar.getInstance(Locale.getDefault()).apply {
                timeInMillis = endTime
            }
            // 将时间转换为分钟数（从0点开始）
            calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
        }

        val medianMinutes = calculateMedian(sleepEndTimes)
        return formatMinutesToTime(medianMinutes)
    }

    /**
     * 计算睡眠时长中位数（单位：小时）
     */
    private fun calculateMedianSleepHours(monthlySleepDataList: List<SleepData>): String {
        // A Double median keeps halves that calculateMedian would truncate; for example 7.0 and
        // 7.5 give 7.25.
        val sleepHours = monthlySleepDataList.map { it.totalSleepTime / 60.0 }
        val sortedHours = sleepHours.sorted()
        val medianHours = if (sortedHours.size % 2 == 0) {
            (sortedHours[sortedHours.size / 2] + sortedHours[sortedHours.size / 2 - 1]) / 2
        } else {
            sortedHours[sortedHours.size / 2]
        }
        return String.format(Locale.getDefault(), "", medianHours)
    }

    /**
     * 计算夜间清醒次数中位数
     */
    private fun calculateMedianAwakeCount(monthlySleepDataList: List<SleepData>): Int {
        // Reuses the same transition counting as the per-night blocks, so both count awakenings
        // the same way.
        val awakeCounts = monthlySleepDataList.map { calculateAwakeCount(it.sleepData) }
        return calculateMedian(awakeCounts)
    }

    /**
     * 计算睡眠平均心率中位数
     */
    private fun calculateMedianHeartRate(monthlySleepDataList: List<SleepData>): Int {
        // Non-positive readings are removed so that missing values do not pull the median down.
        val heartRates = monthlySleepDataList.map { it.avgHr }.filter { it > 0 }
        return if (heartRates.isNotEmpty()) calculateMedian(heartRates) else 0
    }

    /**
     * 计算综合评分中位数
     */
    private fun calculateMedianScore(monthlySleepDataList: List<SleepData>): Int {
        val scores = monthlySleepDataList.map { it.score }.filter { it > 0 }
        return if (scores.isNotEmpty()) calculateMedian(scores) else 0
    }

    /**
     * 计算睡眠呼吸率中位数
     */
    private fun calculateMedianBreathRate(monthlySleepDataList: List<SleepData>): Int {
        val breathRates = monthlySleepDataList.map { it.avgBreath }.filter { it > 0 }
        return if (breathRates.isNotEmpty()) calculateMedian(breathRates) else 0
    }

    /**
     * 计算中位数
     */
    private fun calculateMedian(values: List<Int>): Int {
        // An empty list yields 0, which the callers treat as "no data".
        if (values.isEmpty()) return 0

        val sortedValues = values.sorted()
        // An even count averages the two middle values with integer division, which truncates; for
        // example 3 and 4 give 3.
        return if (sortedValues.size % 2 == 0) {
            (sortedValues[sortedValues.size / 2] + sortedValues[sortedValues.size / 2 - 1]) / 2
        } else {
            sortedValues[sortedValues.size / 2]
        }
    }

    /**
     * 将分钟数转换为时间格式
     */
    private fun formatMinutesToTime(totalMinutes: Int): String {
        // 确保时间在0-1439范围内（一天的分钟数）
        val minutes = (totalMinutes % (24 * 60) + (24 * 60)) % (24 * 60)

        // For example 15 gives 0 hours and 15 minutes.
        val hours = minutes / 60
        val remainingMinutes = minutes % 60

        return String.format(Locale.getDefault(), "", hours, remainingMinutes)
    }

}
