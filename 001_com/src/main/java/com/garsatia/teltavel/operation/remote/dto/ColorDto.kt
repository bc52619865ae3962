/*
 * Pairs a light and a dark color string read from lightColor and darkColor; either may be null.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ColorDto(
    @SerializedName("lightColor")
    val lightColor: String? = null,
    @SerializedName("darkColor")
    val darkColor: String? = null
)
