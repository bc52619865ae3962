/*
 * Keeps the current shelf card config, taken from a cloud-delivered file or the bundled asset, and
 * stores its version in SharedPrefs. Cloud files arrive through onFileUpdated and pass through one
 * lazily built parser whose version follows the last accepted config. A successful parse saves the
 * version, notifies the callback and becomes curConfig. If a cloud file yields nothing while no
 * config is held, the asset is loaded in the background. getConfig returns the held config, or
 * loads the asset only while the stored version permits it.
 */
package com.garsatia.server.card.support.shelf.config

import androidx.annotation.Keep
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import fileutils.FileReadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.prefs.SharedPrefs
import app.update.FileUpdater
import java.io.File

@Keep
object ShelfCardConfigUpdater : FileUpdater {
    private const val TAG = "ShelfCardConfigUpdater"
    private const val CONFIG_NAME = "shelf_card_config"
    private const val PRESET_VERSION = "10000"
    private const val DEFAULT_VERSION = "0"
    private const val INVALID_VERSION = "-1"
    private const val PREFS_KEY_CONFIG_VERSION = "shelf_card_config_version"

    override fun getFileName() = CONFIG_NAME

    /**
     * Volatile because getConfig reads it without the lock that the synchronized loaders hold.
     */
    @Volatile
    private var curConfig: ShelfCardConfig? = null

    override fun onFileUpdated(file: File) {
        LogUtils2.log(TAG, "onFileUpdated, isUsingCloudFile:$file")
        // The second argument is true only while no config is held yet.
        onCloudConfigUpdated(file, curConfig == null)
    }

    private fun createParser(useVersion: String) = ShelfCardConfigParser().apply { version = useVersion }

    /**
     * Starts from the stored version, or "0" if none was saved.
     */
    private val parser by lazy { createParser(readVersion()) }

    @Synchronized
    private fun onCloudConfigUpdated(file: File, founded: Boolean = false) {
        val config =
            FileReadUtils.readerOf(file)?.let { parser.parse(it, founded) }?.let {
                ShelfCardConfig(it.first, it.second)
            }
        if (config != null) {
            LogUtils2.log(TAG, "onCloudConfigUpdated, has update")
            // The version is persisted and handed to the parser before the callback runs, so later
            // files are checked against it.
            saveVersion(config.version)
            parser.version = config.version
            callback?.invoke(config)
            curConfig = config
        } else if (curConfig == null) {
            LogUtils2.log(TAG, "onCloudConfigUpdated, parse failed")
            // Runs in the background; openAssetConfig sets curConfig itself if it is still empty.
            CoroutineScope(ExecutorProvider.cachedDispatcher()).launch { openAssetConfig() }
        } else {
            LogUtils2.log(TAG, "onCloudConfigUpdated, no update")
        }
    }

    @Synchronized
    private fun openAssetConfig(): ShelfCardConfig? {
        LogUtils2.log(TAG, "openAssetConfig")
        val config =
            FileReadUtils.readerOfAssets(AppContextHolder.instance.getApplication(), CONFIG_NAME)
                ?.let { parser.parse(it, true) }?.let {
                    ShelfCardConfig(it.first, it.second)
                }
        if (config != null) {
            LogUtils2.log(TAG, "openAssetConfig, parsed:$config, cur:${curConfig}")
            // A config that is already set, such as one from the cloud, is not overwritten by the
            // asset.
            if (curConfig == null) {
                curConfig = config
                saveVersion(config.version)
                parser.version = config.version
            }
        } else {
            LogUtils2.log(TAG, "openAssetConfig, parsed failed, cur:${curConfig}")
            if (curConfig == null) {
                // A stored "-1" makes later getConfig calls return null instead of retrying the
                // asset.
                saveVersion(INVALID_VERSION)
            }
        }
        return config
    }

    private fun readVersion() = SharedPrefs.getStringOr(PREFS_KEY_CONFIG_VERSION, DEFAULT_VERSION)

    private fun saveVersion(version: String) {
        SharedPrefs.putString(PREFS_KEY_CONFIG_VERSION, version)
        LogUtils2.log(TAG, "saveVersion: $version")
    }

    fun getConfig(): ShelfCardConfig? {
        if (curConfig != null) return curConfig
        val curVersion = readVersion()
        LogUtils2.log(TAG, "getConfig, curVersion:$curVersion")
        // The bundled asset is only used while the stored version lies within the preset range.
        return if (curVersion < DEFAULT_VERSION || curVersion > PRESET_VERSION) {
            // For example, "-1" sorts before "0" and gives null, while "0" or "10000" open the
            // asset.
            null
        } else {
            openAssetConfig()?.also { curConfig = it }
        }
    }

    /**
     * A single listener, replaced by each setter call; it is invoked only for cloud configs, not
     * asset loads.
     */
    private var callback: ((ShelfCardConfig) -> Unit)? = null

    override fun onUpdateError(error: Throwable) = FileUpdater.FileUpdaterHelper.logUpdateError(error)

    fun setConfigUpdateCallback(callback: (ShelfCardConfig) -> Unit) {
        this.callback = callback
    }
}
