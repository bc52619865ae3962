/*
 * Gathers default settings decoded by Gson: domain, an ipList of IpConfigDto entries, topBg and bg
 * backgrounds, a summary and a liteMask color pair; any absent key leaves its field null.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DefaultConfigDto(
    @SerializedName("domain")
    val domain: String? = null,
    @SerializedName("ipList")
    val ipList: List<IpConfigDto>? = null,
    @SerializedName("topBg")
    val topBg: BgConfigDto? = null,
    @SerializedName("summary")
    val summary: SummaryConfigDto? = null,
    @SerializedName("bg")
    val bg: BgConfigDto? = null,
    @SerializedName("liteMask")
    val liteMask: ColorDto? = null
)
