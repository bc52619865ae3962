/*
 * Stand-in for the vendor system-bar library's activity controller, which can't be had: it draws the
 * host's content behind the system bars, applies the style that the host gives and hands it the
 * window insets, and sets the bars' colour, their light appearance and the content's padding.
 */
package com.oplus.systembarlib

import android.content.res.Configuration
import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class ActivitySystemBarController {

    /** The host's style, under either of the library's names for it (a host gives one). */
    interface StyleGetter {
        fun getSystemBarStyle(): SystemBarStyle = systemBarStyle()

        fun systemBarStyle(): SystemBarStyle = getSystemBarStyle()
    }

    private var getter: StyleGetter? = null

    private var window: Window? = null
    private var content: View? = null
    private var navigationBarShown = false

    fun bind(owner: SystemBarOwner, getter: StyleGetter): Unit = setup(owner, getter)

    fun setup(host: SystemBarHost, getter: StyleGetter) {
        this.getter = getter
        val hostWindow = host.getWindow()
        window = hostWindow
        WindowCompat.setDecorFitsSystemWindows(hostWindow, false)
        val hostContent: View = hostWindow.decorView.findViewById(android.R.id.content) ?: hostWindow.decorView
        content = hostContent
        getter.getSystemBarStyle().applyStyle()
        ViewCompat.setOnApplyWindowInsetsListener(hostContent) { _, insets ->
            val navigationBars = WindowInsetsCompat.Type.navigationBars()
            navigationBarShown = insets.isVisible(navigationBars) && insets.getInsets(navigationBars).bottom > 0
            getter.getSystemBarStyle().applyInsets(insets)
            insets
        }
        ViewCompat.requestApplyInsets(hostContent)
    }

    fun resetStyle() {
        setLightSystemBars(false)
        content?.setPadding(0, 0, 0, 0)
    }

    fun setLightSystemBars(light: Boolean) {
        val window = window ?: return
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = light
        }
    }

    fun setSystemBarColor(color: Int) {
        window?.statusBarColor = color
        window?.navigationBarColor = color
    }

    fun isNavigationBarShown(): Boolean = navigationBarShown

    fun initSystemBar(): Unit = resetStyle()

    fun setLightStatusBar(light: Boolean) {
        val window = window ?: return
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = light
    }

    fun setNavigationBarColor(color: Int) {
        window?.navigationBarColor = color
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int): Unit = setInsetsPadding(left, top, right, bottom)

    /** Styles the bars again for the new configuration and asks for the insets again. */
    fun onConfigurationChanged(newConfig: Configuration) {
        getter?.getSystemBarStyle()?.applyStyle()
        content?.let { ViewCompat.requestApplyInsets(it) }
    }

    fun setInsetsPadding(left: Int, top: Int, right: Int, bottom: Int) {
        content?.setPadding(left, top, right, bottom)
    }
}
