// Stand-in for the weather service SDK's change listener interface (see WeatherServiceApi).
package com.oplus.weatherservicesdk.api

interface IWeatherNotify {
    fun onChanged()
}
