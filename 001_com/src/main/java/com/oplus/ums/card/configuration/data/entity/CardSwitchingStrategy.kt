/*
 * Links a strategy id to integer source and target card codes, with -1 and empty defaults.
 */
package com.oplus.ums.card.configuration.data.entity

import androidx.annotation.Keep

@Keep
data class CardSwitchingStrategy(
    val strategyId: String = "",
    val sourceCardCode: Int = -1,
    val targetCardCode: Int = -1,
    val supportEntries: Int = -1
)
