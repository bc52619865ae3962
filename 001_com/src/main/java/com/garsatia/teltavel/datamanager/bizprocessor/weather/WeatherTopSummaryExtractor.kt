/*
 * Builds the top-of-brief weather sentence from local string templates. extractSummary hands off
 * to extractSummaryResult, which requires the weather app to be installed and sourceData.data to
 * be non-null. It then wraps the text from buildSummaryContent in a SummaryResult that has only a
 * local summary. buildSummaryContent returns an authorization prompt when the weather app lacks
 * permission; otherwise it picks a morning, night or common sentence from the device clock. Each
 * of those three builders catches its own errors and falls back to an empty string, so a failure
 * inside them still yields a result, only with blank content.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.TopSummarySelectUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataUtil
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz as BriefRequest
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.foundation.model.rawdata.BizDailyForecast
import com.garsatia.teltavel.foundation.model.rawdata.BizLifeIndex
import com.garsatia.teltavel.foundation.model.rawdata.DailyWeatherIndex
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.SummaryExtractor
import java.time.LocalTime
import java.time.ZoneId

/**
 * Holds only the context and a constant tag, with no mutable state, so repeated calls on one
 * instance do not affect each other.
 */
class WeatherTopSummaryExtractor(private val context: Context) : SummaryExtractor<WeatherData> {
    /**
     * 天气简报数据抽取，负责本地模板摘要生成
     */


    companion object {
        private const val TAG = "WeatherTopSummaryExtractor"
    }

    /**
     * Neither decision nor request changes the output: the text depends only on the source data,
     * the app's install and authorization state, and the clock.
     */
    override suspend fun extractSummary(
        sourceData: BizSourceData<WeatherData>,
        request: BriefRequest,
        decision: ServiceDecisionResult?
    ): SummaryResult? {
        return extractSummaryResult(sourceData, request)
    }

    /**
     * 额外子业务类型摘要（空实现）
     * 天气只有主摘要，无额外摘要
     */
    override suspend fun extractSummaryWithSubBiz(
        sourceData: BizSourceData<WeatherData>,
        request: BriefRequest,
        decision: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        return emptyMap()
    }

    /**
     * Returns null only when the app is missing, the data is null, or something throws outside the
     * builders' own catch blocks; otherwise it returns a result even when the content is blank.
     */
    private suspend fun extractSummaryResult(
        sourceData: BizSourceData<WeatherData>,
        request: BriefRequest
    ): SummaryResult? {
        AppLogger.debug(TAG, "extractSummary: start")
        try {
            // The install check runs before the data check, so an uninstalled app yields null even
            // when data is present.
            if (!WeatherAuthUtil.checkWeatherInstalled(context)) {
                return null
            }
            val weatherData = sourceData.data
            if (weatherData == null) {
                AppLogger.warn(TAG, "extractSummary weatherData is null")
                return null
            }
            // 本地模板内容
            val localSummaryContent: String? = buildSummaryContent(weatherData)
            val localSummaryData = BriefSummary(
                content = localSummaryContent,
                summaryType = SummaryType.LOCAL_TEMPLATE
            )
            val summaryResult = SummaryResult(
                localSummary = localSummaryData,
                remoteSummary = null,
            )

            // Blank content is only logged and is not turned into null, so callers must check the
            // content themselves.
            if (localSummaryData?.content.isNullOrBlank()) {
                AppLogger.warn(TAG, "extractSummary: localSummaryData?.content.isNullOrBlank()")
            }
            AppLogger.debug(TAG, "extractSummary succeed summaryResult:$summaryResult")
            return summaryResult
        } catch (error: Throwable) {
            AppLogger.error(TAG, "extractSummary: error", error)
        }
        return null
    }


    /**
     * Authorization is checked first, so an unauthorized user gets the prompt whatever the data
     * holds. The morning window is tested before the night check, so any hour in the window goes
     * to the morning builder regardless of what isNight would say.
     */
    private fun buildSummaryContent(weatherData: WeatherData): String? {
        if (!WeatherAuthUtil.checkWeatherAuth(context)) {
            // The prompt template receives the colour string resource as its single format
            // argument.
            val resultContent = context.getString(
                R.string.weather_boot_authorization1,
                context.resources.getString(R.string.highlight_color_gradient)
            )
            AppLogger.error(TAG, "weather app not auth")
            return resultContent
        }
        // 4:00-10:00 为早间
        val nowHour = LocalTime.now(ZoneId.systemDefault()).hour
        AppLogger.debug("WeatherDataUtil", "isMorning nowHour:$nowHour")
        if (nowHour in 4 until 10) {
            return getMorningSummaryContent(weatherData)
        } else if (WeatherDataUtil.isNight()) {
            return getNightSummary(weatherData)
        }
        return getCommonSummary(weatherData)
    }

    /**
     * Only the first life-index entry is used; a null or empty list gives null, and the summary
     * then omits the life-index part.
     */
    private fun getLifeIndex(weatherData: WeatherData): BizLifeIndex? {
        val lifeIndex: BizLifeIndex? = weatherData.lifeIndexArrayList?.firstOrNull()
        AppLogger.debug(TAG, "getLifeIndexData lifeIndex $lifeIndex")
        return lifeIndex
    }

    private fun getCommonSummary(weatherData: WeatherData): String? {
        // Starts as an empty string, so a blank description or a caught exception returns ""
        // rather than null.
        var resultContent: String? = ""
        try {
            // A missing city becomes an empty string and the template is still formatted.
            val cityName = weatherData.city?.cityName ?: ""

            val lifeIndex: BizLifeIndex? = getLifeIndex(weatherData)
            // Prefixes the info with a full-width comma so it can be appended directly after the
            // temperature; for info "X" this gives "，X", and missing info adds nothing.
            val lifeIndexInfo = if (lifeIndex?.info == null) "" else "，${lifeIndex?.info}"

            val observeWeather = weatherData.observeWeather

            val weatherDesc = observeWeather?.weatherDesc


            if (!weatherDesc.isNullOrBlank()) {
                // The common sentence describes the current observation, not a forecast entry.
                val weatherDescSpan = WeatherDataUtil.getWeatherDescSpan(context, weatherData, weatherDesc)

                val weatherEmoji = WeatherDataUtil.getWeatherEmoji(weatherData.observeWeather?.weatherCode)
                AppLogger.debug(TAG, "getCommonSummary weatherEmoji:$weatherEmoji")
                val weatherContent = weatherEmoji + weatherDescSpan

                // A true result picks template 1. Both templates take the same arguments in the
                // same order, so only the wording differs.
                val templateIndex =
                    TopSummarySelectUtil.selectTemplate1(context)

                if (templateIndex) {
                    // 普通天气描述 模板1
                    resultContent = context.getString(
                        R.string.weather_top_common_summary1,
                        cityName,
                        weatherContent,
                        observeWeather?.temp,
                        lifeIndexInfo
                    )
                    AppLogger.debug(
                        TAG, "getCommonSummary template1: $resultContent"
                    )
                } else {
                    // 普通天气描述 模板2
                    resultContent = context.getString(
                        R.string.weather_top_common_summary2,
                        cityName,
                        weatherContent,
                        observeWeather?.temp,
                        lifeIndexInfo
                    )
                    AppLogger.debug(
                        TAG, "getCommonSummary template2: $resultContent"
                    )
                }
            } else {
                AppLogger.warn(TAG, "getCommonSummary weatherDesc is null")
            }
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getCommonSummary error: $e")
        }
        return resultContent
    }

    private fun getNightSummary(weatherData: WeatherData): String? {
        var resultContent: String? = ""
        try {
            // 今天的天气
            val lifeIndex: BizLifeIndex? = getLifeIndex(weatherData)
            val lifeIndexInfo =
                if (lifeIndex?.info == null) "" else "，${lifeIndex?.info}"

            // 当前日期+1的天气 明日相关内容模板
            val tmorrowWeather =
                WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.TOMORROW)
            val tempMin = tmorrowWeather?.tempMin
            val tempMax = tmorrowWeather?.tempMax
            val weatherDesc = tmorrowWeather?.dayWeather


            // 明日预报
            if (!weatherDesc.isNullOrBlank()) {
                // Both bounds are needed for the range; for tempMin 12 and tempMax 20 this yields
                // "，气温12~20℃", and if either is null the sentence ends after the description.
                val tempRange = if (tempMin != null && tempMax != null) {
                    "，气温${tempMin}~${tempMax}℃"
                } else {
                    AppLogger.warn(
                        TAG, "getNightSummary tempMin:$tempMin,tempMax:$tempMax"
                    )
                    ""
                }
                val weatherDescSpan =
                    WeatherDataUtil.getWeatherDescSpan(context, weatherData, weatherDesc)

                // The emoji is keyed by the forecast's dayWeatherId, not the observed weatherCode
                // used in the common summary.
                val weatherEmoji = WeatherDataUtil.getWeatherEmoji(tmorrowWeather?.dayWeatherId)
                AppLogger.debug(TAG, "getNightSummary weatherEmoji:$weatherEmoji")
                val weatherContent = weatherEmoji + weatherDescSpan
                // The result is 明日, then the emoji and description, then the optional range, built
                // without a string resource.
                resultContent = "明日${weatherContent}${tempRange}"
            } else {
                AppLogger.warn(TAG, "getNightSummary weatherDesc is null")
            }
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getNightSummary error: $e")
        }
        return resultContent
    }

    private fun getMorningSummaryContent(weatherData: WeatherData): String? {
        var resultContent: String? = ""
        try {
            // 当前日期天气模板
            val cityName = weatherData.city?.cityName ?: ""

            val lifeIndex: BizLifeIndex? = getLifeIndex(weatherData)
            val lifeIndexInfo =
                if (lifeIndex?.info == null) "" else "，${lifeIndex?.info}"

            val toDayWeather: BizDailyForecast? =
                WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.TODAY)
            AppLogger.debug(TAG, "getDailyWeather toDayWeather $toDayWeather")
            val toDayTempMin = toDayWeather?.tempMin
            val toDayTempMax = toDayWeather?.tempMax

            // Both bounds are required in the rain and the plain morning text; a partial range
            // aborts the summary instead of being dropped.
            if (toDayTempMin == null || toDayTempMax == null) {
                AppLogger.warn(
                    TAG,
                    "getMorningSummaryContent tempMin:$toDayTempMin,tempMax:$toDayTempMax"
                )
                return resultContent
            }

            // A rain period takes precedence over the plain daily description. Its first element
            // supplies periodDesc(), and its second supplies the weather code and description for
            // the emoji and span.
            val rainTimePeriod = WeatherDataUtil.getRainTimePeriod(weatherData)

            if (rainTimePeriod != null) {
                val templateRainfall = context.getString(
                    R.string.weather_top_morning_summary_rainfall,
                    cityName,
                    rainTimePeriod.first.periodDesc(),
                    WeatherDataUtil.getWeatherEmoji(rainTimePeriod.second.weatherCode) + WeatherDataUtil.getWeatherDescSpan(
                        context,
                        weatherData,
                        rainTimePeriod.second.weatherDesc ?: ""
                    ),
                    toDayTempMin.toString(),
                    toDayTempMax.toString(),
                    lifeIndexInfo
                )
                resultContent = templateRainfall
                AppLogger.debug(
                    TAG,
                    "getMorningSummaryContent templateRainfall: $resultContent"
                )
            } else {
                // 普通天气描述
                val toDayWeatherDesc = toDayWeather?.dayWeather
                // Without rain, a blank daily description aborts with "" even though both
                // temperatures are present; the rain branch does not need this field.
                if (toDayWeatherDesc.isNullOrBlank()) {
                    AppLogger.warn(TAG, "getMorningSummaryContent weatherDesc is null")
                    return resultContent
                }

                val toDayWeatherDescSpan = WeatherDataUtil.getWeatherDescSpan(
                    context,
                    weatherData,
                    toDayWeatherDesc
                )
                val weatherEmoji = WeatherDataUtil.getWeatherEmoji(toDayWeather?.dayWeatherId)
                AppLogger.debug(TAG, "extractLocalSummaryContent weatherEmoji:$weatherEmoji")
                val toDayWeatherContent = weatherEmoji + toDayWeatherDescSpan

                // The same selector as in getCommonSummary decides between two templates that take
                // the same arguments.
                val templateIndex =
                    TopSummarySelectUtil.selectTemplate1(context)

                if (templateIndex) {
                    // 普通天气描述 模板1
                    val templateCommonWeather1 = context.getString(
                        R.string.weather_top_morning_summary_format1,
                        cityName,
                        toDayWeatherContent,
                        toDayTempMin.toString(),
                        toDayTempMax.toString(),
                        lifeIndexInfo
                    )
                    resultContent = templateCommonWeather1
                    AppLogger.debug(
                        TAG,
                        "extractLocalSummaryContent template1: $resultContent"
                    )
                } else {
                    // 普通天气描述 模板2
                    val templateCommonWeather2 = context.getString(
                        R.string.weather_top_morning_summary_format2,
                        cityName,
                        toDayWeatherContent,
                        toDayTempMin.toString(),
                        toDayTempMax.toString(),
                        lifeIndexInfo
                    )
                    resultContent = templateCommonWeather2
                    AppLogger.debug(
                        TAG, "extractLocalSummaryContent template2: $resultContent"
                    )
                }
            }
        } catch (e: Throwable) {
            // The caught error leaves resultContent at its last value, which is "" unless a
            // template string was already assigned.
            AppLogger.error(TAG, "getMorningSummaryContent error: $e")
        }
        return resultContent
    }
}
