/*
 * Pairs a card type with the numeric cause that made it invalid.
 */
package com.garsatia.server.content.discover.discover

import androidx.annotation.Keep

@Keep
data class FilteredCard(
    val type: Int,
    val invalidCause: Int
) {
    override fun toString(): String = "type:$type invalidCause:$invalidCause"
}
