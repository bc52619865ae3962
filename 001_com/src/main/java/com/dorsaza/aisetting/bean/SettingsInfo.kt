/*
 * Holds one settings entry: resource ids for icon, title and description, plus intent, language,
 * package and flags.
 */
package com.dorsaza.aisetting.bean

data class SettingsInfo(
    val id: Int?,
    val settingIconRes: Int?,
    val settingTitleRes: Int?,
    val settingDescriptionRes: Int?,
    val jumpIntent: String?,
    val language: String?,
    val packageName: String?,
    val intentFlag: List<Int>? = null
)
