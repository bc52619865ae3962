/*
 * Page-level config parsed by Gson: greeting and subtitle text, a list of IP animations, a summary
 * block, mask and lite mask colors, and top and main backgrounds.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PageConfigDto(
    @SerializedName("greet")
    val greet: TextConfigDto? = null,
    @SerializedName("subtitle")
    val subtitle: TextConfigDto? = null,
    @SerializedName("ipList")
    val ipList: List<IpConfigDto>? = null,
    @SerializedName("summary")
    val summary: SummaryConfigDto? = null,
    @SerializedName("mask")
    val mask: ColorDto? = null,
    @SerializedName("liteMask")
    val liteMask: ColorDto? = null,
    @SerializedName("topBg")
    val topBg: BgConfigDto? = null,
    @SerializedName("bg")
    val bg: BgConfigDto? = null
)
