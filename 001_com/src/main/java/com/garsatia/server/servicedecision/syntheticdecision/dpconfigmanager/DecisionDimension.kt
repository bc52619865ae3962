package com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 决策维度
 * @property name String
 * @property weight what a score of this dimension counts for in the synthetic decision
 */
@Keep
data class DecisionDimension(
    @SerializedName("name") var name: String,
    @SerializedName("weight") var weight: Float = 0f
) : Serializable
