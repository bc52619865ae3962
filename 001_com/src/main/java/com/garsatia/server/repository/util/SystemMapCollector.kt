/*
 * Prunes UserDataManager.systemCache each time the database flow emits its list of
 * SystemResultEntity rows. For each row it rebuilds the "intentSrc" and "businessData" keys and
 * keeps those found in the cache. Any other key is removed once it is more than 300000 ms old, and
 * each key runs in its own runCatching.
 */
package com.garsatia.server.repository.util

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Removes cached system entries that are no longer backed by the database
 * and are older than five minutes.
 */
internal class SystemMapCollector<T>(
    private val scope: CoroutineScope
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val data = value as List<SystemResultEntity>
        // This collector has no empty check, so an empty list leaves no valid keys and every entry
        // older than 300000 ms is removed.
        val totalValidKeys = mutableListOf<String>()
        data.forEach {
            var key = UserDataManager.createSystemResultKey("intentSrc", it)
            if (UserDataManager.systemCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
            key = UserDataManager.createSystemResultKey("businessData", it)
            if (UserDataManager.systemCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
        }
        UserDataManager.systemCache.keys.forEach { key ->
            val cache = runCatching {
                val systemResultCache = UserDataManager.systemCache
                val value = systemResultCache[key]
                // A missing value counts as timestamp 0 and is removed; an entry stamped 360000 ms
                // ago is removed as well.
                if (!totalValidKeys.contains(key)
                    && System.currentTimeMillis().minus(value?.timestamp ?: 0L) > 300000L
                ) {
                    LogUtils.info("UserDataManager", "deleteSystemMap: remove system key: $key")
                    systemResultCache.remove(key)
                }
            }
            cache.onFailure {
                LogUtils.error(
                    "UserDataManager",
                    "remove systemUserDataCacheMap key=${key} error: $it"
                )
            }
        }
    }
}
