/*
 * One switch row; its key is brief_switch_ plus the switch id, which is parsed back on toggle.
 */
package com.garsatia.teltavel.main.briefsetting

data class ContentSettingItem(
    val key: String,
    val title: String,
    val summary: String,
    val checked: Boolean
)
