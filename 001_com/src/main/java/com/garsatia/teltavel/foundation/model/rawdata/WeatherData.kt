/*
 * Bundles one weather result from its parts, any of which may be null.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class WeatherData(
    val city: BizCity?,
    val observeWeather: BizObserveWeather?,
    val airQuality: BizAirQuality?,
    val alertArrayList: List<BizAlert>?,
    val dailyForecastArrayList: List<BizDailyForecast>?,
    val hourlyForecastWeatherArrayList: List<BizHourlyForecast>?,
    val lifeIndexArrayList: List<BizLifeIndex>?,
    val shortRain: BizShortRain?
)
