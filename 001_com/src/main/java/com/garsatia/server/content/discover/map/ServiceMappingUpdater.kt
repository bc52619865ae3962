/*
 * Keeps the service mapping table and its stored version in step with the bundled serviceMappings
 * asset and with files delivered through the FileUpdater callback. loadAssetsConfig checks on a
 * background coroutine and onFileUpdated on the caller's thread. Both hold the object's write lock
 * while they compare versions and rewrite the table. Both paths end in saveMappings, which
 * replaces all rows and records the version only after every mapping was inserted.
 */
package com.garsatia.server.content.discover.map

import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.TraceUtils
import config.ServiceMappingConfig
import cloud.CloudEntityManager
import executor.ExecutorProvider
import fileutils.FileReadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.prefs.SharedPrefs
import app.update.FileUpdater
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock

internal object ServiceMappingUpdater : FileUpdater {

    val lock = ReentrantReadWriteLock()

    fun loadAssetsConfig() {
        TraceUtils.begin("SG:ServiceMappingUpdater.loadAssetsConfig")
        LogUtils2.i("ServiceMappingUpdater", "loadAssetsConfig")
        CoroutineScope(ExecutorProvider.cachedDispatcher()).launch {
            lock.writeLock().lock()
            try {
                val curVersion = SharedPrefs.getString("service_mapping_version")
                LogUtils2.d("ServiceMappingUpdater") { "curVersion:$curVersion" }
                // With no stored version, the asset is loaded without looking at the table or
                // comparing versions.
                if (curVersion.isNullOrEmpty()) {
                    // 默认配置表
                    loadMappingsFromAssets()
                    return@launch
                }

                val app = AppContextHolder.application()
                val newerVersion = FileReadUtils.readerOfAssets(app, "serviceMappings")?.let {
                    ServiceMappingReader.readFirstValidLine(it, "getAssertConfig")
                }

                // 获取当前存储总数
                val appCount = CloudEntityManager.instance.serviceMappingDao.count()
                LogUtils2.i(
                    "ServiceMappingUpdater",
                    "checkLocalStorage store count:$appCount and assert version:$newerVersion and curVersion:$curVersion"
                )

                if (appCount > 0) {
                    if (newerVersion.isNullOrEmpty()) {
                        return@launch
                    }
                    // 比较版本
                    if ((curVersion.toIntOrNull() ?: 0) < (newerVersion.toIntOrNull() ?: 0)) {
                        SharedPrefs.remove("service_mapping_version")
                        loadMappingsFromAssets()
                    }
                } else {
                    // Removing the key first means that if the reload stores nothing, the next
                    // call finds no version and loads the asset again.
                    SharedPrefs.remove("service_mapping_version")
                    loadMappingsFromAssets()
                }
            } finally {
                // There is no catch block, so an exception leaves the coroutine once the lock is
                // released.
                lock.writeLock().unlock()
            }
        }
        TraceUtils.end()
    }

    /**
     * 从assets解析配置并写入数据库
     */
    fun loadMappingsFromAssets() {
        // Takes no lock itself; within this object it is called only under loadAssetsConfig's
        // write lock.
        val app = AppContextHolder.application()
        val serviceMappingConfig = try {
            ServiceMappingReader.parseServiceMappings(
                FileReadUtils.readerOfAssets(app, "serviceMappings")
            )
        } catch (e: IOException) {
            LogUtils2.w("ServiceMappingReader", "loadAssetsConfig wrong:" + e.message)
            null
        }
        if (serviceMappingConfig != null) {
            saveMappings(serviceMappingConfig)
        }
    }

    override fun getFileName(): String {
        LogUtils2.i("ServiceMappingUpdater", "checkFileName use system_service_score_config_14")
        return "system_service_score_config_14"
    }

    override fun onFileUpdated(file: File) {
        LogUtils2.i("ServiceMappingUpdater", "checkCloudUpdate in: $file")
        // Taken on the calling thread, so a running asset check delays this call, and the reverse.
        lock.writeLock().lock()
        try {
            val version = FileReadUtils.readerOf(file)?.let {
                ServiceMappingReader.readFirstValidLine(it, "getConfigVersion")
            }
            LogUtils2.d("ServiceMappingUpdater") { "checkCloudUpdate version: $version" }
            // Skipped unless the first valid line is an integer that isNewerIntVersion reports as
            // newer than the stored version.
            if (version?.toIntOrNull() == null ||
                !FileUpdater.FileUpdaterHelper.isNewerIntVersion(
                    version,
                    SharedPrefs.getString("service_mapping_version"),
                    0
                )
            ) {
                return
            }
            val serviceMappingConfig = try {
                ServiceMappingReader.parseServiceMappings(FileReadUtils.readerOf(file))
            } catch (e: IOException) {
                LogUtils2.w("ServiceMappingReader", "parse file wrong:" + e.message)
                null
            }
            LogUtils2.i("ServiceMappingUpdater", "checkCloudUpdate parse: $serviceMappingConfig")
            // saveMappings ignores a null or versionless result, so a parse failure leaves the
            // table and the stored version untouched.
            saveMappings(serviceMappingConfig)
        } finally {
            lock.writeLock().unlock()
        }
    }

    fun saveMappings(serviceMappingConfig: ServiceMappingConfig?) {
        // Requires a config with a version and a non-null mapping list. An empty list also leaves
        // the table alone.
        if (serviceMappingConfig == null || serviceMappingConfig.version == null) return
        val mappings = serviceMappingConfig.mappings ?: return
        LogUtils2.i("ServiceMappingUpdater", "mappings is empty?:${mappings.isEmpty()}")
        if (mappings.isNotEmpty()) {
            val mappingDao = CloudEntityManager.instance.serviceMappingDao
            // Rows are cleared first, so after this call the table holds only this config's
            // mappings.
            mappingDao.clear()
            val insertAll = mappingDao.insertAll(mappings)
            // The version is stored only when insertAll returns one result per mapping. With 10
            // mappings, 10 results store it, while 9 results leave the previous stored value in
            // place.
            if (insertAll.size == mappings.size) {
                updateServiceMappingStorage(serviceMappingConfig)
            }
        }
    }

    private fun updateServiceMappingStorage(mappingConfig: ServiceMappingConfig) {
        // The stored value is the parsed config's version, not the first line compared before
        // parsing.
        SharedPrefs.putString("service_mapping_version", mappingConfig.version ?: "0")
        LogUtils2.i("ServiceMappingUpdater", "updateServiceMappingStorage over")
    }
}
