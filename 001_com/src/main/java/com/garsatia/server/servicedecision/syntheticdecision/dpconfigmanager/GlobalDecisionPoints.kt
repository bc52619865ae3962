package com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/** The global decision points config (dp/global_decision_points.json, or the newer RUS config). */
@Keep
data class GlobalDecisionPoints(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("version") val version: Long,
    @SerializedName("decisionPointSet") val decisionPointSet: List<DecisionPoint>
)
