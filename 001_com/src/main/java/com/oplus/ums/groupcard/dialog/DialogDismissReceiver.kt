/*
 * Closes every dialog in DialogRegistry when the screen turns off, or when system dialogs are
 * closed for recent apps or the home key.
 */
package com.oplus.ums.groupcard.dialog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.ums.common.logger.LogUtils2

class DialogDismissReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_SCREEN_OFF) {
            DialogRegistry.dismissAll()
        } else if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            val reasonKey = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
            LogUtils2.i(TAG, "HomeKey Receiver Reason = $reasonKey")
            // A missing or empty reason, or any reason other than the two below, leaves the
            // dialogs open.
            if (reasonKey.isNullOrEmpty()) {
                return
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS == reasonKey
                || SYSTEM_DIALOG_REASON_HOME_KEY == reasonKey
            ) {
                DialogRegistry.dismissAll()
            }
        }
    }

    companion object {
        private const val TAG = "DialogDismissReceiver"
        /**
         * Extra key and reason values carried by ACTION_CLOSE_SYSTEM_DIALOGS.
         */
        const val SYSTEM_DIALOG_REASON_KEY = "reason"
        const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
        const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
    }
}
