// Stand-in for the client of the system weather service's SDK, which can't be had (it binds the
// vendor's weather app): a summary request reads the weather app's own data provider
// (content://com.oplus.weather.provider.data/data, the one WeatherAuthUtil checks), a row a part of
// the weather: its column "type" is the part's data type (1 observation, 2 daily forecast, 3 life
// index, 4 air quality, 5 alert, 6 hourly forecast, 7 short rain), its other columns are named as
// the fields of Weather; only the requested types are read. A change of the provider's data is
// notified as a change of the weather.
package com.oplus.weatherservicesdk.api

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import com.oplus.weatherservicesdk.data.Weather

class WeatherServiceApi(private val context: Context) {
    fun weatherSummaryClient(notify: IWeatherNotify): IWeatherSummary {
        context.contentResolver.registerContentObserver(DATA, true, object : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) = notify.onChanged()
        })
        return ProviderWeatherSummary(context)
    }

    private class ProviderWeatherSummary(private val context: Context) : IWeatherSummary {
        // The provider always holds the weather app's current weather: there is nothing to refresh.
        override fun updateLocalSummaryWeather(packageName: String) = Unit

        override fun requestWeatherSummary(result: IWeatherSummary.IResult, types: IntArray, packageName: String) {
            val weather = try {
                context.contentResolver.query(DATA, null, null, null, null)?.use { read(it, types.toSet()) }
            } catch (e: Exception) {
                return result.onFail(e.message)
            }
            if (weather == null) result.onFail("weather provider unavailable") else result.onSuccess(weather)
        }

        private fun read(c: Cursor, types: Set<Int>): Weather {
            val rows = HashMap<Int, MutableList<Map<String, Any?>>>()
            while (c.moveToNext()) {
                val type = c.getInt(c.getColumnIndexOrThrow("type"))
                if (type in types) rows.getOrPut(type) { ArrayList() } += c.columnNames.associateWith { cell(c, it) }
            }
            fun part(type: Int) = rows[type].orEmpty()
            val observe = part(1).firstOrNull()
            return Weather(
                city = observe?.let { Weather.City(it.str("cityName")) },
                observeWeather = observe?.let {
                    Weather.ObserveWeather(
                        it.int("weatherCode"), it.str("temp"), it.str("weatherDesc"), it.str("tempUnit"), it.str("humidity"),
                        it.int("uvIndex"), it.str("windPower"), it.str("windDirect"), it.str("bodyTemp")
                    )
                },
                airQuality = part(4).firstOrNull()?.let { Weather.AirQuality(it.str("aqi"), it.str("aqiDesc")) },
                alert = part(5).map { Weather.Alert(it.str("title").orEmpty(), it.str("description"), it.int("level")) },
                dailyForecastArrayList = part(2).map {
                    Weather.DailyForecast(
                        it.int("weather_index"), it.long("date"), it.str("dayWeather"), it.int("dayWeatherId"), it.str("nightWeather"),
                        it.int("tempMin"), it.int("tempMax"), it.long("sunriseTime"), it.long("sunsetTime"), it.int("precipitationProbability")
                    )
                },
                hourlyForecastWeatherArrayList = part(6).map {
                    Weather.HourlyForecast(
                        it.int("hourth"), it.long("time"), it.int("weatherCode"), it.str("weatherDesc"), it.int("temp"),
                        it.int("rainProbability"), it.int("relativeHumidity"), it.int("precipitationProbability"), it.int("uvIndex"),
                        it.str("uvDesc"), it.str("tempUnit"), (it["windSpeed"] as? Number)?.toDouble() ?: 0.0, it.int("windDegrees")
                    )
                },
                lifeIndexArrayList = part(3).map {
                    Weather.LifeIndex(it.str("info"), it.str("level"), it.str("desc"), it.int("lifeId"), it.str("name"))
                },
                shortRain = part(7).firstOrNull()?.let { Weather.ShortRain(it.str("notice"), it.int("descId"), it.long("timestamp")) },
            )
        }

        private fun cell(c: Cursor, column: String): Any? {
            val i = c.getColumnIndex(column)
            return when (c.getType(i)) {
                Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                Cursor.FIELD_TYPE_STRING -> c.getString(i)
                else -> null
            }
        }

        private fun Map<String, Any?>.str(key: String) = this[key]?.toString()
        private fun Map<String, Any?>.int(key: String) = (this[key] as? Number)?.toInt() ?: str(key)?.toIntOrNull()
        private fun Map<String, Any?>.long(key: String) = (this[key] as? Number)?.toLong() ?: str(key)?.toLongOrNull()
    }

    private companion object {
        val DATA: Uri = Uri.parse("content://com.oplus.weather.provider.data/data")
    }
}
