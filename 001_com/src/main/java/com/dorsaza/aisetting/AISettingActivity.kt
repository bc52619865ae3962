/*
 * Hosts the AI settings screen: it inflates the activity layout, colors both system bars with the
 * theme background, sets their light-icon flags from day or night mode, and on first creation puts
 * an AISettingFragment in the fragment container.
 */
package com.dorsaza.aisetting

import android.os.Bundle
import android.view.View
import com.oplus.pantanal.ums.R
import theme.DarkModeUtil
import util.ContextUtil
import settings.ui.AISettingFragment
import settingsui.SystemBarActivity

class AISettingActivity : SystemBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_setting)

        // The navigation bar and the status bar both get the resolved theme color.
        val color = ContextUtil.getAttrColor(this, R.attr.couiColorBackground)
        val decorView = window.decorView
        decorView.systemUiVisibility = 1024
        window.statusBarColor = color
        window.navigationBarColor = color
        // The flags are read back after the first write so that the light-bar bits below are added
        // to that value instead of replacing it.
        var systemUiVisibility = decorView.systemUiVisibility
        window.addFlags(Int.MIN_VALUE)
        // Night mode clears both light-bar flags, while day mode sets only the status bar one and
        // leaves the navigation bar flag as it was.
        if (DarkModeUtil.isNightMode(this)) {
            systemUiVisibility =
                systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR).inv()
        } else {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        decorView.systemUiVisibility = systemUiVisibility

        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment it already holds.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.fragment_container, AISettingFragment(), null)
                commit()
            }
        }
    }
}
