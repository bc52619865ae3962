/*
 * Loads the bundled privilege configuration asset and keeps the newest parsed copy.
 * readLocalConfig returns the raw asset text, or an empty string on IOException. updateConfig
 * parses such text with Gson and replaces cachedConfig only when the version is strictly higher
 * than the last accepted one. Callers read cachedConfig after calling updateConfig. The version
 * starts at 0, so a config with version 0 or below is never accepted.
 */
package com.garsatia.server.content.discover.privilege

import context.AppContextHolder
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.entry.PrivilegeConfig
import java.io.IOException

/**
 * 加载本地特权配置文件
 */
object PrivilegeConfigReader {
    private const val TAG: String = "PrivilegeConfigReader"
    private var cachedVersion: Long = 0
    var cachedConfig: PrivilegeConfig? = null
        private set

    /**
     * Reads the asset into a buffer sized by available() and decodes it with the default charset;
     * an empty result is ignored by updateConfig.
     */
    fun readLocalConfig(): String {
        return try {
            val assetManager = AppContextHolder.context.resources.assets
            val inputStream = assetManager.open("privilege_config.json")
            LogUtils2.d(TAG) {
                "PrivilegeConfigReader loadConfig"
            }
            val length = inputStream.available()
            val buffer = ByteArray(length)
            inputStream.read(buffer)
            inputStream.close()
            String(buffer)
        } catch (e: IOException) {
            LogUtils2.e(TAG, "read local config IOException")
            ""
        }
    }

    /**
     * Any parse or other error is caught and logged, leaving cachedConfig and cachedVersion
     * unchanged.
     */
    @JvmStatic
    fun updateConfig(configInfo: String) {
        try {
            LogUtils2.d(TAG) { "update service config" }
            if (configInfo.isEmpty()) {
                LogUtils2.w(TAG, "updateConfig config is null or empty.")
                return
            }

            val newConfig = JsonUtils2.gson().fromJson<PrivilegeConfig>(configInfo, PrivilegeConfig::class.java)
            val newVersion = newConfig.version
            LogUtils2.i(TAG, "updateConfig config new version is:" + newVersion + ", old version:" + cachedVersion)
            // Equal versions are skipped too: with 3 cached, a new version 3 is dropped and 4 is
            // accepted.
            if (newVersion <= cachedVersion) {
                LogUtils2.w(TAG, "updateConfig, skipped because of downgrade version: " + cachedVersion + " to " + newVersion)
                return
            }

            cachedConfig = newConfig
            cachedVersion = newVersion
            LogUtils2.i(TAG, "updateConfig, update service config succeed: " + newVersion + ", config:" + cachedConfig)
        } catch (t: Throwable) {
            LogUtils2.e(TAG, "update config error : ${t.message}")
        }
    }
}
