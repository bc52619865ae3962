package androidx.window.embedding

import cloudsettings.CloudSettings
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.SystemFeatureUtil
import com.garsatia.server.common.utils.NumberParser
import com.garsatia.server.content.servicecore.provider.APKServerProvider
import com.garsatia.server.lifemanager.cloudconfig.BuildInfoHolder
import executor.NamedThreadFactory
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Lambda implementation for startup and lifecycle initialization tasks.
 */
class StartupTaskSupplier(val kind: Int) : () -> Any? {

    /**
     * Kinds 2 and 4 each return a new flag per call, so holders of different calls never share
     * state.
     */
    override fun invoke(): Any? = when (kind) {
        // Activity embedding component provider
        0 -> SafeActivityEmbeddingComponentProvider.t()
        // Migration log: 2 → 3
        1 -> {
            "migrate: from 2 to 3"
        }
        // New flag (AtomicBoolean(false))
        2 -> {
            AtomicBoolean(false)
        }
        // 5G feature detection, false when the check fails
        3 -> {
            val context = Injector.instance.getContext()
            // Any failure of the 5G check is logged and treated as unsupported.
            runCatching {
                SystemFeatureUtil.is5GSupported(context)
            }.onFailure { e ->
                TaggedLogger.logDebug("load5GFeature failed: ", e.message, "AppFeatureUtils")
            }.getOrDefault(false)
        }
        // New flag (AtomicBoolean(false))
        4 -> {
            AtomicBoolean(false)
        }
        // Empty list
        5 -> {
            ArrayList<Any>()
        }
        // Not a seedling log message
        6 -> {
            "is not SEEDLING"
        }
        // Subdomain cache time in milliseconds (configured hours, 22 by default)
        7 -> {
            // The setting is in hours: an unparsable or absent value gives 22 h = 79,200,000 ms,
            // and 1 h = 3,600,000 ms.
            NumberParser.parseOrDefault(22, CloudSettings.getValue("subdomain_cache_time")) * 3600000L
        }
        // Scanner query
        8 -> {
            "queryLocalPackages in"
        }
        // APK server provider
        9 -> {
            APKServerProvider.queryNotSupportMessage()
        }
        // Single thread executor
        10 -> {
            // Each call creates a new executor, which keeps its thread until it is shut down.
            Executors.newSingleThreadExecutor(NamedThreadFactory("CleanupSingleExecutor"))
        }
        // Build info holder
        11 -> {
            BuildInfoHolder()
        }
        // Score check log message
        12 -> {
            "score is not all zero, success"
        }
        // Fallback: parseDefault
        else -> {
            "parseDefault"
        }
    }
}
