/*
 * Turns one fetched weather snapshot into a list of morning greeting scenes. The single suspend
 * method asks WeatherDataSdkFetcher for data and returns an empty list when none comes back.
 * Otherwise it adds alert greetings first, in the order their alert types first appear. It then
 * adds the temperature checks (cold, then hail) and the weather-code checks (rainy, snowy, sunny,
 * cloudy), each appended independently to the same list.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.util.Log
import android.content.Context
import com.garsatia.teltavel.foundation.model.rawdata.AlertType
import com.garsatia.teltavel.foundation.model.rawdata.BizAlert
import com.garsatia.teltavel.foundation.model.rawdata.WeatherCode
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import app.log.AppLogger
import java.io.Serializable

object WeatherTypeFetcher {

    /**
     * Exposes the method as a static member of the class for Java callers.
     */
    @JvmStatic
    suspend fun getWeatherGreetings(context: Context): List<Greetings> {
        val tag = "WeatherGreetingsUtil"

        // Each log call is guarded by shouldPrint, so the message string is only built when the
        // printer accepts that level for this tag.
        if (AppLogger.printer.shouldPrint(Log.WARN, tag, "")) {
            AppLogger.warn(tag, "getWeatherGreetings start")
        }
        // Suspends until the fetcher yields a snapshot or null; the tag is passed along with the
        // request.
        val weather: WeatherData? = WeatherDataSdkFetcher.getInstance(context)
            .requestWeatherData(tag)

        if (weather == null) {
            if (AppLogger.printer.shouldPrint(Log.WARN, tag, "")) {
                AppLogger.warn(tag, "getWeatherGreetings weather==null")
            }
            // An empty list rather than null, so callers can iterate the result without a check.
            return emptyList<Greetings>()
        } else {
            val result: ArrayList<Greetings> = ArrayList<Greetings>()

            val alerts: List<BizAlert>? = weather.alertArrayList
            // Alerts whose type or type key is null are dropped. distinct() makes each alert type
            // handled once even when several alerts share it. Keys not matched by the when below
            // add nothing, and a null alert list skips the whole step.
            alerts?.mapNotNull { it.type?.type }?.distinct()?.forEach { type ->
                when (type) {
                    AlertType.TYPE_CLOUD.type -> {
                        // Only the first alert of this type is checked. If that one fails
                        // isValidAlertLevel, a later alert of the same type with a passing level
                        // still adds no greeting.
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_CLOUD }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isWindyMorning alert:$alert ")
                        }
                        // A cloud-type alert yields the windy greeting; a null alert or level is
                        // handed to isValidAlertLevel as null.
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(Greetings.GREETING_WINDY_MORNING)
                    }

                    AlertType.TYPE_FOG.type -> {
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_FOG }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isFoggyMorning alert:$alert ")
                        }
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(Greetings.GREETING_FOGGY_MORNING)
                    }

                    AlertType.TYPE_LIGHTNING.type -> {
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_LIGHTNING }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isThunderMorning alert:$alert ")
                        }
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(
                            Greetings.GREETING_THUNDER_MORNING
                        )
                    }

                    AlertType.TYPE_THUNDER_STORM.type -> {
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_THUNDER_STORM }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isThunderStormMorning alert:$alert ")
                        }
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(
                            Greetings.GREETING_THUNDER_STORM_MORNING
                        )
                    }

                    AlertType.TYPE_SAND_STORM.type -> {
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_SAND_STORM }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isDustMorning alert:$alert ")
                        }
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(Greetings.GREETING_DUST_MORNING)
                    }

                    AlertType.TYPE_HOT.type -> {
                        val alert = weather.alertArrayList?.firstOrNull { it.type == AlertType.TYPE_HOT }
                        if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                            AppLogger.info(tag, "isWindyMorning alert:$alert ")
                        }
                        if (WeatherDataUtil.isValidAlertLevel(alert?.level)) result.add(Greetings.GREETING_HOT_MORNING)
                    }
                }
            }

            val weatherNow = weather.observeWeather
            val tempStr = weatherNow?.temp
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isColdMorning temp:$tempStr ")
            }
            try {
                // A null temperature defaults to 10, which is outside 1..4, so no cold greeting. A
                // non-integer string such as "3.5" throws NumberFormatException; the catch logs it
                // and the method carries on.
                val temper = tempStr?.toInt() ?: 10
                // For example "3" gives 3 and adds the cold greeting, while "0" does not, because
                // the range starts at 1.
                if (temper in 1..4) result.add(Greetings.GREETING_COLD_MORNING)
            } catch (e: Throwable) {
                if (AppLogger.printer.shouldPrint(Log.ERROR, tag, "")) {
                    AppLogger.error(tag, "isColdMorning error msg:${e.message} ")
                }
            }
            // The same temperature is parsed again, so a parse failure here is caught separately
            // and does not stop the later code checks.
            val tempStr2 = weather.observeWeather?.temp
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isHailMorning temp:$tempStr2 ")
            }
            try {
                val temper2 = tempStr2?.toInt() ?: 10
                // At or below zero, e.g. "-2", adds hail. Because cold needs 1..4, cold and hail
                // are never both added from one reading.
                if (temper2 <= 0) result.add(Greetings.GREETING_HAIL_MORNING)
            } catch (e: Throwable) {
                if (AppLogger.printer.shouldPrint(Log.ERROR, tag, "")) {
                    AppLogger.error(tag, "isHailMorning error msg:${e.message} ")
                }
            }
            val weatherCode = weather.observeWeather?.weatherCode
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isRainyMorning weatherCode:$weatherCode ")
            }
            // The four code checks are independent, so a code found in more than one group adds
            // each matching greeting.
            if (WeatherCode.CODE_RAIN.codes.contains(weatherCode)) result.add(Greetings.GREETING_RAINY_MORNING)

            val weatherCode2 = weather.observeWeather?.weatherCode
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isSnowyMorning weatherCode:$weatherCode2 ")
            }
            if (WeatherCode.CODE_SNOW.codes.contains(weatherCode2)) result.add(Greetings.GREETING_SNOWY_MORNING)

            val weatherCode3 = weather.observeWeather?.weatherCode
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isSunnyMorning weatherCode:$weatherCode3 ")
            }
            // Either the sunny group or the cloud-less group adds the sunny greeting once, since
            // the two tests are joined by ||.
            if (WeatherCode.CODE_SUNNY.codes.contains(weatherCode3) || WeatherCode.CODE_CLOUD_LESS.codes.contains(
                    weatherCode3
                )
            ) {
                result.add(Greetings.GREETING_SUNNY_MORNING)
            }
            val weatherCode4 = weather.observeWeather?.weatherCode
            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                AppLogger.info(tag, "isCloudyMorning weatherCode:$weatherCode4 ")
            }
            if (WeatherCode.CODE_CLOUD_MUCH.codes.contains(weatherCode4)) result.add(Greetings.GREETING_CLOUDY_MORNING)


            if (AppLogger.printer.shouldPrint(Log.INFO, tag, "")) {
                // Logs the scene of each collected greeting, in list order.
                AppLogger.info(tag, "getWeatherGreetings result:${result.map { it.scene }}")
            }
            // The ArrayList is returned typed as a read-only List.
            return result
        }
    }
}
