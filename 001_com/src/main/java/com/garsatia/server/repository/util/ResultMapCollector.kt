/*
 * Prunes UserDataManager.resultCache each time the database flow emits its list of ResultEntity
 * rows. For each row it rebuilds the "intentSrc" and "businessData" keys and marks those found in
 * the cache as valid. Any other key is removed once its entry is more than 300000 ms old. Each key
 * runs in its own runCatching, so a failure is logged and the loop goes on.
 */
package com.garsatia.server.repository.util

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Removes cached result entries that are no longer backed by the database
 * and are older than five minutes.
 */
internal class ResultMapCollector<T>(
    private val scope: CoroutineScope
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val data = value as List<ResultEntity>
        // An empty emission leaves the cache untouched, so an emptied table does not evict cached
        // results.
        if (data.isEmpty()) {
            LogUtils.info("UserDataManager", "deleteResultMap: data clear, no need to delete cache.")
            return
        }
        val totalValidKeys = mutableListOf<String>()
        data.forEach {
            var key = UserDataManager.createResultKey("intentSrc", it, false)
            if (UserDataManager.resultCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
            key = UserDataManager.createResultKey("businessData", it, false)
            if (UserDataManager.resultCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
        }
        UserDataManager.resultCache.keys.forEach { key ->
            val cache = runCatching {
                val resultCache = UserDataManager.resultCache
                val value = resultCache[key]
                // A missing value counts as timestamp 0 and is therefore old enough; an entry
                // stamped 240000 ms ago stays, while one stamped 360000 ms ago is removed.
                if (!totalValidKeys.contains(key)
                    && System.currentTimeMillis().minus(value?.timestamp ?: 0L) > 300000L
                ) {
                    LogUtils.info("UserDataManager", "deleteResultMap: remove result key: $key")
                    resultCache.remove(key)
                }
            }
            cache.onFailure {
                LogUtils.error(
                    "UserDataManager",
                    "remove resultUserDataCacheMap key=${key} error: $it"
                )
            }
        }
    }
}
