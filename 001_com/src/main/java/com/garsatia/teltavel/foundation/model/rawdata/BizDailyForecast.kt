package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

/**
 * One day of the forecast; weatherIndex is the day offset from today (see [DailyWeatherIndex]),
 * date is epoch milliseconds, temperatures are whole degrees.
 */
@Keep
data class BizDailyForecast(
    val weatherIndex: Int?,
    val date: Long?,
    val dayWeather: String?,
    val dayWeatherId: Int?,
    val nightWeather: String?,
    val tempMin: Int?,
    val tempMax: Int?,
    val sunriseTime: Long?,
    val sunsetTime: Long?,
    val precipitationProbability: Int?
)
