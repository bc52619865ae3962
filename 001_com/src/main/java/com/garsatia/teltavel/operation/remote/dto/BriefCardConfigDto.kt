/*
 * Groups a card's size code with subtitle, content, background and button settings, each decoded
 * by Gson and null when absent.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BriefCardConfigDto(
    @SerializedName("size")
    val size: Int? = null,
    @SerializedName("subtitle")
    val subtitle: TextConfigDto? = null,
    @SerializedName("content")
    val content: TextConfigDto? = null,
    @SerializedName("bg")
    val bg: BgConfigDto? = null,
    @SerializedName("btn")
    val btn: BtnConfigDto? = null
) {
    /**
     * Codes the size field may carry; nothing here rejects other values.
     */
    companion object {
        const val SIZE_1X2 = 1
        const val SIZE_2X2 = 2
        const val SIZE_2X4 = 3
    }
}
