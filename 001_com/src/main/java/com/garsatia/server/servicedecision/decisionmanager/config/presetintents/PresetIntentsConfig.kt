/*
 * Maps a Gson config with a numeric version and a list of GarsatiaIntent from the JSON fields
 * version and intent_list.
 */
package com.garsatia.server.servicedecision.decisionmanager.config.presetintents

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent

@Keep
data class PresetIntentsConfig(
    @SerializedName("version")
    val version: Long,
    @SerializedName("intent_list")
    val intentList: List<GarsatiaIntent>
)
