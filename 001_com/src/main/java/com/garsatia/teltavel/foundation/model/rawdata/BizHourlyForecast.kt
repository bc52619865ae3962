package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

/**
 * One hour of the forecast; hourth is the hour of day (0-23), time the forecast's timestamp.
 */
@Keep
data class BizHourlyForecast(
    val hourth: Int?,
    val time: Long?,
    val weatherCode: Int?,
    val weatherDesc: String?,
    val temp: Int?,
    val rainProbability: Int?,
    val relativeHumidity: Int?,
    val precipitationProbability: Int?,
    val uvIndex: Int?,
    val uvDesc: String?,
    val tempUnit: String?,
    val windPower: String?,
    val windDegrees: Int?
)
