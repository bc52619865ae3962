package com.oplus.ums.card.configuration.repository

/**
 * Display mode a card resource is made for; its token is the part of the asset file name that
 * marks the mode.
 */
enum class UiMode {
    NORMAL,
    NIGHT,
    ALL;

    fun token(): String = name.lowercase()
}
