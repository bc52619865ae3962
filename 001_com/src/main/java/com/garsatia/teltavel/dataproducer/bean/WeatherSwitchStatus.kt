/*
 * Each status carries the string form of its switch value, 0 to 2.
 */
package com.garsatia.teltavel.dataproducer.bean

/** 天气开关 switch_weather 的取值 */
enum class WeatherSwitchStatus(val value: String) {
    STATUS_CLOSE("0"),
    STATUS_OPEN("1"),
    STATUS_OPEN_BY_ALERT("2")
}
