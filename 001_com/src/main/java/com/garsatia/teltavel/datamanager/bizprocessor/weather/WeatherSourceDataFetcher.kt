/*
 * Fetches weather data through the WeatherDataSdkFetcher singleton and wraps it as WEATHER source
 * data. The message holds a JSON copy of the data and data holds the object itself. It returns
 * null when the SDK gives no data or anything is thrown.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather

import android.content.Context
import com.oplus.ums.common.utils.JsonUtils2
import com.garsatia.teltavel.datamanager.api.BizSourceCallerType
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataSdkFetcher
import com.garsatia.teltavel.foundation.model.BizSourceData
import com.garsatia.teltavel.foundation.model.BriefBizType
import com.garsatia.teltavel.foundation.model.BriefCandidateBiz
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import app.log.AppLogger
import com.garsatia.teltavel.datamanager.api.BizSourceFetcher

class WeatherSourceDataFetcher(val context: Context) : BizSourceFetcher<WeatherData> {
    override suspend fun getBizSourceData(
        candidate: BriefCandidateBiz,
        callerType: BizSourceCallerType
    ): BizSourceData<WeatherData>? {
        AppLogger.i(TAG, "getBizSourceData start")
        try {
            AppLogger.i(TAG, "getBizSourceData start")
            // 执行 SDK 获取操作
            val dataSdkFetcher = WeatherDataSdkFetcher.getInstance(context)
            // The return inside run exits getBizSourceData itself, not just the lambda, so a null
            // result skips building BizSourceData.
            val weatherData = dataSdkFetcher.requestWeatherData(TAG) ?: run {
                AppLogger.w(TAG, "getBizSourceData weatherData == null")
                return null
            }
            // 构造 BizSourceData
            return BizSourceData(
                bizType = BriefBizType.WEATHER,
                message = JsonUtils2.toJson(weatherData) ?: "",
                data = weatherData
            ).also {
                // Logs the full JSON payload. It is an empty string when toJson returns null.
                AppLogger.i(
                    TAG,
                    "getBizSourceData succeed rawData:${it.message}"
                )
            }
        } catch (e: Throwable) {
            // Any Throwable is logged by message only, without the stack trace, and falls through
            // to the null return below.
            AppLogger.e(TAG, "getBizSourceData error: ${e.message}")
        }
        return null
    }

    companion object {
        const val TAG = "WeatherSourceDataFetcher"
    }
}
