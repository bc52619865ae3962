/*
 * One shelf card config entry; defaults are used when parsing fails.
 */
package com.garsatia.server.card.support.shelf.config

import androidx.annotation.Keep

@Keep
data class ShelfCardConfigInfo(
    val serviceId: String = "",
    val packageName: String = "",
    val operation: Int = 3,
    val score: Float = 0.0F,
)
