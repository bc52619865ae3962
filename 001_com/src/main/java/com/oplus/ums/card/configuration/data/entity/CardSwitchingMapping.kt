/*
 * Pairs one source card code with an ordered priority list of target strategies, and renders the
 * pair as text.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardSwitchingMapping(
    val sourceCardCode: String = "",
    val strategyPriorityList: List<TargetStrategy>? = null
) {
    fun toMappingString(): String {
        // Each strategy prints as strategyId:targetCardCode, and a null list prints as
        // target=null.
        return "(source=$sourceCardCode, target=${strategyPriorityList?.map { "${it.strategyId}:${it.targetCardCode}" }})"
    }
}
