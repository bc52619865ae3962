package app.groupcard.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.groupcard.permission.GroupCardPermissionManager
import com.oplus.groupcard.plugin.utils.GCPLog

/**
 * Once the user unlocks, the providers behind the permission states can be read: the states still
 * pending are read again and their watchers told.
 */
class ScreenBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_USER_UNLOCKED) return
        GCPLog.info("ScreenBroadcastReceiver", "onReceive user unlocked")
        ThreadDispatcher.postIo { GroupCardPermissionManager.getInstance().release(context) }
    }
}
