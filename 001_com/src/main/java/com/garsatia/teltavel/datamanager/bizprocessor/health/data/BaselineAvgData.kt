/*
 * Holds four averaged baseline values as doubles: duration, calories, heart rate and ratio.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep

@Keep
data class BaselineAvgData(
    val avgDuration: Double,
    val avgCalories: Double,
    val avgHr: Double,
    val avgRatio: Double,
)
