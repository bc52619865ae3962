/*
 * Describes one element of a decision script: its id, order, decision count and set of decision
 * points. In Kotlin, sequence defaults to 0 and decisionNum to 1. equals checks all four fields,
 * while hashCode uses only id and the point set.
 */
package com.garsatia.server.servicedecision.syntheticdecision.sdlconfigmanager

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.garsatia.server.servicedecision.syntheticdecision.dpconfigmanager.DecisionPoint

import java.io.Serializable

/**
 * 循环
 * @property id Int
 * @property sequence Int
 * @property decisionNum Int
 * @property decisionPointSet Set<DecisionPoint>
 */
@Keep
data class SDLElement(
    @SerializedName("id") var id: Int,
    @SerializedName("sequence") var sequence: Int = 0,
    @SerializedName("decisionNum") var decisionNum: Int = 1,
    @SerializedName("decisionPointSet") var decisionPointSet: Set<DecisionPoint>
) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // javaClass equality excludes subclasses; a null other yields false.
        if (javaClass != other?.javaClass) return false

        other as SDLElement

        if (id != other.id) return false
        if (sequence != other.sequence) return false
        if (decisionNum != other.decisionNum) return false
        // This relies on DecisionPoint's own equals.
        if (decisionPointSet != other.decisionPointSet) return false

        return true
    }

    // Hash depends only on id and decisionPointSet
    override fun hashCode(): Int {
        // Because id and decisionPointSet are var, do not reassign them while the element sits in
        // a hash-based set, or lookups will miss it.
        return id.hashCode() + decisionPointSet.hashCode()
    }
}
