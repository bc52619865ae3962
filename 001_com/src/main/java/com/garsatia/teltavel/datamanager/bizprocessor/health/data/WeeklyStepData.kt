/*
 * Holds one week's step summary and derives views from it. The comma-separated listData is parsed
 * once into a cached list, which getBelowAverageData compares with dailyAvgSteps, while isSameWeek
 * relies on getLastDate's parse of the yyyyMMdd date.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import android.util.ArrayMap
import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@Keep
data class WeeklyStepData(
    var code: Int = 0,
    var date: String = "",
    var dailyAvgSteps: Int = 0,
    var totalSteps: Int = 0,
    var comparedLastWeekSteps: Int = 0,
    var yAxisMax: Int = 0,
    var listData: String = "",
    var stepSummaryData: StepSummaryData? = null,
    var llmBriefSummary: String? = null,
    var timestamp: Long = 0L,
) {
    /**
     * Declared outside the constructor, so it is left out of equals, hashCode and copy.
     */
    private var listDataIntArr: List<Int>? = null

    // Parses the comma-separated step counts once; falls back to an empty list on bad input.
    private fun getListDataArr(): List<Int> {
        if (listDataIntArr == null) {
            listDataIntArr = try {
                // An empty listData splits to one empty string, which throws and yields an empty
                // list.
                listData.split(",").map { it.toInt() }
            } catch (_: Throwable) {
                emptyList()
            }
        }
        return listDataIntArr ?: emptyList()
    }

    fun getBelowAverageData(): ArrayMap<Int, Int>? {
        val data = getListDataArr()
        if (data.isEmpty()) {
            return null
        }
        val arrayMap = ArrayMap<Int, Int>()
        val avg = dailyAvgSteps
        // Keys are day indices: "3000,8000,5000" with average 6000 gives {0=3000, 2=5000}.
        data.forEachIndexed { index, step ->
            if (step < avg) {
                arrayMap[index] = step
            }
        }
        return arrayMap
    }

    fun getLastDate(): Calendar? {
        if (date.isEmpty()) {
            return null
        }
        return try {
            val lastDate = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(date)
            val calendar = Calendar.getInstance()
            calendar.time = lastDate
            calendar
        } catch (_: Throwable) {
            null
        }
    }

    fun isSameWeek(calendar: Calendar): Boolean {
        val lastDate: Calendar = getLastDate() ?: return false
        if (lastDate[Calendar.YEAR] != calendar[Calendar.YEAR]) {
            return false
        }
        // Week numbers follow the default locale's Calendar week rules.
        return lastDate[Calendar.WEEK_OF_YEAR] == calendar[Calendar.WEEK_OF_YEAR]
    }
}
