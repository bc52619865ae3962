/*
 * Keeps the newest config parsed from JSON text, seeded from a bundled asset, and ignores any
 * version that is not greater than the highest seen so far.
 */
package valvinex

import android.app.Application
import app.utils.AssetReader
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.servicedecision.userbehavior.utils.fromJsonModel
import com.garsatia.server.servicedecision.decisionmanager.config.longappointment.ValviNexConfig

/**
 * 常驻服务地址打开配置
 */
object ValviNexConfigReader {

    private const val CONFIG_FILE = "persistent_container_config.json"

    /**
     * 常驻服务地址打开配置缓存
     */
    var config: ValviNexConfig? = null

    /**
     * 常驻服务地址打开配置最大版本号
     */
    var maxVersion: Long = 0
        private set

    @JvmStatic
    fun loadAssetsConfig(context: Application): ValviNexConfig? {
        // Any read or parse failure is logged and yields null; otherwise the cached config is
        // returned, which can be an older one if the asset's version was not newer.
        return runCatching {
            val configText = AssetReader.readAssetText(context, CONFIG_FILE)
            updateConfig(configText)
            config
        }.getOrElse { throwable ->
            LogUtils2.error(TAG, "loadAssetsConfig wrong:${throwable.message}")
            null
        }
    }

    @JvmStatic
    fun updateConfig(configText: String?) {
        LogUtils2.lazy(TAG) { "updateConfig, configText = $configText" }

        // Only an empty string stops here; null text is passed on to the parser below.
        if (configText != null && configText.isEmpty()) {
            LogUtils2.info(TAG, "updateConfig, host less config json is empty")
            return
        }

        // A parse that yields null leaves the cache and maxVersion unchanged.
        val newConfig = configText.fromJsonModel<ValviNexConfig>() ?: return
        val newVersion = newConfig.version
        LogUtils2.lazy(TAG) { "updateConfig, newVersion = $newVersion" }

        // The comparison is strict, so with maxVersion at 0 a version-0 config is skipped, and a
        // second version 5 after 5 never replaces the cache.
        if (newVersion > maxVersion) {
            maxVersion = newVersion
            config = newConfig
            return
        }

        LogUtils2.warn(TAG, "updateConfig, skipped because of downgrade version: $.version to $newVersion")
    }

    private const val TAG = "ValviNexConfigReader"
}
