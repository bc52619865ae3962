// Stand-in for the weather service SDK's summary data (see WeatherServiceApi): the fields that the
// brief reads from a summary.
package com.oplus.weatherservicesdk.data

data class Weather(
    val city: City? = null,
    val observeWeather: ObserveWeather? = null,
    val airQuality: AirQuality? = null,
    val alert: List<Alert>? = null,
    val dailyForecastArrayList: List<DailyForecast>? = null,
    val hourlyForecastWeatherArrayList: List<HourlyForecast>? = null,
    val lifeIndexArrayList: List<LifeIndex>? = null,
    val shortRain: ShortRain? = null,
) {
    data class City(val cityName: String?)

    data class ObserveWeather(
        val weatherCode: Int?,
        val temp: String?,
        val weatherDesc: String?,
        val tempUnit: String?,
        val humidity: String?,
        val uvIndex: Int?,
        val windPower: String?,
        val windDirect: String?,
        val bodyTemp: String?,
    )

    data class AirQuality(val aqi: String?, val aqiDesc: String?)

    data class Alert(val title: String, val description: String?, val level: Int?)

    data class DailyForecast(
        val weather_index: Int?,
        val date: Long?,
        val dayWeather: String?,
        val dayWeatherId: Int?,
        val nightWeather: String?,
        val tempMin: Int?,
        val tempMax: Int?,
        val sunriseTime: Long?,
        val sunsetTime: Long?,
        val precipitationProbability: Int?,
    )

    data class HourlyForecast(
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
        val windSpeed: Double,
        val windDegrees: Int?,
    )

    data class LifeIndex(val info: String?, val level: String?, val desc: String?, val lifeId: Int?, val name: String?)

    data class ShortRain(val notice: String?, val descId: Int?, val timestamp: Long?)
}
