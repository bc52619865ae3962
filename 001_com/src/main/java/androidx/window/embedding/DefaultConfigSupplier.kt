package androidx.window.embedding

import com.oplus.ums.card.common.CommonUtils
import com.oplus.ums.card.common.variable.FeatureOption
import com.garsatia.server.repository.db.ServiceGovernDatabase
import presetintents.PresetIntentsConfigUpdater
import storage.ApkInfoManager
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

/**
 * Lambda implementation for config-related lazy initialization and default suppliers.
 */
class DefaultConfigSupplier(val kind: Int) : () -> Any? {

    /**
     * Kind 4 has no branch and reaches the preset intents message.
     */
    override fun invoke(): Any? = when (kind) {
        // Activity embedding component provider
        // Default time zone, falling back to the fixed offset when the zone id is unknown
        1 -> {
            // The flag chooses India or China standard time as the default zone.
            val defaultTimeZone = if (FeatureOption.isFeatureFlagC) {
                var timezone = TimeZone.getTimeZone("Asia/Calcutta")
                // TimeZone.getTimeZone returns GMT for an unknown id, so an id mismatch means the
                // region id is unavailable and the fixed offset is used.
                if ("Asia/Calcutta" != timezone.id) {
                    timezone = TimeZone.getTimeZone("GMT+05:30")
                }
                timezone
            } else {
                var timezone = TimeZone.getTimeZone("Asia/Shanghai")
                if ("Asia/Shanghai" != timezone.id) {
                    timezone = TimeZone.getTimeZone("GMT+08:00")
                }
                timezone
            }
            defaultTimeZone
        }
        // Global drag support
        2 -> {
            // Reads a launcher package flag and defaults to false.
            CommonUtils.getPackageBoolean(
                "com.android.launcher",
                "com.android.launcher.support.card_global_drag", false
            )
        }
        // Empty concurrent map
        3 -> {
            ConcurrentHashMap<Any, Any>()
        }
        // Find seedling query
        5 -> {
            "findSeedling,start find seedling query is empty"
        }
        // Load APK info
        6 -> {
            ApkInfoManager.getInstance()
        }
        // Service govern database instance
        7 -> {
            ServiceGovernDatabase.getInstance().getDiscoveryIntentDao()
        }
        // M4 bottom card update log message
        8 -> {
            "update isSupportM4BottomCard..."
        }
        // Fallback: preset intents log message
        else -> {
            // The config is read twice, so version and intent list can come from different configs
            // if it changes in between; both print as null when there is no config.
            val version = PresetIntentsConfigUpdater.config?.version
            val presetIntents = PresetIntentsConfigUpdater.config?.intentList
            "[getPresetIntentList] the version is $version, presetIntents: $presetIntents"
        }
    }
}
