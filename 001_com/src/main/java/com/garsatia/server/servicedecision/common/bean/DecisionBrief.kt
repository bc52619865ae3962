package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gson model for one decision entry. The JSON key "ServiceBriefList" starts with a capital letter.
 * A null intentId is allowed.
 */
@Keep
data class DecisionBrief(
        @SerializedName("intentId")
        val intentId: Long?,
        @SerializedName("action")
        val action: String,
        @SerializedName("policyName")
        val policyName: String? = null,
        @SerializedName("ServiceBriefList")
        val serviceBriefList: List<ServiceBrief>)
