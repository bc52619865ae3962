/*
 * Stand-in for the vendor system-bar library's insets helper, which can't be had: the insets that keep content
 * clear of the system bars (and the cutout where asked), which the display's rounded corners lie within.
 */
package com.oplus.systembarlib

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

object SystemBarUtils {
    fun getRoundedCornerInsets(windowInsets: WindowInsetsCompat, withCutout: Boolean): Insets =
        InsetsUtils.getSystemBarInsets(windowInsets, withCutout)
}
