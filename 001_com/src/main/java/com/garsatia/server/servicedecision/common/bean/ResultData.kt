/*
 * Gson wrapper that holds the DecisionBrief entries read from the decisionBriefList key.
 */
package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultData(
        @SerializedName("decisionBriefList")
        val decisionBriefList: List<DecisionBrief>)
