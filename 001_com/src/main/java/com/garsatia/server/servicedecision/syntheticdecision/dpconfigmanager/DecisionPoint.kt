package com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 决策点：SDL 循环元素与决策点配置按 name 引用它
 * @property name String
 * @property spi String
 * @property decisionDimensionSet List<DecisionDimension>
 */
@Keep
data class DecisionPoint(
    @SerializedName("name") var name: String,
    @SerializedName("spi") var spi: String,
    @SerializedName("decisionDimensionSet") var decisionDimensionSet: List<DecisionDimension>
) : Serializable
