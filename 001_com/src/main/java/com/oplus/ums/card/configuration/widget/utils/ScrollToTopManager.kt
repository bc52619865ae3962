package com.oplus.ums.card.configuration.widget.utils

/**
 * Callers that show the card store inside the smart engine.
 */
object ScrollToTopManager {
    val WHITE_PACKAGE_NAME: List<String> = listOf("com.oplus.smartengine")
}
