package androidx.window.embedding

import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.lifemanager.cloudconfig.BuildInfoHolder
import app.dispatch.NamedThreadFactory2 as NamedThreadFactory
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
            // Any failure of the 5G check is logged and treated as unsupported.
            runCatching {
                FeatureOption.isSupport5G
            }.onFailure { e ->
                LogUtils2.debug("AppFeatureUtils", "load5GFeature failed: " + e.message)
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
        // Scanner query
        8 -> {
            "queryLocalPackages in"
        }
        // APK server provider
        9 -> {
            "cloud setting not support"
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
