package com.garsatia.server.servicedecision.decisionmanager.config.feedback

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * The negative-feedback config: for each intent feedback type, the feedback menu that a result of
 * that type hands to its host.
 */
@Keep
data class FeedbackConfigData(
    @SerializedName("version") val version: Long = 0L,
    @SerializedName("configs") val configs: List<IntentFeedbackConfig> = emptyList(),
)

@Keep
data class IntentFeedbackConfig(
    @SerializedName("intentFeedbackType") val intentFeedbackType: Int,
    @SerializedName("feedbackConfig") val feedbackConfig: JsonElement? = null,
)
