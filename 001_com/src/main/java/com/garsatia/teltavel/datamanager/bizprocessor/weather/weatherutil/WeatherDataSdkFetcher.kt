/*
 * Fetches summary weather from the weather service SDK and turns it into the app's WeatherData
 * through a process-wide singleton. A call to requestWeatherData first checks the weather-info
 * switch. It asks the service to refresh its local summary when the last refresh is over ten
 * minutes old or nothing is cached, then suspends on a summary request until the callback answers
 * or ten seconds pass. The converted result is cached in weatherData, which is also the fallback
 * when the service returns null.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import teltavel.SettingsProviderHolder
import com.oplus.pantanal.ums.cardservice.valueobject.policy.WeatherChangeHandler
import com.oplus.ums.common.utils.ApplicationUtil
import com.oplus.weatherservicesdk.api.IWeatherSummary
import com.oplus.weatherservicesdk.api.WeatherServiceApi
import com.oplus.weatherservicesdk.data.Weather
import com.garsatia.teltavel.foundation.model.rawdata.WeatherData
import com.garsatia.teltavel.settings.data.ValteVexType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import app.log.AppLogger

class WeatherDataSdkFetcher(val context: Context) {
    private val weatherServiceApi: WeatherServiceApi

    /**
     * Built on first use of value, always on the main thread: directly when already there,
     * otherwise by blocking the caller until a Dispatchers.Main coroutine creates it.
     */
    private val summaryClientLazy = lazy { createWeatherSummaryClient() }
    @JvmField
    var changeHandler: WeatherChangeHandler? = null

    /**
     * Last successfully converted weather; written only by parseWeather and returned by it when
     * the service answers null.
     */
    @Volatile
    @JvmField
    var weatherData: WeatherData? = null
    @Volatile
    @JvmField
    var lastNotifyTime: Long = 0

    private fun createWeatherSummaryClient(): IWeatherSummary {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return weatherServiceApi.weatherSummaryClient(WeatherChangeListener(this))
        }
        return runBlocking { initSummaryClient() }
    }

    private suspend fun initSummaryClient() = withContext(Dispatchers.Main) {
        weatherServiceApi.weatherSummaryClient(WeatherChangeListener(this@WeatherDataSdkFetcher))
    }

    init {
        weatherServiceApi = WeatherServiceApi(context)
    }

    suspend fun requestWeatherData(from: String): WeatherData? {
        if (SettingsProviderHolder.valteVexProvider
                .isSwitchEnabled(ValteVexType.WEATHER_INFO)
        ) {
            val lastTime = lastUpdateTime.get()
            val currentTime = System.currentTimeMillis()
            AppLogger.i(TAG) {
                "$from,checkUpdate lastUpdateTime:$lastTime, currentTime:$currentTime,${weatherData == null}"
            }

            // lastUpdateTime starts at 0, so the first call always refreshes; after a refresh at
            // 12:00:00, a call at 12:05:00 gives 300000 ms, below 600000, and skips it unless
            // nothing is cached. The time is recorded without waiting for the refresh.
            if ((currentTime - lastTime) > TimeUnit.MINUTES.toMillis(10) || weatherData == null) {
                AppLogger.i(TAG) { from + ",checkUpdate need update weather!" }
                summaryClientLazy.value.updateLocalSummaryWeather(context.packageName)
                lastUpdateTime.set(currentTime)
            }
            // Suspends until the continuation given to SummaryResultCallback is resumed; past
            // 10000 ms withTimeout cancels it and throws TimeoutCancellationException to the
            // caller, and parsing also runs inside this limit.
            return withTimeout(10000L) {
                suspendCancellableCoroutine<Weather?> { continuation ->
                    summaryClientLazy.value.requestWeatherSummary(
                        SummaryResultCallback(
                            continuation,
                            from
                        ), weatherTypes.map { it.type }.toIntArray(), context.packageName
                    )
                }.parseWeather(from)
            }
        } else {
            AppLogger.i(TAG) { "requestWeatherData: 天气开关已关闭，返回空数据" }
            return null
        }
    }

    //解析天气结果
    private fun Weather?.parseWeather(from: String): WeatherData? {
        // A null result returns the previous data, which is itself null before any success.
        if (this == null) {
            AppLogger.w(TAG) { "$from,parseWeather weather == null" }
            return weatherData
        }
        if (ApplicationUtil.isOapmBuild(context) || ApplicationUtil.isDebugBuild(context)) {
            runCatching {
                WeatherDebugUtil.printDebugLog()
            }.onFailure {
                AppLogger.e("WeatherDebugDataUtil") { "debugWeather error msg:" + it.message }
            }
        }

        // If conversion fails, null is returned and the cache is left as it was, so later null
        // answers still fall back to the older data.
        return runCatching { WeatherDataConverter.toWeatherData(this) }.onSuccess {
            AppLogger.i(TAG) {
                "$from,requestWeatherSummary,onSuccess, weatherData:$it"
            }
            weatherData = it
        }.onFailure {
            AppLogger.e(TAG) {
                "$from,requestWeatherSummary,error:${it.message}"
            }
        }.getOrNull()
    }

    companion object {
        private const val TAG = "WeatherDataProviderFetcher"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: WeatherDataSdkFetcher? = null
        @JvmField
        val lastUpdateTime = AtomicLong(0L)

        /**
         * Double-checked locking on the companion; only the context from the first call is kept.
         */
        fun getInstance(context: Context): WeatherDataSdkFetcher {
            return instance ?: synchronized(this) {
                instance ?: WeatherDataSdkFetcher(context).also { instance = it }
            }
        }

        /** Asks the weather service to update its local summary weather for this app. */
        fun notifyWeatherUpdate(context: Context) {
            getInstance(context).summaryClientLazy.value.updateLocalSummaryWeather(context.packageName)
            // Because this shares lastUpdateTime, requestWeatherData will not start another
            // refresh within the next ten minutes.
            lastUpdateTime.set(System.currentTimeMillis())
        }

        /**
         * Passed as int type codes to requestWeatherSummary on every request.
         */
        val weatherTypes = arrayOf(
            WeatherDataType.WEATHER_TYPE_OBSERVE,
            WeatherDataType.WEATHER_TYPE_ALERT,
            WeatherDataType.WEATHER_TYPE_WEATHER_TIPS_EXPORT,
            WeatherDataType.WEATHER_TYPE_HOURLY_FORECAST,
            WeatherDataType.WEATHER_TYPE_LIFE_INDEX,
            WeatherDataType.WEATHER_TYPE_AIR_QUALITY,
            WeatherDataType.WEATHER_TYPE_DAILY_FORECAST,
            WeatherDataType.WEATHER_TYPE_SHORT_RAIN
        )
    }

}
