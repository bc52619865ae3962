/*
 * Top-level operation config parsed by Gson, joining a card list, page config, domain and version;
 * absent JSON keys leave the matching field null.
 */
package com.garsatia.teltavel.operation.remote.dto

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OperationConfigDto(
    @SerializedName("cardList")
    val cardList: List<BriefCardConfigDto>? = null,
    @SerializedName("page")
    val page: PageConfigDto? = null,
    @SerializedName("domain")
    val domain: String? = null,
    @SerializedName("version")
    val version: Int? = null
) {
    companion object {
        const val VERSION_1 = 1
    }
}
