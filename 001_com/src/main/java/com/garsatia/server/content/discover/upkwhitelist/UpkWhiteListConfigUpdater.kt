/*
 * Keeps the newest acceptable package list in memory, taken from a bundled asset, a copy saved in
 * shared preferences, or files delivered through the FileUpdater callbacks. On first access to the
 * object, a background coroutine loads the asset and the saved copy under the write lock, keeps
 * the valid one with the highest version, and saves it back. Later, onFileUpdated reads each
 * delivered file under the same lock and hands its text to applyCloudJson. A candidate is accepted
 * only if its version is at least 10000 and above lastVersion and its data list is non-empty.
 */
package com.garsatia.server.content.discover.upkwhitelist

import context.AppContextHolder
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import fileutils.FileReadUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import app.prefs.SharedPrefs
import app.update.FileUpdater
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * updater of upk package lists
 * source of updating:local config + fileUpdater
 */
object UpkWhiteListConfigUpdater : FileUpdater {

    /**
     * Stays null until some source passes the checks, and is replaced only by a config with a
     * higher version.
     */
    @Volatile
    private var cachedConfig: UpkWhiteConfig? = null
    /**
     * Zero until a config is accepted. After that it holds the highest accepted version, which
     * every later candidate must exceed.
     */
    @Volatile
    @JvmField
    var lastVersion: Long = 0

    override fun getFileName(): String = "upk_white_list_config"

    /**
     * Its write lock makes the startup load and file updates run one at a time.
     */
    private val lock = ReentrantReadWriteLock()

    init {
        // Runs off the caller's thread, so cachedConfig can still be null right after the object
        // is first used.
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.d("upkWhiteListConfigUpdater") { "upkWhiteListConfigUpdater init()" }
            lock.writeLock().withLock {
                try {
                    val localConfigString = readLocalConfig()
                    val cloudConfigString = SharedPrefs.getString("upk_white_config")
                    // If both sources are empty, there is nothing to load and the state is left
                    // unchanged.
                    if (localConfigString.isBlank() && (cloudConfigString == null || cloudConfigString.isBlank())) {
                        return@withLock
                    }
                    // The asset is checked first, so the saved copy replaces it only with a
                    // strictly higher version. For example, asset 10005 and saved 10005 keeps the
                    // asset, while saved 10010 wins.
                    if (localConfigString.isNotBlank()) {
                        val localConfig = JsonUtils2.gson().fromJson(localConfigString, UpkWhiteConfig::class.java)
                        // The null check on data matters because Gson can leave a non-null Kotlin
                        // field null when the JSON lacks that key.
                        if (localConfig != null && localConfig.version >= 10000L &&
                            localConfig.data != null && localConfig.data.isNotEmpty() && localConfig.version > lastVersion) {
                            cachedConfig = localConfig
                            lastVersion = localConfig.version
                        }
                    }
                    if (cloudConfigString != null && cloudConfigString.isNotBlank()) {
                        val cloudConfig = JsonUtils2.gson().fromJson(cloudConfigString, UpkWhiteConfig::class.java)
                        if (cloudConfig != null && cloudConfig.version >= 10000L &&
                            cloudConfig.data != null && cloudConfig.data.isNotEmpty() && cloudConfig.version > lastVersion) {
                            cachedConfig = cloudConfig
                            lastVersion = cloudConfig.version
                        }
                    }
                    LogUtils2.d("upkWhiteListConfigUpdater") {"getting upk white list: $cachedConfig, version:$lastVersion"}
                    // Writes the winner back so the saved copy matches what is held in memory.
                    if (cachedConfig != null) {
                        val configJSON = JsonUtils2.gson().toJson(cachedConfig)
                        SharedPrefs.putString("upk_white_config", configJSON)
                    }
                } catch (throwable: Throwable) {
                    // Malformed JSON or any other error is logged and swallowed. Whatever was
                    // accepted before the throw is kept.
                    LogUtils2.debug("upkWhiteListConfigUpdater", "checkLocalConfig onFailure " + throwable.message)
                }
            }
        }
    }

    /**
     * read local config file
     */
    @JvmStatic
    fun readLocalConfig(): String {
        // A read failure yields empty text, which init treats as no local config.
        return try {
            val inputStream: InputStream =
                AppContextHolder.instance.getContext().resources.assets.open("upk_white_list_config.json")
            LogUtils2.d("upkWhiteListConfigUpdater") { "read local config file" }
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charsets.UTF_8)
        } catch (e: IOException) {
            LogUtils2.e("upkWhiteListConfigUpdater", "read local config IOException")
            ""
        }
    }

    /**
     * parse and record config
     */
    @JvmStatic
    fun applyCloudJson(cloudJson: String?) {
        // Cheap text checks run first and return without any change.
        if (cloudJson.isNullOrBlank()) {
            return
        }
        if (!cloudJson.contains("version")) {
            return
        }
        if (!cloudJson.contains("data")) {
            return
        }

        val cloudVersionJson = JSONObject(cloudJson)
        // optLong gives 0 when the key is missing or not numeric, and the check below rejects
        // that.
        val cloudVersion = cloudVersionJson.optLong("version")

        if (cloudVersion == 0L) {
            return
        }

        // For example, 9999 is rejected, while 10000 passes if it is above lastVersion.
        if (cloudVersion < 10000L) {
            return
        }
        LogUtils2.d("upkWhiteListConfigUpdater", UpkWhiteListVersionLogSupplier(cloudVersion))
        // version is valid
        if (cloudVersion <= lastVersion) {
            return
        }

        // data is valid
        val packages = JSONArray(cloudVersionJson.optString("data"))
        if (packages.length() == 0) {
            return
        }
        lastVersion = cloudVersion
        cachedConfig = JsonUtils2.gson().fromJson(cloudJson, UpkWhiteConfig::class.java)
        LogUtils2.d("upkWhiteListConfigUpdater") {"get cloud config:$cachedConfig}"}
        // The raw text is saved under the key that init reads on the next start.
        SharedPrefs.putString("upk_white_config", cloudJson)
    }

    override fun onFileUpdated(file: File) {
        LogUtils2.d("upkWhiteListConfigUpdater", FileUpdateLogSupplier(file, 0))
        lock.writeLock().withLock {
            try {
                val cloudText = FileReadUtils.readFile(file)
                applyCloudJson(cloudText)
            } catch (throwable: Throwable) {
                // Errors are logged, not rethrown, so the updater stays usable.
                LogUtils2.e("upkWhiteListConfigUpdater", "checkCloudUpdate failure out. error info : $throwable.message")
            }
        }
        LogUtils2.d("upkWhiteListConfigUpdater") {"onFileUpdated"}
    }

    override fun onUpdateError(e: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(e)
    }
}
