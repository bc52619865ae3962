/*
 * Holds timbre settings parsed from JSON. Every field has a default, so SettingConfig() serves as
 * the fallback config.
 */
package com.oplus.garsatia.ums.headset.xiaobutts

data class SettingConfig(

    /** 音色类型 */
    val roleType: String? = "",

    /** 音色名 */
    val role: String = "xiaoou_female_kouyu",

    /** 语速 */
    val speed: String? = "",

    /** 音频格式 */
    val audioFormat: String? = "",

    /** 音量 */
    val volume: String? = "",

    /**
     * 采样率
     */
    val sampleRate: String = "24000"
)
