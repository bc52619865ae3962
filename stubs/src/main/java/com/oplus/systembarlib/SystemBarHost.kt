/*
 * Stand-in for the vendor system-bar library's host, which can't be had: the window whose bars the
 * controller styles (an activity's own).
 */
package com.oplus.systembarlib

import android.view.Window

interface SystemBarHost {
    fun getWindow(): Window
}
