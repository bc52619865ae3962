package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A configured text with its light and dark colour; each part may be null on its own.
 */
@Keep
data class TextConfigDto(
    @SerializedName("text")
    val text: String? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("darkColor")
    val darkColor: String? = null
)
