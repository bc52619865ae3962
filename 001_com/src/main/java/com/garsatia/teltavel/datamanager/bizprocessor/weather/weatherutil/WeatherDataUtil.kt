package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import androidx.annotation.Keep
import app.timeslice.isNightTime as isNightTimeSlice
import com.garsatia.teltavel.foundation.model.rawdata.AlertLevel
import com.garsatia.teltavel.foundation.model.rawdata.BizDailyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizHourlyForecast
import com.garsatia.teltavel.foundation.model.rawdata.DailyWeatherIndex
import com.garsatia.teltavel.foundation.model.rawdata.WeatherCode
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.oplus.pantanal.ums.R
import java.util.Calendar

/**
 * Lookups over [WeatherData] shared by the weather summaries, greetings and cards: the day's
 * forecast, the period of the coming rain, the emoji of a weather code and the time of day.
 */
object WeatherDataUtil {

    /** Emoji put before a weather description; [Greetings] names one per greeting scene. */
    @Keep
    enum class WeatherEmoji(val emoji: String) {
        EMOJI_SUNNY("☀️"),
        EMOJI_CLOUD_MUCH("⛅"),
        EMOJI_RAIN("🌧️"),
        EMOJI_THUNDER("⚡"),
        EMOJI_THUNDER_RAIN("⛈️"),
        EMOJI_SNOW_DOWN("🌨️"),
        EMOJI_HAIL("🧊"),
        EMOJI_FOG("🌫️"),
        EMOJI_SANDSTORM("🌪️"),
        EMOJI_WINDY("🌬️"),
        EMOJI_HOT("🥵"),
        EMOJI_COLD("🥶"),
    }

    /** Periods of the day by hour; the card summaries pick today, now or tomorrow by them. */
    @Keep
    enum class WeatherTimePeriod(private val startHour: Int, private val endHour: Int, private val desc: String) {
        WEATHER_TIME_DAWN(0, 5, "凌晨"),
        WEATHER_TIME_MORNING(6, 11, "上午"),
        WEATHER_TIME_AFTERNOON(12, 17, "下午"),
        WEATHER_TIME_EVENING(18, 19, "傍晚"),
        WEATHER_TIME_NIGHT(20, 23, "夜间");

        fun hourRange(): IntRange = startHour..endHour

        fun periodDesc(): String = desc

        companion object {
            fun ofHour(hour: Int): WeatherTimePeriod? = entries.firstOrNull { hour in it.hourRange() }
        }
    }

    fun getCurrentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    /** The night period, in which the summaries speak of tomorrow. */
    fun isNight(): Boolean = getCurrentHour() in WeatherTimePeriod.WEATHER_TIME_NIGHT.hourRange()

    fun isNightTime(): Boolean = isNightTimeSlice()

    fun getDailyForecast(weatherData: WeatherData?, day: DailyWeatherIndex): BizDailyForecast? =
        weatherData?.dailyForecastArrayList?.firstOrNull { it.weatherIndex == day.index }

    /** Yellow, orange and red alerts count; blue and white ones don't. */
    fun isValidAlertLevel(level: Int?): Boolean =
        level != null && level in AlertLevel.LEVEL_RED.level..AlertLevel.LEVEL_YELLOW.level

    fun getWeatherEmoji(code: Int?): String {
        val weatherCode = WeatherCode.entries.firstOrNull { code != null && code in it.codes } ?: return ""
        val emoji = when (weatherCode) {
            WeatherCode.CODE_SUNNY, WeatherCode.CODE_CLOUD_LESS -> WeatherEmoji.EMOJI_SUNNY
            WeatherCode.CODE_CLOUD_MUCH, WeatherCode.CODE_CLOUD_OVERCAST_SKY -> WeatherEmoji.EMOJI_CLOUD_MUCH
            WeatherCode.CODE_RAIN -> WeatherEmoji.EMOJI_RAIN
            WeatherCode.CODE_SNOW -> WeatherEmoji.EMOJI_SNOW_DOWN
            WeatherCode.CODE_FOG, WeatherCode.CODE_HAZE -> WeatherEmoji.EMOJI_FOG
            WeatherCode.CODE_SANDSTORM -> WeatherEmoji.EMOJI_SANDSTORM
            WeatherCode.CODE_THUNDER -> WeatherEmoji.EMOJI_THUNDER_RAIN
            WeatherCode.CODE_WINDY -> WeatherEmoji.EMOJI_WINDY
        }
        return emoji.emoji
    }

    /** The icon of the card texts: the emoji of the code. */
    fun getWeatherIcon(data: Int?): String = getWeatherEmoji(data)

    /** The description highlighted with the summary's gradient tag. */
    fun getWeatherDescSpan(context: Context, weatherData: WeatherData?, desc: String): String {
        if (desc.isEmpty()) return desc
        val color = context.getString(R.string.highlight_color_gradient)
        return "<gradient linear-gradient=\"$color\">$desc</gradient>"
    }

    /**
     * The first hour of rain still to come today, with its period of the day; null when no
     * coming hour of today has a rain or thunder code.
     */
    fun getRainTimePeriod(weatherData: WeatherData?): Pair<WeatherTimePeriod, BizHourlyForecast>? {
        val now = getCurrentHour()
        val rainCodes = WeatherCode.CODE_RAIN.codes + WeatherCode.CODE_THUNDER.codes
        return weatherData?.hourlyForecastWeatherArrayList
            ?.filter { val hour = it.hourth; hour != null && hour >= now && hour <= 23 }
            ?.sortedBy { it.hourth }
            ?.firstOrNull { it.weatherCode in rainCodes }
            ?.let { hourly -> WeatherTimePeriod.ofHour(hourly.hourth!!)?.let { it to hourly } }
    }
}
