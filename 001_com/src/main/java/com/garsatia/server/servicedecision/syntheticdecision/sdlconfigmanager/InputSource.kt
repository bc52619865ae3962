package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 输入源
 * @property type String
 * @property description String
 * @property globalConfig String
 */
@Keep
data class InputSource(
    @SerializedName("type") val type: String,
    @SerializedName("description") val description: String,
    @SerializedName("globalConfig") val globalConfig: String
)
