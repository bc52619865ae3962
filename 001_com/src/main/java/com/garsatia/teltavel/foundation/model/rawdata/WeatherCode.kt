/*
 * Groups numeric weather codes into named categories, each with a Chinese label.
 */
package com.garsatia.teltavel.foundation.model.rawdata

import androidx.annotation.Keep

@Keep
enum class WeatherCode(val codes: List<Int>, val des: String) {
    CODE_SUNNY(listOf(54, 55), "晴"),
    CODE_RAIN(listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 22, 23), "雨"),
    CODE_SNOW(listOf(26, 27, 28, 29, 30, 31, 33, 35, 36, 37), "雪"),
    CODE_CLOUD_MUCH(listOf(56, 57), "多云"),
    CODE_CLOUD_LESS(listOf(58), "少云"),
    CODE_CLOUD_OVERCAST_SKY(listOf(59), "阴"),
    CODE_FOG(listOf(38, 39, 40, 41, 42, 43, 44), "雾"),
    CODE_HAZE(listOf(50, 51, 52, 53), "霾"),
    CODE_SANDSTORM(listOf(46, 47, 48, 49), "沙尘"),
    CODE_THUNDER(listOf(24, 25), "雷暴"),
    CODE_WINDY(listOf(60, 61, 62, 63, 64, 65, 66, 67), "大风"),
}
