package com.garsatia.teltavel.datamanager.bizprocessor.health.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * One workout as the health app records it: its type and name, duration in milliseconds,
 * calories, heart rate, distance in kilometres, and the seconds spent in each of the five heart
 * rate zones (index 1 is the fat-burning zone).
 */
@Keep
data class SportRecord(
    @SerializedName("sportType")
    val sportType: Int = 0,
    @SerializedName("sportName")
    val sportName: String? = null,
    @SerializedName("totalTime")
    val totalTime: Long = 0L,
    @SerializedName("totalCalories")
    val totalCalories: Int = 0,
    @SerializedName("avgHeartRate")
    val avgHeartRate: Int = 0,
    @SerializedName("maxHeartRate")
    val maxHeartRate: Int = 0,
    @SerializedName("totalDistance")
    val totalDistance: Double = 0.0,
    @SerializedName("hrZone")
    val hrZone: List<Int>? = null,
    @SerializedName("clientDataId")
    val clientDataId: String? = null
)
