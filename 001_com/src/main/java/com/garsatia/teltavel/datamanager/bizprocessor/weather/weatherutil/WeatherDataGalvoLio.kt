/*
 * Makes four yes/no decisions from a converted WeatherData: high air quality index, expected
 * short-term rain, high UV, and active alerts at or beyond yellow. Each check logs its outcome and
 * returns false when the data it needs is missing.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import com.garsatia.teltavel.foundation.model.rawdata.AlertLevel
import com.garsatia.teltavel.foundation.model.rawdata.BizAlert
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import app.log.AppLogger

/**
 * @ClassName: WeatherDataGalvoLio
 * 天气数据决策判断删选
 *
 */
object WeatherDataGalvoLio {
    private const val TAG = "WeatherDataGalvoLio"

    @JvmStatic
    fun decisionByAirQuality(weather: WeatherData): Boolean {
        return try {
            // Any throwable from the conversion is caught below and gives false.
            val aqi = weather.airQuality?.aqi?.toInt()
            // With aqi 100 the result is false, and with 101 it is true. A missing airQuality
            // leaves result null, which counts as false.
            val result = aqi?.let { it > 100 }
            AppLogger.i(TAG,"decisionByAirQuality Quality result:$result")
            result == true
        } catch (e: Throwable) {
            AppLogger.e(TAG,"decisionByAirQuality error: " + e.message)
            false
        }
    }

    @JvmStatic
    fun decisionByRainfall(weather: WeatherData): Boolean {
        val shortRain = weather.shortRain
        // Only the presence of shortRain is tested; its notice, id and timestamp are ignored.
        val result = shortRain != null
        AppLogger.i(TAG,"decisionByRainfall future time:result:$result")
        return result
    }

    @JvmStatic
    fun decisionByUVRays(weather: WeatherData): Boolean {
        val uvRays = weather.observeWeather?.uvIndex
        if (uvRays != null) {
            // A uvIndex of 4 gives false, and 5 gives true.
            val result = uvRays > 4
            AppLogger.i(TAG,"decisionByUVRays UVRays:$uvRays,result:$result")
            return result
        }
        AppLogger.w(TAG,"decisionByUVRays observeWeather uvIndex is null")
        return false
    }

    @JvmStatic
    fun decisionByWarning(weather: WeatherData): Boolean {
        // Yellow is the cut-off level passed to the filter below.
        val alertLevel = AlertLevel.LEVEL_YELLOW
        val realData = getAlertDataAboveLevel(weather, alertLevel)
        // No alert list at all (null) and no alert passing the filter both give false.
        val result = !realData.isNullOrEmpty()
        AppLogger.i(TAG,"decisionByWarning Warning :result:$result")
        return result
    }

    // Alerts whose level value is at or below the given level's value
    private fun getAlertDataAboveLevel(weatherData: WeatherData, level: AlertLevel): List<BizAlert>? {
        // Alerts with a null level are dropped before the comparison.
        val result = weatherData.alertArrayList?.filter { alert ->
            val alertLevel = alert.level
            alertLevel != null && alertLevel <= level.level
        }
        AppLogger.i("WeatherDataUtil", "getAlertDataAboveLevel level:$level, result $result")
        return result
    }
}
