/*
 * Stand-in for the vendor system-bar library's style, which can't be had: what an activity sets on
 * its system bars and how it pads its content for their insets.
 */
package com.oplus.systembarlib

import androidx.core.view.WindowInsetsCompat

interface SystemBarStyle {
    /** Each step under either of the library's names for it (a style gives one). */
    fun applyStyle(): Unit = setupSystemBar()

    fun setupSystemBar(): Unit = applyStyle()

    fun applyInsets(windowInsets: WindowInsetsCompat): Unit = onApplyWindowInsets(windowInsets)

    fun onApplyWindowInsets(windowInsets: WindowInsetsCompat): Unit = applyInsets(windowInsets)
}
