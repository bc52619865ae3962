/*
 * Carries a background setting decoded by Gson, with light and dark variants of color, media URL
 * and size; absent JSON keys leave fields null.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BgConfigDto(
    val type: Int? = null,
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("darkColor")
    val darkColor: String? = null,
    @SerializedName("url")
    val bgUrl: String? = null,
    @SerializedName("size")
    val fileSize: Int? = null,
    @SerializedName("darkUrl")
    val darkBgUrl: String? = null,
    @SerializedName("darkSize")
    val darkFileSize: Int? = null
) {
    /**
     * Values for type; the class itself never checks that type holds one of them.
     */
    companion object {
        const val BG_COLOR_TYPE = 1
        const val BG_PICTURE_TYPE = 2
        const val BG_VIDEO_TYPE = 3
        const val BG_LOTTIE_TYPE = 4
        const val BG_COZ_TYPE = 5
    }
}
