/*
 * Summarizes today's sport records into a string map for JSON, comparing each metric with the most
 * recent record and with baseline averages. toMap aggregates today's duration, calories, average
 * heart rate and average fat-burning ratio. It passes each aggregate, with its optional
 * last-record and baseline values, to a matching formatter. Each formatter starts with today's
 * value and appends a comparison part only when the difference passes that formatter's threshold.
 * The fat-burning ratio is the second of five heart-rate zone durations as a share of the record's
 * total time.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.Gson
import com.garsatia.teltavel.datamanager.bizprocessor.health.Time
import java.util.Locale
import kotlin.math.abs

/**
 * 运动数据类
 */
@Keep
data class SportDetail(
	val todayRecords: List<SportRecord>,
	val lastRecord: SportRecord? = null,
	val baselineAvg: BaselineAvgData? = null
) {
	
	/**
	 * A new Gson instance is created on each call and serializes the map built by toMap, so both
	 * outputs always hold the same entries.
	 */
	fun toJson(): String {
		val gson = Gson()
		return gson.toJson(toMap())
	}
	
	fun toMap(): Map<String, String> {
		// 计算今天的总运动时长（毫秒）
		val todayDuration = todayRecords.sumOf { it.totalTime }
		// 计算今天的总消耗卡路里
		val todayCalories = todayRecords.sumOf { it.totalCalories.toDouble() }
		// 计算今日所有有心率记录的运动平均心率
		val todayHeartRates = todayRecords.mapNotNull { record ->
			if (record.avgHeartRate > 0) record.avgHeartRate else null
		}
		// Only positive heart rates are averaged, so records without heart data do not pull the
		// mean down; for example 120, 0 and 140 give 130.0.
		val todayAvgHeartRate = if (todayHeartRates.isNotEmpty()) {
			todayHeartRates.sum().toDouble() / todayHeartRates.size
		} else 0.0
		
		// 计算今日所有运动的平均心率燃脂百分比
		val todayFatBurningRatios = todayRecords.mapNotNull { record ->
			val ratio = calculateFatBurningRatio(record)
			// Records whose ratio comes back as 0.0 are dropped before averaging, in the same way
			// as missing heart rates.
			if (ratio > 0) ratio else null
		}
		val todayAvgFatBurningRatio = if (todayFatBurningRatios.isNotEmpty()) {
			todayFatBurningRatios.sum() / todayFatBurningRatios.size
		} else 0.0
		
		// 获取上次运动数据
		val lastDuration = lastRecord?.totalTime
		val lastCalories = lastRecord?.totalCalories?.toDouble()
		val lastHeartRate = lastRecord?.let { record ->
			if (record.avgHeartRate > 0) record.avgHeartRate.toDouble() else null
		}
		// takeIf turns a zero ratio into null, so the formatter skips the last-record comparison
		// as it does when there is no last record.
		val lastFatBurningRatio = lastRecord?.let { calculateFatBurningRatio(it) }?.takeIf { it > 0 }
		
		// 序列化运动数据
		return mutableMapOf<String, String>().apply {
			// Each metric is added only when today's aggregate is positive, so a day without
			// records produces an empty map.
			if (todayDuration > 0) put("", formatDurationWithComparison(
				todayDuration, lastDuration, baselineAvg?.avgDuration))
			if (todayCalories > 0) put("", formatCaloriesWithComparison(
				todayCalories, lastCalories, baselineAvg?.avgCalories))
			if (todayAvgHeartRate > 0) put("运动平均心率（次/分钟）", formatHeartRateWithComparison(
				todayAvgHeartRate, lastHeartRate, baselineAvg?.avgHr))
			if (todayAvgFatBurningRatio > 0) put("", formatFatBurningRatioWithComparison(
				todayAvgFatBurningRatio, lastFatBurningRatio, baselineAvg?.avgRatio))
		}
	}
	
	/**
	 * 将毫秒时长格式化为小时、分钟
	 */
	private fun formatDurationToChinese(totalTimeMs: Long): String {
		// Zero or negative durations yield an empty string instead of a zero reading.
		if (totalTimeMs <= 0) return ""
		
		// Integer division drops any leftover milliseconds; a total of 90 minutes splits into
		// hours 1 and minutes 30.
		val totalMinutes = (totalTimeMs / Time.MILLISECONDS_PER_MINUTE).toInt() // 转换为分钟
		val hours = totalMinutes / 60
		val minutes = totalMinutes % 60
		
		return when {
			hours > 0 && minutes > 0 -> "${hours}${minutes}"
			hours > 0 -> "${hours}"
			else -> "${minutes}"
		}
	}

	private fun formatDurationWithComparison(
		todayDuration: Long,
		lastDuration: Long? = null,
		baselineAvgDuration: Double? = null
	): String {
		val suggestions = mutableListOf<String>()
		
		// 添加当前时长
		suggestions.add(formatDurationToChinese(todayDuration))
		
		// 与上次对比
		lastDuration?.let { last ->
			val diff = todayDuration - last
			// An exact tie adds no part; any nonzero gap is formatted from its absolute value,
			// with its direction chosen by the sign.
			if (diff != 0L) {
				val diffFormatted = formatDurationToChinese(abs(diff))
				if (diff > 0) {
					suggestions.add("与上次对比增加了$diffFormatted")
				} else {
					suggestions.add("与上次对比减少了$diffFormatted")
				}
			}
		}
		
		// 与基准均值对比
		baselineAvgDuration?.let { avg ->
			val diff = todayDuration - avg.toLong()
			if (diff != 0L) {
				val diffFormatted = formatDurationToChinese(abs(diff))
				// The percentage is computed from the unrounded average, while diff above uses
				// avg.toLong(), which cuts off the fraction.
				val diffPercentage = calculateChangePercentage(todayDuration.toDouble(), avg)
				if (diff > 0) {
					suggestions.add("$diffFormatted$diffPercentage")
				} else {
					suggestions.add("$diffFormatted$diffPercentage")
				}
			}
		}
		
		// Duration parts are joined without a separator, while the other formatters join with
		// commas.
		return suggestions.joinToString("")
	}
	
	private fun formatCaloriesWithComparison(
		todayCalories: Double,
		lastCalories: Double? = null,
		baselineAvgCalories: Double? = null
	): String {
		val suggestions = mutableListOf<String>()
		
		// 添加当前卡路里
		suggestions.add("${todayCalories.toInt()}")
		
		// 与上次对比
		lastCalories?.let { last ->
			val diff = todayCalories - last
			// Differences under half a unit count as unchanged, so rounding cannot report a change
			// of 0.
			if (abs(diff) >= 0.5) {
				// Math.round rounds halves upward, so -2.5 becomes -2 and 0.5 becomes 1.
				val diffInt = Math.round(diff).toInt()
				if (diffInt > 0) {
					suggestions.add("与上次对比增加了$diffInt")
				} else {
					suggestions.add("与上次对比减少了${abs(diffInt)}")
				}
			}
		}
		
		// 与基准均值对比
		baselineAvgCalories?.let { avg ->
			val diff = todayCalories - avg
			// Uses the same half-unit threshold as the last-record comparison, measured against
			// the unrounded baseline average.
			if (abs(diff) >= 0.5) {
				val diffInt = Math.round(diff).toInt()
				val diffPercentage = calculateChangePercentage(todayCalories, avg)
				if (diffInt > 0) {
					suggestions.add("$diffInt$diffPercentage")
				} else {
					suggestions.add("${abs(diffInt)}$diffPercentage")
				}
			}
		}
		
		return suggestions.joinToString(",")
	}
	
	/**
	 * 计算心率燃脂百分比
	 */
	private fun calculateFatBurningRatio(sportRecord: SportRecord): Double {
		val hrZone = sportRecord.hrZone ?: return 0.0
		// The zone array must hold exactly five entries; any other length gives 0.0, which callers
		// treat as no data.
		if (hrZone.isEmpty() || hrZone.size != 5) return 0.0
		val totalTime = sportRecord.totalTime
		if (totalTime == 0L) return 0.0
		
		// totalTime is in milliseconds while hrZone[1] is read as seconds; 1,800,000 ms gives 1800
		// s, and a zone value of 900 yields 50.0.
		val totalSeconds = totalTime / 1000.0
		if (totalSeconds <= 0.0) return 0.0
		
		// hrZone[1] 为燃脂区域时长
		return (hrZone[1].toDouble() / totalSeconds) * 100
	}
	
	private fun formatHeartRateWithComparison(
		todayAvgHr: Double,
		lastAvgHr: Double? = null,
		baselineAvgHr: Double? = null
	): String {
		val suggestions = mutableListOf<String>()
		
		// 添加今日平均心率
		suggestions.add("${Math.round(todayAvgHr).toInt()}")
		
		// 与上次对比
		lastAvgHr?.let { last ->
			if (last > 0) { // 确保有有效数据
				val diff = todayAvgHr - last
				// Heart rates use the same half-beat threshold and rounding as calories.
				if (abs(diff) >= 0.5) {
					val diffInt = Math.round(diff).toInt()
					if (diffInt > 0) {
						suggestions.add("与上次对比增加了$diffInt")
					} else {
						suggestions.add("与上次对比减少了${abs(diffInt)}")
					}
				}
			}
		}
		
		// 与基准均值对比
		baselineAvgHr?.let { avg ->
			if (avg > 0) { // 确保有有效数据
				val diff = todayAvgHr - avg
				if (abs(diff) >= 0.5) {
					val diffInt = Math.round(diff).toInt()
					if (diffInt > 0) {
						suggestions.add("${diffInt}")
					} else {
						suggestions.add("${abs(diffInt)}")
					}
				}
			}
		}
		
		return suggestions.joinToString(",")
	}
	
	private fun formatFatBurningRatioWithComparison(
		todayAvgRatio: Double,
		lastRatio: Double? = null,
		baselineAvgRatio: Double? = null
	): String {
		val suggestions = mutableListOf<String>()
		
		// 添加今日平均心率燃脂百分比
		suggestions.add(String.format(Locale.getDefault(), "", todayAvgRatio))
		
		// 与上次对比
		lastRatio?.let { last ->
			if (last > 0) { // 确保有有效数据
				val diff = todayAvgRatio - last
				if (abs(diff) >= 0.5) {
					if (diff > 0) {
						suggestions.add(String.format(Locale.getDefault(), "与上次对比增加了%.2f%%", diff))
					} else {
						suggestions.add(String.format(Locale.getDefault(), "与上次对比减少了%.2f%%", abs(diff)))
					}
				}
			}
		}
		
		// 与基准均值对比
		baselineAvgRatio?.let { avg ->
			if (avg > 0 && todayAvgRatio > 0) { // 确保有有效数据
				// The comparison is made on raw percentage points, not on a relative change.
				val diff = todayAvgRatio - avg
				if (abs(diff) >= 0.5) {
					if (diff > 0) {
						suggestions.add(String.format(Locale.getDefault(), "", diff))
					} else {
						suggestions.add(String.format(Locale.getDefault(), "", abs(diff)))
					}
				}
			}
		}
		
		return suggestions.joinToString(",")
	}
	
	/**
	 * 计算变化百分比
	 * @param current 当前值
	 * @param baseline 基准值
	 * @return 格式化的百分比字符串
	 */
	private fun calculateChangePercentage(current: Double, baseline: Double): String {
		// A zero baseline returns a fixed string, which avoids dividing by zero.
		if (baseline == 0.0) {
			return "0.00%"
		}
		// The result is a relative change; current 120 against baseline 100 gives 20.0, and "+" is
		// chosen because negative values already carry their own minus sign.
		val changePercentage = ((current - baseline) / baseline) * 100
		val sign = if (changePercentage >= 0) "+" else ""
		return String.format(Locale.getDefault(), "$sign", changePercentage)
	}
}
