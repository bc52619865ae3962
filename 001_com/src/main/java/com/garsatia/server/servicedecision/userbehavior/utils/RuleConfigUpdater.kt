/*
 * Holds the newest rule configuration in one shared object. When the object is first initialized,
 * a background coroutine loads the local config file; later files arrive through the FileUpdater
 * callbacks. Both paths load the config while holding the write lock of the shared read-write
 * lock, then pass it to updateConfig. updateConfig replaces the current config only when the new
 * versionCode is higher, so a slow local load cannot override a newer cloud update.
 */
package com.garsatia.server.servicedecision.userbehavior.utils

import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import fileutils.FileReadUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.update.FileUpdater
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock

object RuleConfigUpdater : FileUpdater {
    @JvmField
    val lock = ReentrantReadWriteLock()

    init {
        // 启动时加载本地文件
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.debug("RuleConfigUpdater") { "init start load local config." }
            // runCatching catches and logs any failure while loading, so the unlock after it runs
            // even when loading throws.
            lock.writeLock().lock()
            kotlin.runCatching {
                val localConfig = RuleConfigReader.loadLocalConfig()
                LogUtils2.debug("RuleConfigUpdater") { "checkLocalConfig, load versionCode ${localConfig?.versionCode}." }
                updateConfig(localConfig)
            }.onFailure {
                LogUtils2.error("RuleConfigUpdater", "checkLocalConfig onFailure", it)
            }
            lock.writeLock().unlock()
        }
    }

    @Volatile
    @JvmField
    var currentConfig: RuleConfig? = null

    @JvmStatic
    @Synchronized
    fun updateConfig(config: RuleConfig?) {
        if (config == null) {
            LogUtils2.error("RuleConfigUpdater", "update config is null.")
            return
        }
        // Example: with current versionCode 3, an incoming 3 is ignored and an incoming 4 replaces
        // it, so equal versions keep the first config.
        if (currentConfig == null || currentConfig!!.versionCode < config.versionCode) {
            currentConfig = config
            LogUtils2.debug("RuleConfigUpdater") { "get current config version: ${config.versionCode}." }
        }
    }

    override fun onFileUpdated(file: File) {
        LogUtils2.debug("RuleConfigUpdater") { "checkCloudUpdate, dirFileName ${file.name}" }
        lock.writeLock().lock()
        try {
            val config = FileReadUtils.readFile(file).fromJsonModel<RuleConfig>()
            LogUtils2.debug("RuleConfigUpdater") { "checkCloudUpdate, readFileDir $config" }
            updateConfig(config)
        } catch (e: Throwable) {
            LogUtils2.error("RuleConfigUpdater", "checkCloudUpdate failure out. error info :", e)
        } finally {
            lock.writeLock().unlock()
        }
        LogUtils2.debug("RuleConfigUpdater") { "checkCloudUpdate, checkCloudUpdate finish." }
    }

    override fun getFileName(): String {
        return "rule-config"
    }

    override fun onUpdateError(e: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(e)
    }
}
