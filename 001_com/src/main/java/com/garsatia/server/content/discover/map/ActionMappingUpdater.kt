/*
 * Applies a downloaded action-mapping file to the database. onFileUpdated parses the file and
 * compares its version with the value stored in SharedPrefs under "action_mapping_version". Only
 * when the helper reports the new version as newer does it pass the parsed config to
 * updateMappingStorage. That method wipes the action-mapping table, inserts the new rows, and
 * records the version only if every row came back as an entity, so a partial insert leaves the
 * stored version unchanged. The whole check-and-store sequence runs under the write lock of one
 * read-write lock.
 */
package com.garsatia.server.content.discover.map

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.data.ActionMappingConfig
import app.prefs.SharedPrefs
import cloud.CloudEntityManager
import app.update.FileUpdater.FileUpdaterHelper
import app.update.FileUpdater
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * 动作映射文件更新, 更新数据库
 */
object ActionMappingUpdater : FileUpdater {

    private const val LOG_TAG = "ActionMappingUpdater"

    /**
     * Internal rather than private, so other code in this module can share it; onFileUpdated holds
     * the write lock across reading, comparing and storing.
     */
    internal val lock = ReentrantReadWriteLock()

    init {
        // Runs once, when the object is first accessed; registration is handed to the helper's
        // execute rather than done inline.
        FileUpdaterHelper.execute { FileUpdaterHelper.register(this) }
    }

    /**
     * 对外提供文件名
     */
    override fun getFileName(): String = "action_mapping"

    /**
     * 收到文件更新后处理
     */
    override fun onFileUpdated(file: File) {
        LogUtils2.info(
            LOG_TAG,
            "checkCloudUpdate in: $file"
        )
        lock.writeLock().withLock {
            // 读取版本
            val config =
                ActionMappingReader.parseActionMappingFile(file)
            val version = config?.version
            LogUtils2.debugLazy(LOG_TAG) { "newVersion=$version" }
            // A missing or non-numeric version, such as "v2", ends the update before the stored
            // version is read, so such a file never touches the table.
            if (version == null || version.toLongOrNull() == null) {
                return
            }
            // 检查版本
            val localVersion =
                SharedPrefs.getString("action_mapping_version")
            LogUtils2.debugLazy(LOG_TAG) { "localVersion=$localVersion" }
            // The stored value may be null on first run; 0 is passed as the base version for the
            // comparison.
            if (FileUpdaterHelper.isNewerLongVersion(version, localVersion, 0)) {
                LogUtils2.debugLazy(LOG_TAG) { "newConfig=$config" }
                // 版本新, 更新数据库
                updateMappingStorage(config)
                LogUtils2.info(
                    LOG_TAG,
                    "checkCloudUpdate store over"
                )
            }
        }
    }

    /**
     * 文件更新异常处理
     */
    override fun onUpdateError(e: Throwable) {
        FileUpdater.FileUpdaterHelper.logUpdateError(e)
    }

    /**
     * 更新数据库
     */
    internal fun updateMappingStorage(newConfig: ActionMappingConfig?) {
        val version = newConfig?.version
        val configs = newConfig?.mappings
        // Any null part means nothing usable was parsed, so the method returns without touching
        // the table.
        if (newConfig == null || version == null || configs == null) {
            return
        }
        LogUtils2.debugLazy(LOG_TAG) { "updateMappingStorage in" }
        // An empty mapping list also returns before clear, so existing rows are never wiped by a
        // file with no entries.
        if (configs.isEmpty()) return
        CloudEntityManager.init()
        CloudEntityManager.actionMappingDao.run {
            // The table is cleared before inserting, so if fewer entities come back the old rows
            // are already gone and only the version is left unchanged.
            clear()
            val entities = insertActionMappings(configs)
            // The version is saved only when there is one entity per config: 12 configs and 12
            // entities record it, while 11 entities keep the old version.
            if (entities.size == configs.size) {
                // 记录版本信息, 以下方便核对信息
                SharedPrefs.putString("action_mapping_version", version)
                LogUtils2.info(LOG_TAG, "updateMappingStorage over")
            }
        }
    }
}
