/*
 * Keeps the current subdomain config and its version in memory, taking the highest valid version
 * from three sources: the bundled asset, the stored preference copy, and files delivered through
 * the FileUpdater callbacks. On first use of the object, a background coroutine compares the asset
 * with the stored copy. Later, onFileUpdated reads each delivered file and passes it to
 * applyConfigJson. Both paths hold the write lock of the shared read-write lock, and a config is
 * accepted only if its version is at least MIN_VALID_VERSION and above the current one, and its
 * data is non-empty. Each accepted config is written back under the preference key.
 */
package com.garsatia.server.content.discover

import context.AppContextHolder
import app.prefs.SharedPrefs
import app.update.FileUpdater
import com.oplus.ums.card.common.variable.CardVariableInitializer
import com.oplus.ums.card.common.variable.SystemValueSupplier
import com.oplus.ums.card.configuration.data.BackgroundTask
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.subdomain.XiaobuSubdomainConfig
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object XiaobuSubdomainConfigUpdater : FileUpdater {

    /**
     * Lower versions are rejected on every path, so 9999 is always ignored, while 10000 is
     * accepted if it is newer than the current version.
     */
    private const val MIN_VALID_VERSION: Long = 10000

    /**
     * Stays null until the startup coroutine or an update accepts a config; volatile so other
     * threads see the latest assignment.
     */
    @Volatile
    var config: XiaobuSubdomainConfig? = null
        private set

    @Volatile
    var version: Long = 0
        private set

    val lock = ReentrantReadWriteLock()

    /**
     * Returns the bundled asset text, or an empty string if opening or reading fails; the startup
     * check treats an empty string as no asset.
     */
    @JvmStatic
    fun readLocalConfig(): String {
        var jsonString = ""
        return try {
            val inputStream = AppContextHolder.instance.getAppContext().resources.assets.open("xiaobu_subdomain_config.json")
            LogUtils2.debug("XiaobuSubdomainConfigUpdater") { "is not SEEDLING" }
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            jsonString = String(buffer)
            jsonString
        } catch (e: IOException) {
            LogUtils2.error("XiaobuSubdomainConfigUpdater", "read local config IOException")
            jsonString
        }
    }

    /**
     * Called here only from onFileUpdated under the write lock; malformed JSON throws
     * JSONException, which that caller catches and logs.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun applyConfigJson(json: String?) {
        if (json.isNullOrBlank() || !json.contains("version") || !json.contains("data")) {
            return
        }
        val configJson = JSONObject(json)
        val newVersion = configJson.optLong("version")
        if (newVersion == 0L || newVersion < MIN_VALID_VERSION) {
            return
        }
        LogUtils2.debug("XiaobuSubdomainConfigUpdater", VersionLogSupplier(newVersion))
        // Equal versions are ignored as well: with 10005 loaded, a file carrying 10005 or 10003
        // changes nothing.
        if (newVersion <= version) {
            return
        }
        val dataArray = JSONArray(configJson.optString("data"))
        if (dataArray.length() == 0) {
            return
        }
        version = newVersion
        config = JsonUtils2.gson().fromJson(json, XiaobuSubdomainConfig::class.java)
        LogUtils2.debug("XiaobuSubdomainConfigUpdater", SystemValueSupplier(4))
        // Stores the raw incoming text, whereas the startup path stores a Gson re-serialization of
        // the chosen config.
        SharedPrefs.putString("xiaobu_subdomain_config", json)
    }

    override fun getFileName(): String = "xiaobu_subdomain_config"

    override fun onFileUpdated(file: File) {
        LogUtils2.debug("XiaobuSubdomainConfigUpdater") { FileUpdateMessage(file, 0).invoke() }
        lock.writeLock().withLock {
            runCatching {
                val json = FileReadUtils.readFile(file)
                applyConfigJson(json)
            }.onFailure { e ->
                LogUtils2.error("XiaobuSubdomainConfigUpdater", "checkCloudUpdate failure out. error info : " + e + ".message")
            }
        }
        LogUtils2.debug("XiaobuSubdomainConfigUpdater", CardVariableInitializer(4))
    }

    override fun onUpdateError(error: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(error)
    }

    // Picks the newer valid config from the bundled asset and the stored copy, then stores it.
    init {
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.debug("XiaobuSubdomainConfigUpdater") { "checkLocalConfig in..." }
            lock.writeLock().withLock {
                runCatching {
                    val localJson = readLocalConfig()
                    val cachedJson = SharedPrefs.getString("xiaobu_subdomain_config")
                    // Returning from launch inside withLock still releases the write lock, because
                    // withLock unlocks in a finally block.
                    if (localJson.isBlank() && cachedJson.isNullOrBlank()) {
                        return@launch
                    }
                    if (localJson.isNotBlank()) {
                        val localConfig = JsonUtils2.gson().fromJson(localJson, XiaobuSubdomainConfig::class.java)
                        if (localConfig.version >= MIN_VALID_VERSION &&
                            localConfig.data.size > 0 &&
                            localConfig.version > version) {
                            config = localConfig
                            version = localConfig.version
                        }
                    }
                    // Checked after the asset, so the stored copy wins only with a strictly higher
                    // version; on a tie the asset config stays.
                    if (!cachedJson.isNullOrBlank()) {
                        val cachedConfig = JsonUtils2.gson().fromJson(cachedJson, XiaobuSubdomainConfig::class.java)
                        if (cachedConfig.version >= MIN_VALID_VERSION &&
                            cachedConfig.data.size > 0 &&
                            cachedConfig.version > version) {
                            config = cachedConfig
                            version = cachedConfig.version
                        }
                    }
                    LogUtils2.debug("XiaobuSubdomainConfigUpdater", BackgroundTask(2))
                    config?.let {
                        val configJson = JsonUtils2.gson().toJson(it)
                        SharedPrefs.putString("xiaobu_subdomain_config", configJson)
                    }
                }.onFailure { e ->
                    LogUtils2.error("XiaobuSubdomainConfigUpdater", "checkLocalConfig onFailure " + e.message)
                }
            }
        }
    }
}
