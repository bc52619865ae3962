/*
 * Holds a button's light and dark URLs, read by Gson from the JSON keys url and darkUrl.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BtnConfigDto(
    @SerializedName("url")
    val btnUrl: String? = null,
    @SerializedName("darkUrl")
    val btnDarkUrl: String? = null
)
