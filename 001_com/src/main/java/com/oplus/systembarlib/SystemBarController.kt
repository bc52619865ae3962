/*
 * Holds a window and a default helper whose call makes that window's status bar transparent and
 * turns off enforced contrast; the inner helper reads the controller's current window.
 */
package com.oplus.systembarlib

import android.graphics.Color
import android.util.Log
import android.view.Window

/**
 * statusbar helper
 */

class SystemBarController : SystemBarComponent {

    @JvmField
    var window: Window? = null

    @JvmField
    val defaultHelper = DefaultBarHelper()

    open inner class BaseBarHelper : SystemBarComponent

    open inner class TransparentBarHelper: BaseBarHelper(){
        fun setStatusBarColor(){
            Log.d("SystemBarController", "setStatusBarColor, window=$window")
            // With a null window the call is only logged; nothing else changes.
            window?.apply {
                statusBarColor = Color.TRANSPARENT
                isStatusBarContrastEnforced = false
            }
        }
    }

    inner class DefaultBarHelper: TransparentBarHelper()

}
