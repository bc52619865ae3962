// Stand-in for the weather service SDK's summary client interface (see WeatherServiceApi).
package com.oplus.weatherservicesdk.api

import com.oplus.weatherservicesdk.data.Weather

interface IWeatherSummary {
    fun updateLocalSummaryWeather(packageName: String)

    fun requestWeatherSummary(result: IResult, types: IntArray, packageName: String)

    interface IResult {
        fun onSuccess(weather: Weather?)

        fun onFail(message: String?)
    }
}
