/*
 * Stand-in for the vendor system-bar library's style, which can't be had: what an activity sets on
 * its system bars and how it pads its content for their insets.
 */
package com.oplus.systembarlib

import androidx.core.view.WindowInsetsCompat

interface SystemBarStyle {
    fun applyStyle()

    fun applyInsets(windowInsets: WindowInsetsCompat)
}
