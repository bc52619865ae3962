/*
 * Parses the bundled host-less card JSON into a HostLessCardConfig and keeps it as shared mutable
 * state. A new parse replaces the held one only when its version is strictly above the held
 * version.
 */
package app.hostless

import android.app.Application
import app.utils.AssetReader
import com.oplus.ums.card.configuration.repository.local.proxy.DeferredConfigLog
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.config.hostlesscards.HostLessCardConfig

object HostLessCardConfigReader {

    /**
     * Starts at 0, so a config whose version is 0 or below is never stored.
     */
    @JvmField
    var version = 0L

    @JvmField
    var config: HostLessCardConfig? = null

    @JvmStatic
    fun loadAssetsConfig(context: Application): HostLessCardConfig? {
        try {
            updateConfig(AssetReader.readAssetText(context, "host_less_card_config.json"))
        } catch (throwable: Throwable) {
            LogUtils2.error("HostLessCardConfigReader",
                "loadAssetsConfig wrong:${throwable.message}")
            return null
        }
        // Returns the held config, which is still the previous one when the asset's version did
        // not exceed it.
        return config
    }

    @JvmStatic
    fun updateConfig(json: String?) {

        LogUtils2.debug("HostLessCardConfigReader", DeferredConfigLog(json, 1))

        if (json?.isEmpty() == true) {
            LogUtils2.info("HostLessCardConfigReader", "updateConfig, host less config json is empty")
            return
        }
        val newConfig = json.fromJsonModel<HostLessCardConfig>()
            ?: return
        val newVersion = newConfig.version

        LogUtils2.debug("HostLessCardConfigReader", DeferredVersionLog(newVersion))

        // The comparison is strict, so an equal version is also skipped and logged as a downgrade
        // (for example, held 5 and new 5).
        if (newVersion > version) {
            version = newVersion
            config = newConfig
        } else {
            LogUtils2.warn("HostLessCardConfigReader", "updateConfig, skipped because of downgrade version: $version to $newVersion")
        }
    }

}
