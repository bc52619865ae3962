/*
 * Parsed shelf card config: a version string plus its entries.
 */
package com.garsatia.server.card.support.shelf.config

import androidx.annotation.Keep

@Keep
data class ShelfCardConfig(val version: String, val configs: List<ShelfCardConfigInfo>)
