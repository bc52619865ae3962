/*
 * Turns one period's walking statistics, plus optional previous-period values, into a nested map
 * and then JSON. toMap calls the private formatters for average steps, distance and calories, and
 * each one appends a change against the baseline when a baseline value exists. It takes walking
 * heart-rate medians from date/walk pairs where both are positive, and groups step detail records
 * into time-of-day shares by the hour of their start time. Inner entries are added only for
 * positive or non-empty values, and the baseline description is added only when hasBaselineData
 * finds some baseline.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.Gson
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

/**
 * Everything derived is recomputed on each toMap call; the instance keeps no cached state.
 */
@Keep
data class StepSummaryData(
    val periodStr: String,           // 统计周期
    val baselineStr: String,         // 对比基准期，用于说明与哪个周期比较
    val dailyAvgSteps: Long,         // 本周期日均步数
    val baselineDailyAvgSteps: Int? = null,    // 上个周期日均步数，可为空
    
    val totalDistance: Double,               // 本周期累计步行距离
    val baselineTotalDistance: Double? = null, // 上个周期累计步行距离，可为空
    
    val totalCalorie: Double,                // 本周期累计消耗热量
    val baselineTotalCalorie: Double? = null, // 上个周期累计消耗热量，可为空
    
    val heartRateStatList: List<HeartRateStatData>, // 本周期步行日均心率统计数据列表
    val baselineHeartRateStatList: List<HeartRateStatData> = emptyList(), // 上个周期步行日均心率统计数据列表
    
    val stepDetailList: List<StepDetailData>, // 本周期步数详细数据列表
    val sportDataList: List<SportData>,       // 本周期每日步数简要数据列表
) {
    /**
     * Each bucket's share of totalSteps times 100, e.g. 300 of 1200 gives 25.0; callers must pass
     * a non-zero total, which calculateTimePeriodDistribution checks first.
     */
    private fun calculatePeriodPercentages(periodSteps: Map<String, Int>, totalSteps: Int): MutableMap<String, Double> {
        val periodPercentages = mutableMapOf<String, Double>()
        periodSteps.forEach { (key, steps) ->
            periodPercentages[key] = (steps.toDouble() / totalSteps) * 100
        }
        return periodPercentages
    }

    /**
     * If the shares miss 100 by more than 0.01, the gap goes to the bucket with the most steps; on
     * ties the first such bucket in insertion order wins. E.g. a sum of 99.98 adds 0.02 there.
     */
    private fun adjustPeriodPercentages(periodPercentages: MutableMap<String, Double>, periodSteps: Map<String, Int>) {
        val totalPercentage = periodPercentages.values.sum()
        if (abs(totalPercentage - 100.0) > 0.01) {
            val maxSteps = periodSteps.maxByOrNull { it.value }?.key
            maxSteps?.let {
                periodPercentages[it] = (periodPercentages[it] ?: 0.0) + (100.0 - totalPercentage)
            }
        }
    }

    /**
     * Keeps the input keys and formats each value with the device's default locale, so decimal
     * separators follow that locale.
     */
    private fun formatPeriodPercentages(periodPercentages: Map<String, Double>): Map<String, String> {
        val formattedPercentages = mutableMapOf<String, String>()
        periodPercentages.forEach { (key, percentage) ->
            formattedPercentages[key] = String.format(Locale.getDefault(), "", percentage)
        }
        return formattedPercentages
    }

    /**
     * Empty input gives the default map, and a zero step total marks every seeded bucket "0.00%".
     * Otherwise the steps run through percent, adjust and format in that order.
     */
    private fun calculateTimePeriodDistribution(stepDetailList: List<StepDetailData>): Map<String, String> {
        if (stepDetailList.isEmpty()) {
            return getDefaultPeriodMap()
        }

        val periodSteps = collectPeriodSteps(stepDetailList)
        val totalSteps = periodSteps.values.sum()
        // A zero total happens when every record has a non-positive timestamp or zero steps;
        // returning here avoids dividing by zero.
        if (totalSteps == 0) {
            return periodSteps.keys.associateWith { "0.00%" }
        }

        val periodPercentages = calculatePeriodPercentages(periodSteps, totalSteps)
        adjustPeriodPercentages(periodPercentages, periodSteps)
        return formatPeriodPercentages(periodPercentages)
    }

    private fun getDefaultPeriodMap(): Map<String, String> {
        return mapOf(
            "" to "0.00%",
            "" to "0.00%", 
            "" to "0.00%",
            "" to "0.00%",
            "" to "0.00%",
            "" to "0.00%",
            "" to "0.00%",
            "" to "0.00%"
        )
    }

    /**
     * Seeds every bucket with 0 so that buckets without records still appear, then adds each
     * record's steps to the bucket of its start hour.
     */
    private fun collectPeriodSteps(stepDetailList: List<StepDetailData>): MutableMap<String, Int> {
        val periodSteps = mutableMapOf<String, Int>()
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0
        periodSteps[""] = 0

        stepDetailList.forEach { stepDetail ->
            val startTimestamp = stepDetail.startTimestamp
            // Records whose start timestamp is zero or negative are skipped, so their steps count
            // in no bucket.
            if (startTimestamp > 0) {
                // The hour is read in the device's default time zone, so the same timestamp can
                // fall in a different bucket on a device in another zone.
                val calendar = Calendar.getInstance(Locale.getDefault())
                calendar.timeInMillis = startTimestamp
                val hour = calendar.get(Calendar.HOUR_OF_DAY)
                val timePeriod = getTimePeriod(hour)
                periodSteps[timePeriod] = (periodSteps[timePeriod] ?: 0) + stepDetail.steps
            }
        }
        return periodSteps
    }

    /**
     * Splits the day into eight ranges: 0–4, 5–6, 7–8, 9–11, 12–13, 14–17, 18–19 and 20–23.
     * HOUR_OF_DAY is always 0–23, so hours from collectPeriodSteps never reach the else branch.
     */
    private fun getTimePeriod(hour: Int): String {
        return when {
            hour in 0..4 -> ""
            hour in 5..6 -> ""
            hour in 7..8 -> ""
            hour in 9..11 -> ""
            hour in 12..13 -> ""
            hour in 14..17 -> ""
            hour in 18..19 -> ""
            hour in 20..23 -> ""
            else -> ""
        }
    }

    /**
     * Joins each period and share in map order; toMap compares the result with the fallback text
     * below to decide whether to add the entry.
     */
    private fun formatTimePeriodDistribution(): String {
        val distribution = calculateTimePeriodDistribution(stepDetailList)
        val formattedResults = distribution.map { (period, percentage) ->
            period + "" + percentage
        }
        
        // 若分布为空，返回默认文本
        return if (formattedResults.isNotEmpty()) {
            formattedResults.joinToString("")
        } else {
            "无明显时段分布"
        }
    }

    /**
     * Starts from the raw average and appends the absolute difference and percent change only when
     * a baseline exists and differs. E.g. 8000 against 6400 gives a difference of 1600 and a
     * change of 25 percent, marked with a plus sign.
     */
    private fun formatDailyAvgSteps(): String {
        var content = "${this.dailyAvgSteps}"
        baselineDailyAvgSteps?.let { baselineValue ->
            this.dailyAvgSteps.let { currentValue ->
                val difference = currentValue - baselineValue
                if (difference != 0L) {
                    // The branch carries the direction, and the magnitude is made positive by
                    // negating a negative difference.
                    val stepsMsg = if (difference >= 0) {
                        "" + difference
                    } else {
                        "" + (-difference)
                    }

                    // 变化百分比计算
                    val changePercentage = calculateChangePercentage(
                        this.dailyAvgSteps.toDouble(),
                        baselineValue.toDouble()
                    )

                    content += "，较上个周期" + stepsMsg + "" + changePercentage + ""
                }
            }
        }
        return content
    }

    /**
     * Follows the same pattern with Doubles; the test is exact inequality, so even a tiny floating
     * difference adds the change text.
     */
    private fun formatDistance(): String {
        var content = String.format(Locale.getDefault(), "", this.totalDistance)

        baselineTotalDistance?.let { baselineValue ->
            val difference = this.totalDistance - baselineValue
            if (difference != 0.0) {
                val distanceMsg = if (difference >= 0) {
                    String.format(Locale.getDefault(), "", difference)
                } else {
                    String.format(Locale.getDefault(), "", -difference)
                }

                // 变化百分比计算
                val changePercentage = calculateChangePercentage(
                    this.totalDistance,
                    baselineValue
                )

                content += "，较上个周期" + distanceMsg + "" + changePercentage + ""
            }
        }
        return content
    }

    /**
     * Shows the total truncated to Int, but the difference is tested on Doubles. For example,
     * 300.4 against 300.0 passes the test with a difference of 0.4, which then shows as 0.
     */
    private fun formatCalorie(): String {
        var content = "${totalCalorie.toInt()}"
        baselineTotalCalorie?.let { baseline ->
            totalCalorie.let { current ->
                val diff = current - baseline
                if (diff != 0.0) {
                    val calorieText = if (diff >= 0) {
                        "" + diff.toInt()
                    } else {
                        "" + (-diff.toInt())
                    }

                    // 变化百分比计算
                    val changePercentage = calculateChangePercentage(totalCalorie, baseline)
                    content += "，较上个周期" + calorieText + "" + changePercentage + ""
                }
            }
        }
        return content
    }

    /**
     * Keeps only entries where both date and walk are positive and renders them as "date-walk"
     * strings in list order.
     */
    private fun formatWalkDailyHeartRate(heartRateStatList: List<HeartRateStatData>): List<String> {
        if (heartRateStatList.isEmpty()) {
            return emptyList()
        }

        return heartRateStatList
            .filter { it.date > 0 && it.walk > 0 }
            .map { "${it.date}-${it.walk}" }
    }

    /**
     * Sorts a copy; for an even count it averages the two middle values with integer division.
     * E.g. [60, 70, 75, 90] gives (75 + 70) / 2 = 72, and [60, 70, 90] gives 70.
     */
    private fun calculateMedian(values: List<Int>): Int {
        if (values.isEmpty()) return 0
        val sorted = values.sorted()
        val size = sorted.size
        return if (size % 2 == 0) {
            (sorted[size / 2] + sorted[size / 2 - 1]) / 2
        } else {
            sorted[size / 2]
        }
    }

    /**
     * Returns null, not 0, when the list is empty or no entry is valid, so "no baseline heart
     * rate" stays distinct from a median.
     */
    private fun calculateBaselineMedianHr(): Int? {
        if (baselineHeartRateStatList.isEmpty()) return null
        val validData = baselineHeartRateStatList
            .filter { it.date > 0 && it.walk > 0 }
            .map { it.walk }
        return if (validData.isEmpty()) null else calculateMedian(validData)
    }

    /**
     * Uses the same filter and null rule as the baseline median, applied to the current list.
     */
    private fun calculatePeriodMedianHr(): Int? {
        if (heartRateStatList.isEmpty()) return null
        val validData = heartRateStatList
            .filter { it.date > 0 && it.walk > 0 }
            .map { it.walk }
        return if (validData.isEmpty()) null else calculateMedian(validData)
    }

    /**
     * Any one baseline value is enough; heart rate counts only when at least one baseline entry
     * has a positive date and walk value.
     */
    private fun hasBaselineData(): Boolean {
        return baselineDailyAvgSteps != null ||
                baselineTotalDistance != null ||
                baselineTotalCalorie != null ||
                calculateBaselineMedianHr() != null
    }

    /**
     * A zero baseline returns "0.00%" even when current is non-zero, which avoids division by
     * zero. A plus sign is added for zero or positive changes, and negative values carry their own
     * minus, e.g. 90 against 120 gives -25.
     */
    private fun calculateChangePercentage(current: Double, baseline: Double): String {
        if (baseline == 0.0) return "0.00%"
        val percentage = ((current - baseline) / baseline) * 100
        // 正数带"+"号，符号拼接在格式串前
        return String.format(Locale.getDefault(), (if (percentage >= 0) "+" else "") + "", percentage)
    }

    /**
     * The target is the first positive stepGoal in list order, or 9000 if none exists. Days at or
     * above it are counted and the highest day is clamped to at least 0. E.g. steps 5000, 9500,
     * 12000 with no goal give 2 days and a maximum of 12000.
     */
    private fun calculateStepAchievements(sportDataList: List<SportData>): String {
        if (sportDataList.isEmpty()) {
            return ""
        }
        
        val stepTarget = sportDataList.find { it.stepGoal > 0 }?.stepGoal ?: 9000
        val targetAchievedDays = sportDataList.count { it.step >= stepTarget }
        val maxDailySteps = (sportDataList.maxOfOrNull { it.step } ?: 0).coerceAtLeast(0)
        
        return if (targetAchievedDays > 0 || maxDailySteps > 0) {
            "" + targetAchievedDays + "" + stepTarget + "步，单日最高" + maxDailySteps + ""
        } else {
            ""
        }
    }

    // 将对象转换为map
    fun toMap(): Map<String, Any> {
        // 处理所有字段格式化
        val dailyAvgFormatted = formatDailyAvgSteps()
        val  totalDistanceFormatted  =  formatDistance()
        val  totalCalorieFormatted  =  formatCalorie()
        val walkHeartRate = formatWalkDailyHeartRate(heartRateStatList)
        // Computed once and reused for the baseline entry and for the change on the current
        // median.
        val baselineMedianHr = calculateBaselineMedianHr()
        val timePeriodDist = formatTimePeriodDistribution()
        val  totalCalorieText  =  calculateStepAchievements(sportDataList)

        // mutableMapOf keeps insertion order, so the order of the steps below fixes the key order
        // in the JSON.
        val stepDetailsMap = mutableMapOf<String, Any>()

        // 日均步数
        if (dailyAvgSteps > 0 ) {
            stepDetailsMap[""] = dailyAvgFormatted
        }
        // 累计步行距离
        if (totalDistance > 0.0) {
            // Zero values are left out rather than shown as 0; the same holds for the other
            // guarded entries.
            stepDetailsMap["累计步行距离"] =   totalDistanceFormatted
        }
        //消耗热量
        if (totalCalorie > 0) {
            stepDetailsMap[""]   =totalCalorieFormatted
        }

        // 步行日均心率分布
        if (walkHeartRate.isNotEmpty()) {
            // Stored as a List, so this entry becomes a JSON array.
            stepDetailsMap[ "本周期步行日均心率分布（日期-心率(次/分钟)）"] = walkHeartRate
        }

        // 时段步数分布
        if (timePeriodDist != "无明显时段分布") {
            stepDetailsMap["步数时段分布"] =  timePeriodDist
        }

        // 步数目标达成
        if (totalCalorieText != "") {
            stepDetailsMap[ ""] =   totalCalorieText
        }

        // 上周期步行心率
        baselineMedianHr?.let {
            // Added whenever a baseline median exists, even if the current period has none.
            stepDetailsMap["上个周期步行平均心率"] = "${it}" + ""
        }

        // 本周期步行心率中位数及变化
        calculatePeriodMedianHr()?.let { periodMedianHr ->
            val changeInfo = baselineMedianHr?.let { baseline ->
                "" + calculateChangePercentage(periodMedianHr.toDouble(), baseline.toDouble()) + ""
            } ?: ""
            // The change suffix appears only when both medians exist; otherwise the current median
            // stands alone.
            stepDetailsMap["本周期步行平均心率"] = "${periodMedianHr}${changeInfo}"
        }

        // Computed after the inner entries; it depends only on the fields and not on what was
        // added above.
        val hasBaseline = hasBaselineData()
        val baselineInfo = mutableMapOf<String, Any>(
            "" to periodStr
        )

        // 仅在有基准数据时才添加baselineStr字段
        if (hasBaseline) {
            // Without any baseline value the comparison label is omitted, so readers see only the
            // current period.
            baselineInfo["历史对比基准"] = baselineStr
        }

        // The nested map is added last, after the period and the optional baseline label.
        baselineInfo["步数核心数据"] = stepDetailsMap  // 添加步数核心数据作为嵌套字段

        return baselineInfo
    }

    // 将Map转为json
    fun toJson(): String {
        // A new Gson is built per call, and it serialises the map from toMap rather than the data
        // class fields.
        return Gson().toJson(this.toMap())
    }
}
