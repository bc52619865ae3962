/*
 * Builds the weather entry of a brief summary. extractSummary first checks that the weather app is
 * installed and authorized. It then builds a local text from the daily forecasts, which covers
 * tomorrow at night and today with a life index during the day. In daytime it also attaches a
 * remote summary flow, chosen from the "switch_weather" row in the database and whether alerts are
 * present. Weather never yields sub-business summaries, and any failure other than cancellation
 * gives a null result.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.oplus.pantanal.ums.R
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherAuthUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataUtil
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherRemoteRepository
import com.garsatia.teltavel.datamanager.database.TeltaVelDatabase
import com.garsatia.teltavel.dataproducer.bean.WeatherSwitchStatus
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.BriefSubBizType
import com.garsatia.teltavel.foundation.model.BriefSummary
import com.garsatia.teltavel.foundation.model.ServiceDecisionResult
import com.garsatia.teltavel.foundation.model.SummaryResult
import com.garsatia.teltavel.foundation.model.SummaryType
import com.garsatia.teltavel.foundation.model.rawdata.BizLifeIndex
import com.garsatia.teltavel.foundation.model.rawdata.DailyWeatherIndex
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import app.log.AppLogger
import org.json.JSONException
import com.garsatia.teltavel.datamanager.api.SummaryExtractor

/**
 * 天气简报摘要处理器，负责生成概览摘要
 *
 */
public class WeatherNormalSummaryExtractor(@JvmField val context: Context) :
    SummaryExtractor<WeatherData> {

    /**
     * Group DAO from the database singleton; selectRemoteSummary reads every switch through it on
     * each call to find the weather switch.
     */
    @JvmField
    val switchDao = TeltaVelDatabase.getInstance(context).getGroupDao()

    /**
     * Delegates to the two-argument overload, ignoring decisionResult.
     */
    override suspend fun extractSummary(
        bizSourceData: BizSourceData<WeatherData>,
        request: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): SummaryResult? {
        return extractSummary(bizSourceData, request)
    }

    override suspend fun extractSummaryWithSubBiz(
        bizSourceData: BizSourceData<WeatherData>,
        request: BriefCandidateBiz,
        decisionResult: ServiceDecisionResult?
    ): Map<BriefSubBizType, SummaryResult> {
        // 天气不拆分子业务摘要
        return emptyMap()
    }

    /**
     * True only when the alert list is non-null and has at least one entry.
     */
    fun hasAlerts(data: WeatherData): Boolean = !data.alertArrayList.isNullOrEmpty()

    /**
     * Only the first life index is used; the result is null when the list is null or empty.
     */
    fun findLifeIndex(data: WeatherData): BizLifeIndex? {
        val lifeIndex = data.lifeIndexArrayList?.firstOrNull()
        AppLogger.d(tag = TAG, msg = "getLifeIndexData lifeIndex $lifeIndex")
        return lifeIndex
    }

    fun buildLocalSummary(data: WeatherData): String {
        if (WeatherDataUtil.isNight()) {
            val city = data.city
            val cityName = city?.cityName
            val todayWeather = WeatherDataUtil.getDailyForecast(data, DailyWeatherIndex.TODAY)
            val todayWeatherDesc = todayWeather?.dayWeather
            val lifeIndex = findLifeIndex(data)
            val lifeIndexDesc = lifeIndex?.desc
            val todayTempMin = todayWeather?.tempMin
            val todayTempMax = todayWeather?.tempMax

            // Even at night, a blank description for today yields an empty string rather than
            // null, before tomorrow's forecast is looked at.
            return if (todayWeatherDesc.isNullOrBlank()) {
                AppLogger.w(tag = TAG, msg = "getNightSummary weatherDesc isNull")
                ""
            } else {
                val tomorrowForecast = WeatherDataUtil.getDailyForecast(data, DailyWeatherIndex.TOMORROW)
                val tomorrowTempMin = tomorrowForecast?.tempMin
                val tomorrowTempMax = tomorrowForecast?.tempMax
                val tomorrowWeatherDesc = tomorrowForecast?.dayWeather
                if (tomorrowWeatherDesc.isNullOrBlank()) {
                    AppLogger.w(tag = TAG, msg = "getNightSummary weatherDesc is null")
                    ""
                } else {
                    // For example, with tomorrow's tempMin 18, tempMax 25 and description "多云",
                    // the content is "明日气温18-25℃，多云".
                    val content = "明日气温" + tomorrowTempMin + "-" + tomorrowTempMax + "℃，" +
                        tomorrowWeatherDesc
                    AppLogger.d(tag = TAG, msg = "getTomorrowSummary content：$content")
                    content
                }
            }
        } else {
            val todayWeather = WeatherDataUtil.getDailyForecast(data, DailyWeatherIndex.TODAY)
            val todayWeatherDesc = todayWeather?.dayWeather
            val lifeIndex = findLifeIndex(data)
            val lifeIndexDesc = lifeIndex?.desc

            // With a life index description "X", the suffix is "，X"; with no life index, the
            // suffix is empty, so the format receives only the weather description.
            val suffix = if (lifeIndexDesc == null) "" else "，$lifeIndexDesc"

            return if (todayWeatherDesc.isNullOrBlank()) {
                AppLogger.w(tag = TAG, msg = "extractLocalSummaryContent weatherDesc isNull")
                ""
            } else {
                var content: String = context.getString(
                    R.string.weather_normal_summary_format1,
                    todayWeatherDesc,
                    suffix
                )
                // 去掉末尾的句号
                if (content.trim().endsWith("。") || content.trim().endsWith(".")) {
                    // Removes exactly one trailing character, so the daytime summary never ends in
                    // a full stop.
                    content = content.dropLast(1)
                }
                AppLogger.d(tag = TAG, msg = "extractLocalSummaryContent content：$content")
                content
            }
        }
    }

    @Throws(JSONException::class)
    suspend fun selectRemoteSummary(data: WeatherData): Flow<BriefSummary>? {
        // The switch is matched by name; if no row has the name "switch_weather", the switch is
        // null and the alert rule decides.
        val weatherSwitch = switchDao.getAllSwitches().find { it.switchName == "switch_weather" }
        // The log call only runs first; the value of the when expression inside let becomes
        // needRemoteSummary.
        val needRemoteSummary = AppLogger.d(
            tag = TAG,
            msg = "selectRemoteSummary weatherSwitch:$weatherSwitch,alert:${data.alertArrayList}"
        ).let {
            // No switch row means a remote summary only when alerts exist. OPEN means always and
            // CLOSE means never. OPEN_BY_ALERT or any unrecognised status falls back to alert
            // presence.
            when (weatherSwitch) {
                null -> {
                    hasAlerts(data)
                }

                else -> {
                    val flag = when (weatherSwitch.status) {
                        WeatherSwitchStatus.STATUS_OPEN.value -> true
                        WeatherSwitchStatus.STATUS_CLOSE.value -> false
                        WeatherSwitchStatus.STATUS_OPEN_BY_ALERT.value -> hasAlerts(data)
                        else -> hasAlerts(data)
                    }
                    AppLogger.d(tag = TAG, msg = "selectRemoteSummary:$flag")
                    flag
                }
            }
        }
        // When no remote summary is needed, null is returned, so the SummaryResult carries no
        // flow.
        return if (needRemoteSummary) {
            WeatherRemoteRepository.getRemoteFlowSummaryData(context, data)
        } else {
            null
        }
    }

    /**
     * The steps run in this order: install check, auth check, null-data check, local summary, then
     * the night/day split. Each early return skips all later steps.
     */
    suspend fun extractSummary(
        bizSourceData: BizSourceData<WeatherData>,
        request: BriefCandidateBiz,
    ): SummaryResult? {
        AppLogger.d(tag = TAG, msg = "extractSummary: start")
        try {
            //检查天气应用是否已安装
            if (!WeatherAuthUtil.checkWeatherInstalled(context)) {
                //weather app not install
                return null
            }
            //检查天气应用是否授权
            if (!WeatherAuthUtil.checkWeatherAuth(context)) {
                // When the app is installed but not authorized, a fixed authorization prompt is
                // returned as a local template summary, with no remote flow and without reading
                // the data.
                val text = context.getString(R.string.weather_boot_authorization2)
                //weather app not auth
                AppLogger.e(tag = TAG, msg = "weather app not auth")
                return SummaryResult(
                    BriefSummary(text, SummaryType.LOCAL_TEMPLATE)
                )
            }
            val data = bizSourceData.data
            if (data == null) {
                AppLogger.w(tag = TAG, msg = "extractSummary: weatherData == null")
                return null
            }

            val localSummaryData = buildLocalSummary(data)
            val localSummary = BriefSummary(localSummaryData, SummaryType.LOCAL_TEMPLATE)
            // At night, only the local summary is returned. In daytime, the remote flow from
            // selectRemoteSummary is attached, and it may be null.
            return if (WeatherDataUtil.isNight()) {
                SummaryResult(
                    localSummary
                )
            } else {
                val summaryResult = SummaryResult(
                    localSummary,
                    summaryFlow = selectRemoteSummary(data)
                )
                // A blank local summary is only logged; the result is still returned, so a remote
                // flow can supply the content.
                if (localSummary.content.isNullOrBlank()) {
                    AppLogger.w(
                        tag = TAG,
                        msg = "extractSummary: localSummaryData?.content.isNullOrBlank()"
                    )
                }
                AppLogger.d(tag = TAG, msg = "extractSummary succeed summaryResult:$summaryResult")
                summaryResult
            }
        } catch (e: Exception) {
            // CancellationException is rethrown so that coroutine cancellation propagates. Any
            // other exception, such as a JSONException from selectRemoteSummary, is logged and
            // turned into a null result.
            if (e is CancellationException) throw e
            AppLogger.e(tag = TAG, msg = "extractSummary: error", throwable = e)
            return null
        }
    }

    companion object {
        private const val TAG = "WeatherNormalSummaryExtractor"
    }
}
