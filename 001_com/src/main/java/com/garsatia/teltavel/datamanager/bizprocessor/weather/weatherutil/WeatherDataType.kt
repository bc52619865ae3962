/*
 * Sorts weather data into eight categories, each tagged with an integer code from 1 to 8 in
 * declaration order. Only type is readable at runtime, because des is never stored as a property.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import androidx.annotation.Keep

/**
 * desc
 * weather数据分类类型
 */
@Keep
enum class WeatherDataType constructor(val type: Int, des: String) {
    WEATHER_TYPE_OBSERVE(1,"实况类型数据"),
    WEATHER_TYPE_DAILY_FORECAST(2,"逐日天气数据"),
    WEATHER_TYPE_LIFE_INDEX(3,"生活指数数据"),
    WEATHER_TYPE_AIR_QUALITY(4,"空气质量数据"),
    WEATHER_TYPE_ALERT(5,"预警信息数据"),
    WEATHER_TYPE_HOURLY_FORECAST(6,"逐时天气数据"),
    WEATHER_TYPE_SHORT_RAIN(7,"短时降雨数据"),
    WEATHER_TYPE_WEATHER_TIPS_EXPORT(8,"外销预警和降水类型数据")

}
