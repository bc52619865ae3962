// Stand-in for the client of the system weather service's SDK, which can't be had (it binds the
// vendor's weather app): no weather service answers here, so a summary request fails and nothing
// is ever notified as changed.
package com.oplus.weatherservicesdk.api

import android.content.Context

class WeatherServiceApi(private val context: Context) {
    fun weatherSummaryClient(notify: IWeatherNotify): IWeatherSummary = UnavailableWeatherSummary(notify)

    private class UnavailableWeatherSummary(private val notify: IWeatherNotify) : IWeatherSummary {
        override fun updateLocalSummaryWeather(packageName: String) = Unit

        override fun requestWeatherSummary(result: IWeatherSummary.IResult, types: IntArray, packageName: String) {
            result.onFail("weather service unavailable")
        }
    }
}
