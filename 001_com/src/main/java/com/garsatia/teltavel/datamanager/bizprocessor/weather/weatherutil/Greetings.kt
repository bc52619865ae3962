/*
 * Lists the weather greeting scenes, each pairing a scene key string with an emoji taken from
 * WeatherDataUtil.WeatherEmoji, with a Chinese description of the weather condition it covers.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.weather.weatherutil

import androidx.annotation.Keep

@Keep
enum class Greetings(val scene: String, val emoji: String, des: String) {
    /**
     * The first six constants are described as yellow, orange or red warnings for thunder,
     * thunderstorms, wind, fog, sandstorms and heat.
     */
    GREETING_THUNDER_MORNING(
        "thunder_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_THUNDER.emoji,
        "雷电黄色、橙色、红色预警"
    ), // 雷电黄色、橙色、红色预警
    GREETING_THUNDER_STORM_MORNING(
        "thunder_storm_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_THUNDER_RAIN.emoji,
        "雷雨黄色、橙色、红色预警"
    ), // 雷雨黄色、橙色、红色预警
    GREETING_WINDY_MORNING(
        "windy_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_WINDY.emoji,
        "大风黄色、橙色、红色预警"
    ), // 大风黄色、橙色、红色预警
    GREETING_FOGGY_MORNING(
        "foggy_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_FOG.emoji,
        "大雾黄色、橙色、红色预警"
    ), // 大雾黄色、橙色、红色预警
    GREETING_DUST_MORNING(
        "dust_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_SANDSTORM.emoji,
        "沙尘暴黄色、橙色、红色预警"
    ), // 沙尘暴黄色、橙色、红色预警
    GREETING_HOT_MORNING(
        "hot_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_HOT.emoji,
        "高温黄色、橙色、红色预警"
    ), // 高温黄色、橙色、红色预警
    /**
     * The cold and hail entries are described by temperature, 0 to 5 °C and at or below 0 °C,
     * while the last four are described by weather state.
     */
    GREETING_COLD_MORNING(
        "cold_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_COLD.emoji,
        "气温0～5°C时"
    ), // 气温0～5°C时
    GREETING_HAIL_MORNING(
        "hail_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_HAIL.emoji,
        "温度≤0°C时"
    ), // 温度≤0°C时
    GREETING_RAINY_MORNING(
        "rainy_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_RAIN.emoji,
        "天气状态：雨、阵雨、"
    ), // 雨
    GREETING_SNOWY_MORNING(
        "snowy_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_SNOW_DOWN.emoji,
        "天气状态：雪"
    ), // 雪
    GREETING_SUNNY_MORNING(
        "sunny_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_SUNNY.emoji,
        "天气状态：晴朗、或少云"
    ),
    GREETING_CLOUDY_MORNING(
        "cloudy_morning",
        WeatherDataUtil.WeatherEmoji.EMOJI_CLOUD_MUCH.emoji,
        "天气状体啊：多云"
    )}
