/*
 * Holds one Gson-parsed habit record: current events as string pairs and candidates with float
 * scores, each defaulting to an empty map.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.module

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class EventAssociationEntity(
    @SerializedName("mCurEvents")
    val mCurEvents: Map<String, String> = LinkedHashMap(),
    @SerializedName("mCandidates")
    val mCandidates: Map<String, Float> = LinkedHashMap(),
)
