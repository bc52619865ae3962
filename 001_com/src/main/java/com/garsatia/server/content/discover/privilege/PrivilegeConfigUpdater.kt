/*
 * Holds the current privilege configuration and, whenever a newer version arrives, pushes its
 * service ids to shared preferences and NordeViaUtil. Config arrives by two paths.
 * loadAssetsConfig parses the bundled asset through PrivilegeConfigReader on a background
 * coroutine. onFileUpdated, a FileUpdater callback, parses a delivered file. Both paths hold the
 * write lock while parsing and applying. The synchronized updateConfig accepts a config only if
 * its version is higher than the one held, so the newer version wins whichever source arrives
 * first.
 */
package com.garsatia.server.content.discover.privilege

import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.TraceUtils
import com.garsatia.server.repository.entry.PrivilegeConfig
import com.garsatia.server.repository.entry.PrivilegeInfo
import com.garsatia.server.repository.util.NordeViaUtil
import executor.ExecutorProvider
import fileutils.FileReadUtils
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.prefs.SharedPrefs
import app.update.FileUpdater

object PrivilegeConfigUpdater : FileUpdater {

    @Volatile
    private var currentConfig: PrivilegeConfig? = null

    private val logTag = "PrivilegeConfigUpdater"

    private val lock = ReentrantReadWriteLock()

    /**
     * Null configs are logged and ignored. The first non-null config is always accepted; after
     * that, with version 5 held, an incoming 5 is dropped and 6 is applied.
     */
    @JvmStatic
    @Synchronized
    private fun updateConfig(config: PrivilegeConfig?) {
        if (config == null) {
            LogUtils2.w(logTag, "update config is null.")
            return
        }
        currentConfig?.let { current ->
            if (current.version >= config.version) {
                // 版本未升高，不做处理
                return
            }
        }
        currentConfig = config
        // verifyData strips empty ids from the list in place before the map, so the saved JSON
        // array and the list passed to NordeViaUtil exclude them.
        verifyData(currentConfig?.data)
        LogUtils2.d(logTag) { "PrivilegeConfigUpdater update config version:${config.version} " }
        val serviceIdList = config.data.map { it.serviceId }
        val json = JsonUtils2.gson().toJson(serviceIdList)
        SharedPrefs.putString("privilege_config", json)
        NordeViaUtil.updatePrivilegeStatus(ArrayList(serviceIdList))
    }

    /**
     * Returns at once, while the work runs on the cached dispatcher, so the trace section covers
     * only the launch.
     */
    fun loadAssetsConfig() {
        TraceUtils.beginSection("SG:PrivilegeConfigUpdater.loadAssetsConfig")
        LogUtils2.i(logTag, "loadAssetsConfig")
        GlobalScope.launch(ExecutorProvider.cachedDispatcher()) {
            LogUtils2.d(logTag) { "SG:PrivilegeConfigUpdater.loadAssetsConfig" }
            lock.writeLock().lock()
            runCatching {
                // This inner runCatching turns a reader failure into a null config, which
                // updateConfig then logs and ignores.
                val config = runCatching {
                    PrivilegeConfigReader.updateConfig(PrivilegeConfigReader.readLocalConfig())
                    PrivilegeConfigReader.cachedConfig
                }.onFailure {
                    LogUtils2.e("PrivilegeConfigReader", "PrivilegeConfigReader loadConfig error : ${it.message}")
                }.getOrNull()
                val version = config?.version
                LogUtils2.d(logTag) { "SG:checkLocalConfig local config update $version" }
                updateConfig(config)
            }.onFailure {
                LogUtils2.e(logTag, "checkLocalConfig onFailure ${it.message}")
            }
            // The unlock sits after runCatching, so a failure in either step still releases the
            // lock.
            lock.writeLock().unlock()
        }
        TraceUtils.endSection()
    }

    @Synchronized
    private fun verifyData(data: MutableList<PrivilegeInfo>?) {
        if (data.isNullOrEmpty()) {
            LogUtils2.w(logTag, "verifyData data is null.")
            return
        }
        data.removeAll { it.serviceId.isEmpty() }
    }

    /**
     * 特权配置存储的文件名称
     */
    override fun getFileName(): String {
        return "privilege_config"
    }

    /**
     * 文件更新完毕回调
     */
    override fun onFileUpdated(file: File) {
        LogUtils2.d(logTag) { "SG:PrivilegeConfigUpdater onFileUpdated file: $file" }
        lock.writeLock().lock()
        runCatching {
            // 从本地文件读取
            val config = FileReadUtils.readFile(file)?.let {
                JsonUtils2.gson().fromJson(it, PrivilegeConfig::class.java)
            }
            LogUtils2.d(logTag) { "PrivilegeConfigUpdater from cloud config update $config" }
            updateConfig(config)
        }.onFailure {
            LogUtils2.e(logTag, "checkCloudUpdate failure out. error info : $it.message")
        }
        lock.writeLock().unlock()
        LogUtils2.d(logTag) { "PrivilegeConfigUpdater write lock." }
    }

    /**
     * 文件更新出错回调
     */
    override fun onUpdateError(e: Throwable) {
        super.onUpdateError(e)
    }
}
