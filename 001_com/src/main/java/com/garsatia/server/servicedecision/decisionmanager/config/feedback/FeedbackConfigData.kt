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
    @SerializedName("groups") val groups: List<FeedbackGroupConfig> = emptyList(),
)

@Keep
data class IntentFeedbackConfig(
    @SerializedName("intentFeedbackType") val intentFeedbackType: Int,
    @SerializedName("feedbackConfig") val feedbackConfig: JsonElement? = null,
)

/** How long the negative feedback of one intent feedback type is kept, by menu item and option (in days). */
@Keep
data class FeedbackGroupConfig(
    @SerializedName("intentFeedbackType") val intentFeedbackType: Int,
    @SerializedName("items") val items: List<FeedbackItemConfig> = emptyList(),
)

@Keep
data class FeedbackItemConfig(
    @SerializedName("code") val code: String,
    @SerializedName("expireDays") val expireDays: Int = -1,
    @SerializedName("options") val options: List<FeedbackOptionConfig> = emptyList(),
)

@Keep
data class FeedbackOptionConfig(
    @SerializedName("code") val code: String,
    @SerializedName("expireDays") val expireDays: Int = -1,
)
