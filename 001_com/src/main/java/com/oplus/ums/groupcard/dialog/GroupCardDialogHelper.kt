package com.oplus.ums.groupcard.dialog

import android.view.Gravity

/**
 * Keeps the open group-card dialogs in the middle of the screen after a configuration change.
 */
object GroupCardDialogHelper {
    fun onConfigurationChanged() {
        DialogRegistry.dialogs.forEach { it.window?.setGravity(Gravity.CENTER) }
    }
}
