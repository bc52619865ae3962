/*
 * Carries one service's id and score briefs, with optional extension info, business data and
 * decision policy id, for Gson mapping.
 */
package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keeps the class from shrinker removal so Gson can still map it.
 */
@Keep
data class ServiceBrief(
    @SerializedName("serviceId")
    val serviceId: String,
    @SerializedName("scoreBriefList")
    val scoreBriefList: List<ScoreBrief>,
    @SerializedName("extInfo")
    val extInfo: String? = null,
    @SerializedName("bizData")
    val bizData: String? = null,
    @SerializedName("decisionPolicyId")
    val decisionPolicyId: String? = null
)
