/*
 * Pairs a card type with the cause it was filtered out.
 */
package com.oplus.ums.card.configuration.data.vo

import androidx.annotation.Keep

@Keep
data class FilteredCard(
    val type: Int,
    val invalidCause: Int
) {
    override fun toString(): String {
        return "FilteredCard(type=$type, invalidCause=$invalidCause)"
    }
}
