/*
 * Holds a status code and a config list, which may be null as distinct from empty.
 */
package com.oplus.ums.card.configuration

data class CardConfigResult(
    val status: Int,
    val data: List<CardConfig>?
)
