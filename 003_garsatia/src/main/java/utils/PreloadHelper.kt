package utils

import android.content.Context
import com.oplus.groupcard.plugin.utils.GCPLog
import registry.PreloadServicesCache

/**
 * Reads in the services whose cards the group card preloads: the list saved from the last ROM
 * config, or the bundled list while none was saved.
 */
object PreloadHelper {
    @Volatile
    private var loaded = false

    fun preload(context: Context) {
        if (loaded) return
        runCatching {
            PreloadServicesCache.initialize()
            if (!PreloadServicesCache.hasServices()) {
                PreloadServicesCache.parseConfig(context, "")
            }
            loaded = true
        }.onFailure { GCPLog.error("PreloadHelper", "preload error: $it") }
    }
}
