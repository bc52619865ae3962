/*
 * Summary block colors read by Gson: text, span, focused span and background, each a ColorDto left
 * null when its key is missing.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SummaryConfigDto(
    @SerializedName("txtColor")
    val txtColor: ColorDto? = null,
    @SerializedName("spanColor")
    val spanColor: ColorDto? = null,
    @SerializedName("focusSpanColor")
    val focusSpanColor: ColorDto? = null,
    @SerializedName("bgColor")
    val bgColor: ColorDto? = null
)
