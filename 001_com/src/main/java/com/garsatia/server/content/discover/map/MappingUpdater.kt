/*
 * Keeps the service-to-domain mapping table in step with a downloaded "action_serviceId_domain"
 * file and serves a serviceId-to-domain map built from that table. onFileUpdated first reads only
 * the version and compares it with the value stored under "intent_mapping_version"; it parses the
 * full file only when that version is newer. updateMappings then replaces the table and records
 * the version when every row was inserted. It also notifies SwitchProviderHelper of the domains
 * whose service IDs have seedlings in the card config. The served map is computed once, on first
 * call, and is not rebuilt after later updates.
 */
package com.garsatia.server.content.discover.map

import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.switchs.SwitchProviderHelper
import com.garsatia.server.repository.util.CardConfigDao
import config.ConfigResult
import fileutils.FileReadUtils
import app.seedling.Mapping as MappingEntry
import app.prefs.SharedPrefs
import cloud.CloudEntityManager
import app.update.FileUpdater.FileUpdaterHelper
import app.update.FileUpdater
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

/**
 * 服务映射文件更新, 更新数据库, 和对外提供查询
 */
object MappingUpdater : FileUpdater {
    private const val LOG_TAG = "MappingUpdater"
    /**
     * This lock is private, so only this object can take it; onFileUpdated holds its write lock
     * for the whole update.
     */
    private val lock = ReentrantReadWriteLock()
    /**
     * The first call to getServiceIdToSubdomainMap runs queryServiceDomains on the calling thread,
     * which also initialises CloudEntityManager.
     */
    private val serviceIntentLazy = lazy { queryServiceDomains() }

    fun getServiceIdToSubdomainMap(): Map<String, String> = serviceIntentLazy.value
    private val cardConfigDaoLazy = lazy { CardConfigDao() }
    /**
     * For a repeated serviceId the later entry wins: (s1,d1),(s1,d2) gives s1→d2, with the key
     * kept in its first-insertion position. Entries with a null serviceId or domain are skipped.
     */
    private fun toMappingMap(list: List<MappingEntry>): Map<String, String> {
        val data: MutableMap<String, String> = LinkedHashMap()
        for (entry in list) {
            val serviceId = entry.serviceId
            val domain = entry.domain
            if (null != serviceId && null != domain) {
                data[serviceId] = domain
            }
        }
        return data
    }

    fun queryServiceDomains(): Map<String, String> {
        CloudEntityManager.init()
        // A null result from findAll becomes an empty map. Rows with empty IDs or domains are
        // dropped here, while toMappingMap only drops nulls.
        return CloudEntityManager.srvMappingDao.findAll()?.filterNotNull()
                ?.filter { !it.serviceId.isNullOrEmpty() && !it.domain.isNullOrEmpty()}
                ?.let {
                        toMappingMap(it)
                } ?: emptyMap()
    }

    init {
        // Runs once on first access to the object, as in ActionMappingUpdater.
        FileUpdaterHelper.execute { FileUpdaterHelper.register(this) }
    }

    /**
     * 对外提供文件名
     */
    override fun getFileName(): String = "action_serviceId_domain"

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
            val version = IntentMapReader.readVersion(file)
            LogUtils2.debugLazy(LOG_TAG) {
                "newVersion=$version"
            }
            // Unlike ActionMappingUpdater, the version must parse as an Int, so a value such as
            // "3000000000" is rejected here.
            if (version == null || version.toIntOrNull() == null) {
                return
            }
            // 检查版本
            val localVersion =
                SharedPrefs.getString(
                    "intent_mapping_version"
                )
            LogUtils2.debugLazy(LOG_TAG) {
                "localVersion=$localVersion"
            }
            if (isNewerVersion(version, localVersion)) {
                // 解析新版本
                val service = try {
                    // The file is opened a second time for the full parse, because readVersion
                    // already closed its own reader. A null reader makes the parse return null,
                    // and updateMappings then does nothing.
                    IntentMapReader.parseIntentMapFile(FileReadUtils.readerOf(file))
                } catch (e: IOException) {
                    LogUtils2.error(
                        "IntentMapReader",
                        "parse file wrong:" + e.message
                    )
                    null
                }
                LogUtils2.debugLazy(LOG_TAG) { "newConfig=$service" }
                // 版本新, 更新数据库
                updateMappings(service)
                LogUtils2.info(LOG_TAG, "checkCloudUpdate store over")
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
    private fun updateMappings(newConfig: ConfigResult?) {
        val version = newConfig?.version
        val configs = newConfig?.entries
        if (newConfig == null || version == null || configs == null) {
            return
        }
        LogUtils2.debugLazy(LOG_TAG) { "updateMappings in" }
        // An empty list returns before clear, so the existing rows stay in place.
        if (configs.isEmpty()) return
        CloudEntityManager.init()
        CloudEntityManager.srvMappingDao.run {
            // Rows are cleared before the insert. If insertAll returns fewer entities than
            // configs, the version is left unchanged and no notification is sent.
            clear()
            val entities = insertAll(configs)
            if (entities.size == configs.size) {
                // 记录版本信息, 以下方便核对信息
                SharedPrefs.putString(
                    "intent_mapping_version",
                    newConfig.version ?: "0"
                )
                LogUtils2.debugLazy(LOG_TAG) {
                    "updateMappings over"
                }
                // Built from the parsed entries rather than from the database, so empty but
                // non-null fields can still reach this map.
                val map = toMappingMap(configs)
                val seedlingList = cardConfigDaoLazy.value.getSeedlingsByServiceIds(map.keys.toList())

                if (null != seedlingList && seedlingList.isNotEmpty()) {
                    LogUtils2.info(LOG_TAG, "map = $map")
                    // Each seedling's serviceId is looked up in the map; misses and empty domains
                    // are dropped and duplicates removed. For example, seedlings for s1, s2, s1
                    // with only s1→d1 known give [d1].
                    val domains = seedlingList.map {
                        map[it.serviceId]
                    }.map {
                        it ?: ""
                    }.filter {
                        it.isNotEmpty()
                    }.distinct()

                    LogUtils2.info(LOG_TAG, "domainList = $domains")
                    // The affected domains go in the first list, and the second list is passed
                    // empty.
                    SwitchProviderHelper.notifySubdomainStatusChange(domains, emptyList())
                } else {
                    LogUtils2.info(LOG_TAG, "seedlingList is empty, no need to handle")
                }
            }
        }
    }

    /**
     * 判断映射文件版本是否是新版本
     */
    private fun isNewerVersion(
        newVersion: String, localVersion: String?, baseVersion: Int = 0
    ): Boolean {
        // The base defaults to 0, and the only call, in onFileUpdated, uses that default.
        return FileUpdaterHelper.isNewerIntVersion(newVersion, localVersion, baseVersion)
    }
}
