/*
 * Builds the short greeting-card text from weather data, choosing a builder by card size and by
 * the time period that contains the current hour. getCardSummary first checks that the weather app
 * is installed and authorized, then uses the passed data or fetches it through
 * WeatherDataSdkFetcher, and dispatches to one of the companion builders. Each builder returns an
 * empty string when the data it needs is missing, and getCardSummary turns a blank result into
 * null. The builders share a layout rule: the text is two lines split by "\n", and the break is
 * removed when the first line, with the icon taken out, is longer than a limit (4 for the 2x2
 * builders, 12 for the 4x2 ones).
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataUtil.WeatherTimePeriod
import com.garsatia.teltavel.datamanager.greeting.CardType
import com.garsatia.teltavel.datamanager.greeting.bean.GreetingEntity
import com.garsatia.teltavel.datamanager.greeting.handler.GreetingHandler
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.rawdata.BizDailyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizLifeIndex
import com.garsatia.teltavel.foundation.model.rawdata.DailyWeatherIndex
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import content.TextContent
import com.oplus.ums.card.common.log.CardLogger as CardLogUtil
import kotlin.coroutines.cancellation.CancellationException

class WertherCardSummaryUtil {
    /**
     * Suspends only because of the fallback fetch. Returns null when the app is missing or
     * unauthorized, when no data can be obtained, when the summary is blank, or when a
     * non-cancellation exception is thrown.
     */
    suspend fun getCardSummary(cardType: CardType, weatherData: BizSourceData<WeatherData>?, context: Context): GreetingEntity? {
        return try {
            CardLogUtil.logDebug("WertherCardSummaryUtil", "getCardSummary: start, cardType: $cardType")

            if (!WeatherAuthUtil.checkWeatherInstalled(context)) {
                CardLogUtil.logWarn("WertherCardSummaryUtil", "getCardSummary: 天气应用未安装")
                return null
            }

            if (!WeatherAuthUtil.checkWeatherAuth(context)) {
                CardLogUtil.logError("WertherCardSummaryUtil", "weather app not auth")
                return null
            }

            // The fetcher is used when either the wrapper or its data is null; the string passed
            // is a caller label for that request.
            val data = weatherData?.data ?: WeatherDataSdkFetcher.getInstance(context).requestWeatherData("WeatherTopSummaryExtractor.getCardSummary")
            if (data == null) {
                CardLogUtil.logWarn("WertherCardSummaryUtil", "getCardSummary: 无法获取天气数据")
                return null
            }

            // Each period's hourRange is turned into a closed range first..last, so its last hour
            // matches too. The first matching branch wins, and an hour outside every period gives
            // "" and so a null result.
            val currentHour = WeatherDataUtil.getCurrentHour()

            val summary = when (cardType) {

                // 2x2 uses today's forecast at dawn and morning, the observed weather in the
                // afternoon and evening, and tomorrow's forecast at night.
                CardType.CARD_2X2 -> {
                    when {
                        currentHour in WeatherTimePeriod.WEATHER_TIME_DAWN.hourRange().let { it.first..it.last } ->
                            todaySummary(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_MORNING.hourRange().let { it.first..it.last } ->
                            todaySummary(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_AFTERNOON.hourRange().let { it.first..it.last } ->
                            currentSummary(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_EVENING.hourRange().let { it.first..it.last } ->
                            currentSummary(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_NIGHT.hourRange().let { it.first..it.last } ->
                            tomorrowSummary(data)
                        else -> ""
                    }
                }

                // 4x2 follows the same periods, using the longer greeting builders that add a
                // random title and the location.
                CardType.CARD_4X2 -> {
                    when {
                        currentHour in WeatherTimePeriod.WEATHER_TIME_DAWN.hourRange().let { it.first..it.last } ->
                            morningSummaryContent(context, data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_MORNING.hourRange().let { it.first..it.last } ->
                            morningSummaryContent(context, data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_AFTERNOON.hourRange().let { it.first..it.last } ->
                            get2X4SummaryContent(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_EVENING.hourRange().let { it.first..it.last } ->
                            get2X4SummaryContent(data)
                        currentHour in WeatherTimePeriod.WEATHER_TIME_NIGHT.hourRange().let { it.first..it.last } ->
                            get2X4SummaryWithTomorrow(data)
                        else -> ""
                    }
                }

                else -> ""
            }

            // isBlank also rejects whitespace-only text, for example the lone "\n" that
            // tomorrowSummary returns when both the observation and tomorrow's forecast are
            // missing.
            if (!summary.isBlank()) {
                CardLogUtil.logDebug("WertherCardSummaryUtil", "getCardSummary: 成功生成卡片摘要, cardType: $cardType, content: $summary")
                GreetingEntity(
                    content = TextContent(summary)
                )
            } else {
                CardLogUtil.logWarn("WertherCardSummaryUtil", "getCardSummary: 生成的摘要内容为空")
                null
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation propagates instead of being
            // swallowed by the catch-all below and turned into null.
            throw e
        } catch (e: Throwable) {
            CardLogUtil.e("WertherCardSummaryUtil", "getCardSummary: 异常", e)
            null
        }
    }

    companion object {
        /**
         * Gives "今日<desc><icon>\n<min>°/<max>°", or "" when there is no forecast for today. The
         * prefix is two characters, so any description longer than two characters pushes the first
         * line past 4 and joins it into one line. For example, a three-character description gives
         * a length of 5.
         */
        fun todaySummary(it: WeatherData): String {

            var content = ""
            val dailyWeather = getDailyWeather(it)
            if (dailyWeather != null) {
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(data = dailyWeather.dayWeatherId)
                content = "今日${dailyWeather.dayWeather}$weatherIcon\n${dailyWeather.tempMin}°/${dailyWeather.tempMax}°"
                if (content.split("\n")[0].replace(weatherIcon, "").length > 4) {
                    content = content.replace("\n", "")
                }
            }
            return content
        }

        /**
         * Same layout as todaySummary, but built from the live observation, with a single current
         * temperature. It returns "" when observeWeather is null.
         */
        fun currentSummary(it: WeatherData): String {
            var content = ""
            val observeWeather = it.observeWeather
            if (observeWeather != null) {
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(observeWeather.weatherCode)
                content = "此刻${observeWeather.weatherDesc}$weatherIcon\n${observeWeather.temp}°"
                if (content.split("\n")[0].replace(weatherIcon, "").length > 4) {
                    content = content.replace("\n", "")
                }
            }
            return content
        }


        /**
         * Picks between two forms of tomorrow's text. When the temperature part is short, it
         * returns the current-weather line over a compact "明日<icon><min>°/<max>°" line. When that
         * part is too long, it returns a form with tomorrow's description and no current line.
         */
        fun tomorrowSummary(it: WeatherData): String {
            var ecilpse = ""
            var content = ""
            val observeWeather = it.observeWeather
            // Empty when nothing is observed, so the fallback result then starts with the line
            // break.
            val weatherSummary: String =
                if (observeWeather == null) ""
                else "此刻${WeatherDataUtil.getWeatherIcon(observeWeather.weatherCode)}${observeWeather.temp}°"
            val dailyWeather = WeatherDataUtil.getDailyForecast(weatherData = it, day = DailyWeatherIndex.TOMORROW)
            if (dailyWeather != null) {
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(data = dailyWeather.dayWeatherId)
                content = "明日$weatherIcon${dailyWeather.tempMin}°/${dailyWeather.tempMax}°"

                // Strips the "明日"+icon prefix, leaving only "<min>°/<max>°" to be measured.
                val splitContent = content.replace("明日"+WeatherDataUtil.getWeatherIcon(data = dailyWeather.dayWeatherId),"")

                val minLength = if(splitContent.contains("1")) 6 else 5 // allow one more character when the text contains "1"
                // Example: min 3 and max 9 give "3°/9°", length 5, which is not over 5, so the
                // compact form is kept. Min -5 and max 12 give "-5°/12°", length 7, which is over
                // 6, so the descriptive form is used.
                if (splitContent.length > minLength) {
                    ecilpse = "明日${dailyWeather.dayWeather}$weatherIcon\n${dailyWeather.tempMin}°/${dailyWeather.tempMax}°"
                    // The descriptive form applies the same 4-character rule as todaySummary.
                    if (ecilpse.split("\n")[0].replace(weatherIcon, "").length > 4) {
                        ecilpse = ecilpse.replace("\n", "")
                    }
                }
            }
            // Still empty when tomorrow's forecast is missing or its temperature text was short
            // enough. If the forecast is missing, content is also "", so the result is just the
            // current line followed by "\n".
            if (ecilpse.isEmpty()) {
                ecilpse = "$weatherSummary\n$content"
            }
            return ecilpse
        }

        /**
         * Gives "<title>,此刻<location><desc><icon> \nTemperature<temp>°". The title comes from
         * GreetingHandler.pickRandomTitle, so repeated calls can return different text. A city
         * name over 4 characters is replaced by the fixed "本地区", and a missing city gives an empty
         * location.
         */
        fun get2X4SummaryContent(it: WeatherData) : String{
            try {
                val locationName = if ((it.city?.cityName?.length ?: 0) > 4) {
                    "本地区"
                } else {
                    it.city?.cityName ?: ""
                }

                val pair = GreetingHandler.pickRandomTitle()
                val observeWeather = it.observeWeather
                // A null observeWeather makes this expression null, which counts as blank. Past
                // this check the observation and its description are therefore present.
                if (observeWeather?.weatherDesc.isNullOrBlank()) {
                    CardLogUtil.logWarn("WertherCardSummaryUtil", "get2X4CardSummaryContent2 weatherDesc is null")
                    return ""
                }
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(observeWeather?.weatherCode)
                // The trailing space separates the icon from the line break, or from the
                // temperature text once the lines are joined.
                val weatherDesc: String = observeWeather?.weatherDesc + weatherIcon + " "
                val today = "此刻${locationName}$weatherDesc"
                var templateRainfall = "${pair?.first ?: ""},$today\n气温${observeWeather?.temp}°"
                // The first line holds the title, location and description, so it is measured
                // against 12 rather than 4. Past 12 the temperature is joined onto the same line.
                if (templateRainfall.split("\n")[0].replace(weatherIcon, "").length > 12) {
                    templateRainfall = templateRainfall.replace("\n", "")
                }
                CardLogUtil.logDebug("WertherCardSummaryUtil", "get2X4CardSummaryContent2 template1: $templateRainfall")

                return templateRainfall
            } catch (e: Throwable) {
                CardLogUtil.logError("WertherCardSummaryUtil", "get2X4CardSummaryContent2 error: $e")
                return ""
            }
        }

        /**
         * Combines the current line "<title>,此刻<location><icon><temp>°", which has no weather
         * description, with tomorrow's "，明日<icon>\n<min>°/<max>°". The current part ends with
         * "\n", and that break is dropped once the part passes 12 characters, so both parts then
         * run on one line.
         */
        fun get2X4SummaryWithTomorrow(it: WeatherData) : String{
            try {
                val locationName = if ((it.city?.cityName?.length ?: 0) > 4) {
                    "本地区"
                } else {
                    it.city?.cityName ?: ""
                }

                val pair = GreetingHandler.pickRandomTitle()
                val observeWeather = it.observeWeather
                if (observeWeather?.weatherDesc.isNullOrBlank()) {
                    CardLogUtil.logWarn("WertherCardSummaryUtil", "get2X4CardSummaryContent2 weatherDesc is null")
                    return ""
                }
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(observeWeather?.weatherCode)
                val today = "此刻${locationName}$weatherIcon"
                var todaySummary = "${pair?.first ?: ""},$today${observeWeather?.temp}°\n"
                if (todaySummary.split("\n")[0].replace(weatherIcon, "").length > 12) {
                    todaySummary = todaySummary.replace("\n", "")
                }
                // Stays empty when tomorrow's forecast is missing, in which case the result is
                // only the current part.
                val tomorrowSummary = StringBuffer()
                val dailyWeather = WeatherDataUtil.getDailyForecast(weatherData = it, day = DailyWeatherIndex.TOMORROW)
                if (dailyWeather != null) {
                    val weatherIcon1: String = WeatherDataUtil.getWeatherIcon(data = dailyWeather.dayWeatherId)
                    // The full-width comma joins this part onto the current part, and the break
                    // here separates tomorrow's icon from its temperature range.
                    var tomorrowContent = "，明日$weatherIcon1\n${dailyWeather.tempMin}°/${dailyWeather.tempMax}°"
                    if (tomorrowContent.split("\n")[0].replace(weatherIcon1, "").length > 12) {
                        tomorrowContent = tomorrowContent.replace("\n", "")
                    }
                    tomorrowSummary.append(tomorrowContent)
                }
                val templateRainfall = todaySummary + tomorrowSummary
                CardLogUtil.logDebug("WertherCardSummaryUtil", "get2X4CardSummaryContent2 template1: $templateRainfall")

                return templateRainfall
            } catch (e: Throwable) {
                CardLogUtil.logError("WertherCardSummaryUtil", "get2X4CardSummaryContent2 error: $e")
                return ""
            }
        }

        /**
         * Needs today's minimum and maximum. If getRainTimePeriod finds a rain period, it fills
         * the rainfall string resource with that period and its weather. Otherwise it fills the
         * plain daily resource with today's description. In both cases the first life-index entry
         * is appended after a full-width comma, and the 12-character rule is applied.
         */
        fun morningSummaryContent(context: Context, it: WeatherData)  : String {
            try {
                val locationName = if ((it.city?.cityName?.length ?: 0) > 4) {
                    "本地区"
                } else {
                    it.city?.cityName ?: ""
                }
                val lifeIndex = getLifeIndex(weatherData = it)
                // A missing life index, or one with no info, gives "", so the template simply
                // omits that part.
                val lifeIndexInfo = lifeIndex?.info?.let {
                    "，$it"
                } ?: ""
                val dailyWeather = getDailyWeather(weatherData = it)
                val tempMin = dailyWeather?.tempMin
                val tempMax = dailyWeather?.tempMax
                val pair = GreetingHandler.pickRandomTitle()
                val greetingPrefix = pair?.first ?: ""
                // Both bounds are needed for the rain and the plain daily template; missing either
                // gives an empty summary.
                if (tempMin == null || tempMax == null) {
                    CardLogUtil.logWarn("WertherCardSummaryUtil", "getMorningSummaryContent tempMin:$tempMin,tempMax:$tempMax")
                    return ""
                }
                // let is inline, so the return inside the lambda leaves morningSummaryContent. The
                // daily template below is reached only when no rain period is found.
                WeatherDataUtil.getRainTimePeriod(weatherData = it)?.let { rainInfo ->
                    // 构建降雨摘要内容
                    val first = rainInfo.first
                    // The pair holds the period first, giving its description, and the weather for
                    // that period second, giving its code and text.
                    val periodDesc = first.periodDesc()
                    val second = rainInfo.second
                    val code = second.weatherCode
                    val weatherDesc = second.weatherDesc ?: ""
                    val weatherLabelState: String = WeatherDataUtil.getWeatherIcon(data = code)

                    // getString formats the resource with these eight arguments in order, so
                    // reordering them changes which value fills each placeholder.
                    val template = context.getString(
                        R.string.weather_top_morning_summary_rainfall_for_card,
                        greetingPrefix,
                        locationName,
                        periodDesc,
                        weatherLabelState,
                        weatherDesc,
                        tempMin.toString(),
                        tempMax.toString(),
                        lifeIndexInfo
                    )
                    // The limit is 12 characters, measured after removing the icon from the first
                    // line.
                    val templateRainfall = if (template.split("\n")[0].replace(weatherLabelState, "").length > 12) {
                        template.replace("\n", "")
                    } else {
                        template
                    }

                    CardLogUtil.logDebug("WertherCardSummaryUtil", "getMorningSummaryContent templateRainfall: $templateRainfall")

                    return templateRainfall
                }

                // When there is no rain, the daily description is required; a blank or missing one
                // gives "".
                val weatherDesc = dailyWeather?.dayWeather
                if (weatherDesc.isNullOrBlank()) {
                    CardLogUtil.logWarn("WertherCardSummaryUtil", "getMorningSummaryContent weatherDesc is null")
                    return ""
                }
                val weatherIcon: String = WeatherDataUtil.getWeatherIcon(data = dailyWeather?.dayWeatherId)
                // Here the icon comes before the description, with a space between them, unlike
                // the other builders where the icon follows the text.
                val weatherDesc2: String = "$weatherIcon $weatherDesc"
                val template = context.getString(
                    R.string.weather_top_morning_summary_for_card,
                    greetingPrefix,
                    locationName,
                    weatherDesc2,
                    tempMin.toString(),
                    tempMax.toString(),
                    lifeIndexInfo
                )
                val template1 = if (template.split("\n")[0].replace(weatherIcon, "").length > 12) {
                    template.replace("\n", "")
                } else {
                    template
                }
                CardLogUtil.logDebug("WertherCardSummaryUtil", "extractLocalSummaryContent template1: $template1")

                return template1
            } catch (e: Throwable) {
                CardLogUtil.logError("WertherCardSummaryUtil", "getMorningSummaryContent error: $e")
                return ""
            }
        }

        /**
         * Looks up today's forecast and may return null. A null weatherData is passed on unchanged
         * to WeatherDataUtil.getDailyForecast.
         */
        fun getDailyWeather(weatherData: WeatherData?): BizDailyForecast? {
            val today = WeatherDataUtil.getDailyForecast(
                weatherData = weatherData,
                day = DailyWeatherIndex.TODAY
            )
            CardLogUtil.logDebug("WertherCardSummaryUtil", "getDailyWeather toDayWeather $today")
            return today
        }

        /**
         * Only the first life-index entry is used. The result is null when the data, the list or
         * its first element is missing.
         */
        fun getLifeIndex(weatherData: WeatherData?) : BizLifeIndex? {
            val lifeIndex = weatherData?.lifeIndexArrayList?.getOrNull(0)
            CardLogUtil.logDebug("WertherCardSummaryUtil", "getLifeIndexData lifeIndex $lifeIndex")
            return lifeIndex
        }

    }
}
