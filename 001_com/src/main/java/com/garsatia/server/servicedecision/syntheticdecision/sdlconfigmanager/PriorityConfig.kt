package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 优先级配置类
 * @property type String
 * @property set List<String>?
 * @property configName String?
 */
@Keep
data class PriorityConfig(
    @SerializedName("type") var type: String,
    @SerializedName("set") var set: List<String>? = null,
    @SerializedName("configName") var configName: String? = null
)
