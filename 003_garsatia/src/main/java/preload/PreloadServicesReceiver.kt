package preload

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.groupcard.plugin.utils.GCPLog
import registry.PreloadServicesCache

/**
 * On debug builds, takes service ids to preload from the "oplus.intent.action.PRELOAD_SERVICE_ADD"
 * broadcast (extra "serviceIds", comma separated).
 */
class PreloadServicesReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val ids = intent.getStringExtra("serviceIds")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        GCPLog.info("PreloadServicesReceiver", "onReceive ids=$ids")
        PreloadServicesCache.addIdbServices(ids ?: emptyList())
    }
}
