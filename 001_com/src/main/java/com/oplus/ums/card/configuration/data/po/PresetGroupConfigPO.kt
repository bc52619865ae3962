/*
 * Holds a preset group's id (default -1), int card types and a string-to-string map.
 */
package com.oplus.ums.card.configuration.data.po

import androidx.annotation.Keep

@Keep
data class PresetGroupConfigPO(
    val groupId: Int? = -1,
    val cardTypes: List<Int>? = null,
    val bizPkgNames: Map<String, String>? = null
)
