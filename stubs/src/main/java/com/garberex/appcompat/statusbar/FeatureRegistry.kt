// Stand-in for the vendor UI library's status-bar click helper (the vendor OS tells a resumed screen that
// its status bar was tapped), which can't be had: it keeps the screen's listener while the screen is
// resumed; no status-bar tap reaches an app here, so the listener is not called.
package com.garberex.appcompat.statusbar

import android.app.Activity

class FeatureRegistry(private val activity: Activity) {

    interface Provider {
        fun onStatusBarClicked()
    }

    var listener: Provider? = null

    var isResumed = false
        private set

    fun onResume() {
        isResumed = !activity.isFinishing
    }

    fun onPause() {
        isResumed = false
    }
}
