/*
 * Maps a weather service SDK Weather object into the app's WeatherData model, copying each section
 * field by field into the matching Biz type. A null section in the source stays null in the
 * result, and each list is mapped element by element in its original order. The mapping changes
 * two things along the way: each alert gains an AlertType found by matching its title text, and
 * hourly wind speed is turned into a String with toString. It keeps no state, so it can be called
 * from any thread.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import com.oplus.weatherservicesdk.data.Weather
import com.garsatia.teltavel.foundation.model.rawdata.AlertType
import com.garsatia.teltavel.foundation.model.rawdata.BizAirQuality
import com.garsatia.teltavel.foundation.model.rawdata.BizAlert
import com.garsatia.teltavel.foundation.model.rawdata.BizCity
import com.garsatia.teltavel.foundation.model.rawdata.BizDailyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizHourlyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizLifeIndex
import com.garsatia.teltavel.foundation.model.rawdata.BizObserveWeather
import com.garsatia.teltavel.foundation.model.rawdata.BizShortRain
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData

/**
 * @ClassName: WeatherDataConverter
 */
object WeatherDataConverter {
    @JvmStatic
    fun toWeatherData(weather: Weather): WeatherData {
        // Every argument here is positional. The section order must match WeatherData's
        // constructor, and each field order must match its Biz constructor. A swap between two
        // parameters of the same type would still compile, so it would go unnoticed.
        return WeatherData(
            weather.city?.let {
                // Only the city name is carried over from the source city.
                BizCity(
                    it.cityName
                )
            },
            weather.observeWeather?.let {
                // Nine observation fields are copied unchanged, and uvIndex from here is what
                // decisionByUVRays later tests.
                BizObserveWeather(
                    it.weatherCode,
                    it.temp,
                    it.weatherDesc,
                    it.tempUnit,
                    it.humidity,
                    it.uvIndex,
                    it.windPower,
                    it.windDirect,
                    it.bodyTemp
                )
            },
            weather.airQuality?.let {
                // aqi is passed through as is, and decisionByAirQuality converts it to Int later.
                BizAirQuality(
                    it.aqi,
                    it.aqiDesc
                )
            },
            weather.alert?.map { action ->
                val type =
                    AlertType.entries.firstOrNull { type ->
                        action.title.contains(
                            type.des,
                            false
                        )
                    }
                // type is the first AlertType entry, in declaration order, whose des appears in
                // the title; the match is case-sensitive. If no entry matches, type is null. If a
                // title contains two entries' des, the one declared first wins.
                BizAlert(
                    action.title,
                    action.description,
                    action.level,
                    type
                )
            },
            weather.dailyForecastArrayList?.map { action ->
                BizDailyForecast(
                    action.weather_index,
                    action.date,
                    action.dayWeather,
                    action.dayWeatherId,
                    action.nightWeather,
                    action.tempMin,
                    action.tempMax,
                    action.sunriseTime,
                    action.sunsetTime,
                    action.precipitationProbability
                )
            },
            weather.hourlyForecastWeatherArrayList?.map { action ->
                BizHourlyForecast(
                    action.hourth,
                    action.time,
                    action.weatherCode,
                    action.weatherDesc,
                    action.temp,
                    action.rainProbability,
                    action.relativeHumidity,
                    action.precipitationProbability,
                    action.uvIndex,
                    action.uvDesc,
                    action.tempUnit,
                    action.windSpeed.toString(),
                    action.windDegrees
                )
            },
            weather.lifeIndexArrayList?.map { action ->
                BizLifeIndex(
                    action.info,
                    action.level,
                    action.desc,
                    action.lifeId,
                    action.name
                )
            },
            weather.shortRain?.let {
                // The object exists whenever the source had shortRain, whatever its notice says.
                // decisionByRainfall treats that presence alone as rain.
                BizShortRain(
                    it.notice,
                    it.descId,
                    it.timestamp
                )
            }
        )
    }
}
