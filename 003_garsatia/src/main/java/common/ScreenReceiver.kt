package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Closes the group card's dialogs when the screen goes off or the system closes its dialogs. */
class ScreenReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_SCREEN_OFF, Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> ShowingDialogs.dismissAll()
        }
    }
}
