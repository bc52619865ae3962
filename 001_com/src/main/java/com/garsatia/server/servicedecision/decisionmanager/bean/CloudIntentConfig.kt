/*
 * Holds a versioned cloud intent list, read from JSON keys version and cloud_intent_list.
 */
package com.garsatia.server.servicedecision.decisionmanager.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class, which reflective JSON mapping
 * needs.
 */
@Keep
data class CloudIntentConfig(
    @SerializedName("version")
    val version: Long,
    @SerializedName("cloud_intent_list")
    val cloudIntentList: List<CloudIntent>
)
