/*
 * Suspend closure that fetches weather data: invoke ignores its scope and returns the
 * requestWeatherData result from the application-context fetcher, tagged "WeatherGreetingHandler".
 */
package com.garsatia.teltavel.datamanager.greeting.handler

import com.oplus.ums.common.env.UmsEnv
import com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil.WeatherDataSdkFetcher
import kotlinx.coroutines.CoroutineScope

/**
 * 通过天气 SDK 拉取天气数据
 */
internal class WeatherGreetingHandlerGetWeatherDataClosure2x1 : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val fetcher = WeatherDataSdkFetcher.getInstance(UmsEnv.applicationContext)
        return fetcher.requestWeatherData("WeatherGreetingHandler")
    }
}
