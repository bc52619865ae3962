/*
 * Holds one IP animation entry read by Gson from JSON. The keys url and size map to animationUrl
 * and fileSize, and darkUrl and darkSize fill the dark variant.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IpConfigDto(
    @SerializedName("type")
    val type: Int? = null,
    @SerializedName("url")
    val animationUrl: String? = null,
    @SerializedName("size")
    val fileSize: Int? = null,
    @SerializedName("darkUrl")
    val darkAnimationUrl: String? = null,
    @SerializedName("darkSize")
    val darkFileSize: Int? = null
) {
    companion object {
        const val ENTER_IP_TYPE = 1 // 入口IP；

        const val CLICK_IP_TYPE = 2 // 点击动效IP；
    }
}
