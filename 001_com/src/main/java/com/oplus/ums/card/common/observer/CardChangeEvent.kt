package com.oplus.ums.card.common.observer

/**
 * A change of a package's hidden (access control) state.
 */
data class CardChangeEvent(
    val packageName: String,
    val isHideIcon: Boolean
)
