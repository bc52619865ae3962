/*
 * Stand-in for the vendor system-bar library's insets helper, which can't be had: the insets of the
 * system bars, with the display cutout's where asked.
 */
package com.oplus.systembarlib

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

object InsetsUtils {
    fun getSystemBarInsets(windowInsets: WindowInsetsCompat, withCutout: Boolean): Insets {
        var types = WindowInsetsCompat.Type.systemBars()
        if (withCutout) types = types or WindowInsetsCompat.Type.displayCutout()
        return windowInsets.getInsets(types)
    }
}
