package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 输入源配置（Global Input Sources）
 * @property inputSources List<InputSource>
 * @property priorityQueue List<String>
 */

@Keep
data class GlobalInputSources(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("version") val version: Long,
    @SerializedName("priorityQueue") val priorityQueue: List<String>,
    @SerializedName("inputSources") val inputSources: List<InputSource>
)
