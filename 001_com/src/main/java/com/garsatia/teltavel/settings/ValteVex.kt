package com.garsatia.teltavel.settings

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.garsatia.teltavel.settings.data.ValteVexType

/**
 * One switch's state; the data class copy() lets callers change isEnabled and keep switch and
 * extra.
 */
@Keep
data class ValteVex(
    val switch: ValteVexType,

    val isEnabled: Boolean,

    val extra: JsonObject? = null // extra information for this switch, optional
)
