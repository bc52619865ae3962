/*
 * Keeps the newest package mapping config in memory and answers service-id-to-package lookups from
 * a map built out of it. Configs arrive by two paths: a background load of the locally stored
 * copy, started when the object is first touched, and onFileUpdated for delivered files. Both
 * paths hold the write lock and pass their result to updateConfig. updateConfig installs a config
 * only when none is held or its version is strictly higher, and it rebuilds the lookup map under
 * the same object monitor that getPackageName waits on.
 */
package com.garsatia.server.servicedecision.decisionpointsmanager.point.calculate.config.packagemapping

import app.update.FileUpdater
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.HashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PackageMappingUpdater : FileUpdater {
    private const val TAG = "DT_Calculate_PackageMappingUpdater"

    override fun getFileName(): String = "package_mapping_config"

    @Volatile
    internal var config: PackageMappingConfig? = null

    private val lock = ReentrantReadWriteLock()

    /**
     * Runs on the first access to this object, so a getPackageName call made before the load
     * finishes still sees an empty map.
     */
    init {
        // Load the locally stored config in the background
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.debug(TAG) { "init package mapping config from local." }
            lock.writeLock().lock()
            runCatching {
                val localConfig = PackageMappingConfigReader.loadLocalConfig()
                val version = localConfig?.version
                LogUtils2.debug(TAG) { "loadLocalConfig from loadLocalConfig:$version" }
                updateConfig(localConfig)
            }.onFailure {
                LogUtils2.error(TAG, "checkLocalConfig onFailure", it)
            }
            lock.writeLock().unlock()
        }
    }

    @Volatile
    private var mappings: HashMap<String, String> = HashMap()

    /** The app package that the config maps [serviceId] to; empty without one. */
    @JvmStatic
    @Synchronized
    fun getPackageName(serviceId: String): String = mappings[serviceId] ?: ""

    /**
     * Example: while holding version 5, a new config with version 5 is ignored and one with
     * version 6 replaces it. A JSON without a version parses as 0, so it does not replace a held
     * config whose version is 0 or more.
     */
    @JvmStatic
    @Synchronized
    fun updateConfig(newConfig: PackageMappingConfig?) {
        if (newConfig == null) {
            LogUtils2.warn(TAG, "update config is null.")
            return
        }

        if (config == null || config!!.version < newConfig!!.version) {
            config = newConfig
            mappings.clear()
            config?.mapping?.forEach {
                // Entries with a null or empty service id are dropped. For a repeated id the later
                // entry wins, and a null package name is stored as empty.
                if(!it.serviceId.isNullOrEmpty()){
                    mappings[it.serviceId!!] = it.appPackageName?:""
                }
            }

            LogUtils2.debug(TAG) { "update package mapping config :$newConfig " }
        }
    }

    override fun onFileUpdated(file: File) {
        LogUtils2.debug(TAG) { "onFileUpdated:$file" }
        lock.writeLock().lock()
        runCatching {
            val content = FileReadUtils.readFile(file)
            // Blank or unparsable content yields null, which updateConfig ignores, so the current
            // mapping stays in place.
            val newConfig = if (!content.isNullOrBlank()) {
                runCatching {
                    JsonUtils2.gson().fromJson(content, PackageMappingConfig::class.java)
                }.onFailure {
                    LogUtils2.logError("GsonExtensions", "fromJson ${PackageMappingConfig::class.java} error:$it")
                }.getOrNull()
            } else {
                null
            }
            LogUtils2.debug(TAG) { "onFileUpdated by $newConfig" }
            updateConfig(newConfig)
        }.onFailure {
            LogUtils2.error("DT_Calculate_PackageMappingUpdater", "checkCloudUpdate failure out. error info :", it)
        }
        lock.writeLock().unlock()
        LogUtils2.debug(TAG) { "onFileUpdated config:$config" }
    }

    override fun onUpdateError(e: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(e)
    }
}
