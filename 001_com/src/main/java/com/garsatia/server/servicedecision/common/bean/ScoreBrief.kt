/*
 * Gson model of one score for a decision dimension. It nests child ScoreBrief entries as hidden
 * details to form a tree.
 */
package com.garsatia.server.servicedecision.common.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * weight and hiddenDetails default to null. A null hiddenDetails ends that branch.
 */
@Keep
data class ScoreBrief(
        @SerializedName("score")
        val score: Float,
        @SerializedName("decisionDimension")
        val decisionDimension: String,
        @SerializedName("weight")
        val weight: Float? = null,
        @SerializedName("hiddenDetails")
        val hiddenDetails: List<ScoreBrief>? = null
)
