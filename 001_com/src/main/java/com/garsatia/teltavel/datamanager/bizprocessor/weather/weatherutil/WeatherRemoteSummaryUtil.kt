/*
 * Builds the JSON text that is sent to a remote language model for a weather brief, and turns the
 * model's reply into a cached summary. buildWeatherContent loads base prompt data through
 * getBaseJson and hands it to getWeatherJson. getWeatherJson collects text from the private
 * helpers into the WeatherBean, WeatherMsg and IndexInfo tree, including a calendar summary drawn
 * from that same base data. It serializes the tree and parses it back into a JSONObject so it can
 * be merged with the base data. getLLmSummary sends such a string with the WEATHER agent and, on
 * success, stores the result in SharedPreferences and in WeatherRemoteRepository. Failures are
 * logged and become an empty string or an ERROR summary, except cancellation, which is rethrown.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.server.common.utils.SharedPrefsUtils
import com.garsatia.teltavel.datamanager.bizprocessor.base.getPromptData
import com.garsatia.teltavel.datamanager.bizprocessor.calendar.CalendarSummaryUtils
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.SummaryStatus
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.foundation.model.rawdata.DailyWeatherIndex
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.garsatia.teltavel.network.bean.BriefAgent
import com.garsatia.teltavel.network.manager.LlmBriefDataManager
import app.log.AppLogger
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.coroutines.cancellation.CancellationException

object WeatherRemoteSummaryUtil {

    private const val TAG = "WeatherRemoteSummaryUtil"

    /**
     * Copies the base keys first and the weather keys second, so a weather key overwrites a base
     * key of the same name. If both parts are null, the result holds only 当前位置. Any Throwable,
     * cancellation included, is logged and turned into an empty string.
     */
    @JvmStatic
    suspend fun buildWeatherContent(context: Context, weatherData: WeatherData): String {
        try {
            // A null result here also leaves getCalendarJson with null calendar input.
            val baseData = getBaseJson()
            val jsonObject = getWeatherJson(context, weatherData, baseData)
            val mergedData = JSONObject()
            baseData?.let {
                for (key in it.keys()) {
                    mergedData.put(key, it.get(key))
                }
            }
            jsonObject?.let {
                for (key in it.keys()) {
                    mergedData.put(key, it.get(key))
                }
            }

            // 附加当前城市名
            mergedData.put("当前位置", weatherData.city?.cityName ?: "")
            // toString(1) pretty-prints the JSON with a one-space indent per nesting level.
            return mergedData.toString(1).also {
                AppLogger.info(TAG, "buildWeatherContent result:", sensitiveMsg = it)
            }
        } catch (e: Throwable){
            AppLogger.error(TAG, "buildWeatherContent error:${e.message}")
            return ""
        }
    }

    /**
     * The epoch-millisecond value is turned into a calendar date in the device's default zone and
     * compared with today's date in that zone. A null value is never today.
     */
    @JvmStatic
    fun isSameDay(time: Long?): Boolean {
        if (time == null) return false
        val timeInstant = Instant.ofEpochMilli(time) // 转化为Instant
        val date =
            timeInstant.atZone(ZoneId.systemDefault()).toLocalDate() // 转化为本地时区的日期
        val today = LocalDate.now(ZoneId.systemDefault())
        val result = date == today
        AppLogger.debug(TAG, "checkIsToDayHour result:$result")
        return result
    }

    // 预警信息
    @JvmStatic
    private fun getAlertText(weatherData: WeatherData): String {
        return weatherData.alertArrayList?.findLast { data ->
            data.title != null
        }?.let { alert ->
            alert.title?.let { "$it：${alert.description ?: ""}" } ?: ""
        } ?: ""
    }

    // 当前天气状况
    @JvmStatic
    private fun getWeatherSummary(weatherData: WeatherData): String {
        val observeWeather = weatherData.observeWeather
        val airQuality = weatherData.airQuality
        val shortRain = weatherData.shortRain

        return "当前天气状况为${observeWeather?.weatherDesc}，气温${observeWeather?.temp}℃，" +
                "${observeWeather?.windDirect}${observeWeather?.windPower} 级，湿度${observeWeather?.humidity}%，" +
                "体感温度${observeWeather?.bodyTemp}℃，空气质量${airQuality?.aqi}（${airQuality?.aqiDesc}），紫外线指数${observeWeather?.uvIndex}；" +
                "${shortRain?.notice}"
    }

    // 指数信息
    @JvmStatic
    private fun getIndexInfo(weatherData: WeatherData): IndexInfo {
        val lifeIndexes = weatherData.lifeIndexArrayList
        val clothing = lifeIndexes?.find { it.name == "穿衣指数" }
        val sunProtection = lifeIndexes?.find { it.name == "防晒指数" }
        val cold = lifeIndexes?.find { it.name == "感冒指数" }
        val sport = lifeIndexes?.find { it.name == "运动指数" }
        return IndexInfo(
            clothingIndex = clothing?.desc.toString(),
            sunProtectionIndex = sunProtection?.desc.toString(),
            coldIndex = cold?.desc.toString(),
            sportIndex = sport?.desc.toString()
        )
    }

    // 未来小时天气
    @JvmStatic
    private fun getHourlyForecastMap(weatherData: WeatherData): HashMap<String, String> {
        val hourlyForecastWeatherArrayList = weatherData.hourlyForecastWeatherArrayList
        val hourlyWeather = HashMap<String, String>()

        hourlyForecastWeatherArrayList
            ?.filter { it.time != null }
            ?.filter { weatherHour -> isSameDay(weatherHour.time?.times(1000)) }
            ?.sortedBy { it.time }
            ?.let { it.toList() }
            ?.map { BIZHourlyForecast ->
                val time = BIZHourlyForecast.time
                // Hourly times are read as epoch seconds and formatted in UTC, while the today
                // filter converts the same field to epoch milliseconds for isSameDay in the system
                // zone. Both readings must be kept in mind when changing either one.
                val hour =
                    time?.let { seconds ->
                        val instant = Instant.ofEpochSecond(seconds) // 转化为Instant
                        val formatter = DateTimeFormatter.ofPattern("HH:mm") // HH表示24小时制，mm表示分钟
                        return@let formatter.withZone(ZoneId.of("UTC")).format(instant) // 按UTC时区格式化
                    }
                // The key fallback to "" cannot be reached after the non-null time filter. The
                // value starts with the hour glued directly to the weather description, and any
                // null field prints as "null".
                hourlyWeather.put(
                    hour ?: "",
                    hour + BIZHourlyForecast.weatherDesc + "，" +
                            "" + BIZHourlyForecast.temp + "℃" +
                            "，降水概率" + BIZHourlyForecast.precipitationProbability +
                            "%，湿度" + BIZHourlyForecast.relativeHumidity +
                            "，紫外线" + BIZHourlyForecast.uvIndex +
                            "，风力" + BIZHourlyForecast.windPower + "级"
                )
            }
        return hourlyWeather
    }

    // 温度对比
    @JvmStatic
    private fun getTempComparison(weatherData: WeatherData): String {
        val yesterday = WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.YESTERDAY)
        val yesterdayTMin = yesterday?.tempMin
        val yesterdayTMax = yesterday?.tempMax

        return if (yesterdayTMin != null && yesterdayTMax != null) {
            val today = WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.TODAY)
            val tTodayMin = today?.tempMin
            val tTodayMax = today?.tempMax

            if (tTodayMin != null && tTodayMax != null) {
                val minDiff = if (tTodayMin >= yesterdayTMin) {
                    "高" + (tTodayMin - yesterdayTMin) + "℃"
                } else {
                    "低" + (yesterdayTMin - tTodayMin) + "℃"
                }
                val maxDiff = if (tTodayMax >= yesterdayTMax) {
                    "高" + (tTodayMax - yesterdayTMax) + "℃"
                } else {
                    "低" + (yesterdayTMax - tTodayMax) + "℃"
                }
                "今日最高温比昨日$maxDiff；今日最低温比昨日$minDiff"
            } else {
                ""
            }
        } else {
            ""
        }
    }

    @JvmStatic
    private fun getTodayDescription(weatherData: WeatherData): String {
        val today = WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.TODAY)
        val tDate = today?.date
        val tDayWeather = today?.dayWeather
        val tNightWeather = today?.nightWeather
        val tTempMin = today?.tempMin
        val tTempMax = today?.tempMax
        return "今日白天$tDayWeather,夜间$tNightWeather,温度范围$tTempMin~$tTempMax℃"
    }

    @JvmStatic
    private fun getYesterdayDescription(weatherData: WeatherData): String {
        val yesterday = WeatherDataUtil.getDailyForecast(weatherData, DailyWeatherIndex.YESTERDAY)
        val tDate = yesterday?.date
        val tDayWeather = yesterday?.dayWeather
        val tTempMin = yesterday?.tempMin
        val tTempMax = yesterday?.tempMax
        val time =
            tDate?.let { milliseconds ->
                val instant = Instant.ofEpochMilli(milliseconds) // 转化为Instant
                val formatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日") // yyyy表示年份，MM表示月份，dd表示日期
                return@let formatter.withZone(ZoneId.systemDefault()).format(instant) // 转化为本地时区并格式化
            }
        return "" + time + "天气" + tDayWeather + ",温度范围" + tTempMin + "~" + tTempMax + "℃"
    }

    @JvmStatic
    private suspend fun getBaseJson(): JSONObject? {
        return try {
            val pormptData = getPromptData()
            val jsonObject = JSONObject(pormptData)
            AppLogger.info(TAG, "getBaseData result:$jsonObject")
            jsonObject
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getBaseJson error:${e.message}")
            null
        }
    }

    @JvmStatic
    private suspend fun getCalendarJson(context: Context, calendarData: JSONObject?): Map<String, Any>? {
        return try {
            val summaryMap =
                CalendarSummaryUtils.getCalendarSummary(context, calendarData)
            AppLogger.info(TAG, "getCalendarData result:", sensitiveMsg = summaryMap.toString())
            return summaryMap
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getCalendarJson error:${e.message}")
            null
        }
    }

    @JvmStatic
    suspend fun getLLmSummary(context: Context, jsonData: String): BriefSummary {
        try {
            AppLogger.info(TAG, "getLLmFlowSummary2: start")

            val response = LlmBriefDataManager.getFullBrief(
                jsonData,
                BriefAgent.WEATHER
            )

            if (response?.code == 0) {
                // 成功
                var text = response.data?.content?.trim().orEmpty()
                // Removes at most one trailing full-width or ASCII period, so "晴。。" becomes "晴。".
                if (text.endsWith("。") || text.endsWith(".")) {
                    text = text.dropLast(1)
                }
                val summary = BriefSummary(text, SummaryType.REMOTE)

                // 1. 写入 SharedPreferences（作为缓存）
                SharedPrefsUtils.putString(
                    context,
                    "weather_remote_summary",
                    JsonUtils2.toJson(WeatherRemoteRepository.RemoteCacheData(jsonData, summary))
                )

                // 2. 更新缓存
                WeatherRemoteRepository.weatherPara = jsonData
                WeatherRemoteRepository.cacheSummary = summary

                AppLogger.info(TAG, "getLLmFlowSummary2: succeed:", sensitiveMsg = text)

                return summary
            }

            val errorSummary = BriefSummary(
                content = "getLLmFlowSummary2 fail: code=${response?.code}, msg=${response?.msg}",
                summaryType = SummaryType.REMOTE,
                status = SummaryStatus.ERROR
            )

            AppLogger.error(TAG, "getLLmFlowSummary2: ${errorSummary.content}")

            return errorSummary
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val exceptionSummary = BriefSummary(
                content = "非流式请求异常: ${e.message}",
                summaryType = SummaryType.REMOTE,
                status = SummaryStatus.ERROR
            )
            AppLogger.error(TAG, "getLLmFlowSummary2 error msg:${e.message}")
            return exceptionSummary
        }
    }

    @JvmStatic
    private suspend fun getWeatherJson(context: Context, weatherData: WeatherData, baseData: JSONObject?): JSONObject? {
        return try {
            // 数据准备
            val tempComparison = getTempComparison(weatherData)
            val yesterdayDescription = getYesterdayDescription(weatherData)
            val todayDescription = getTodayDescription(weatherData)
            val weatherSummary = getWeatherSummary(weatherData)
            val hourlyForecastMap = getHourlyForecastMap(weatherData)
            val alertText = getAlertText(weatherData)
            val indexInfo = getIndexInfo(weatherData)
            val calendarJson = getCalendarJson(context, baseData)

            val bodyBean = WeatherBean(
                WeatherMsg(
                    tempComparison, yesterdayDescription, todayDescription,
                    weatherSummary, hourlyForecastMap, alertText, indexInfo, calendarJson
                )
            )
            val json = JsonUtils2.toJson(bodyBean)
            val result = json?.let { it.trimIndent() }
                ?: ""

            val weatherJson = JSONObject(result)
            AppLogger.info(TAG, "getWeatherJson result:", sensitiveMsg = result)

            weatherJson
        } catch (e: Throwable) {
            AppLogger.error(TAG, "getWeatherJson error:${e.message}")
            null
        }
    }

    /**
     * The only field is serialized as 天气信息, so in the merged prompt all weather text sits nested
     * under that one key.
     */
    @Keep
    data class WeatherBean(
        @SerializedName("天气信息") val weatherMsg: WeatherMsg
    )

    @Keep
    data class WeatherMsg(
        @SerializedName("昨日今日温度对比") val tempContrast: String,
        @SerializedName("昨天天气") val yesterdayWeather: String,
        @SerializedName("今日天气") val todayWeather: String,
        @SerializedName("当前天气") val currentWeather: String,
        @SerializedName("未来小时天气") val nextHourWeather: HashMap<String, String>,
        @SerializedName("预警信息") val alertMSg: String,
        @SerializedName("指数信息") val indexInfo: IndexInfo?,
        @SerializedName("日程信息") val calendarMsg: Map<String, Any>?
    )

    /**
     * As filled by getIndexInfo, each value is a string that may read "null", never an actual
     * null.
     */
    @Keep
    data class IndexInfo(
        @SerializedName("穿衣指数") val clothingIndex: String?,
        @SerializedName("防晒指数") val sunProtectionIndex: String?,
        @SerializedName("感冒指数") val coldIndex: String?,
        @SerializedName("运动指数") val sportIndex: String?
    )

}
