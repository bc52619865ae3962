/*
 * Prunes UserDataManager.sceneCache each time the database flow emits its list of
 * SceneResultEntity rows. For each row it rebuilds the "intentSrc" and "businessData" scene keys
 * and marks those found in the cache as valid. Any other key is removed once its entry is more
 * than 300000 ms old. Each key runs in its own runCatching, so a failure is logged and the loop
 * goes on.
 */
package com.garsatia.server.repository.util

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Removes cached scene entries that are no longer backed by the database
 * and are older than five minutes.
 */
internal class SceneMapCollector<T>(
    private val scope: CoroutineScope
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val data = value as List<SceneResultEntity>
        // An empty emission leaves the cache untouched, so an emptied table does not evict cached
        // scenes.
        if (data.isEmpty()) {
            LogUtils.info("UserDataManager", "deleteSceneMap: data clear, no need to delete cache.")
            return
        }
        val totalValidKeys = mutableListOf<String>()
        data.forEach {
            var key = UserDataManager.createSceneKey(it, "intentSrc")
            if (UserDataManager.sceneCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
            key = UserDataManager.createSceneKey(it, "businessData")
            if (UserDataManager.sceneCache.containsKey(key)) {
                totalValidKeys.add(key)
            }
        }
        UserDataManager.sceneCache.keys.forEach { key ->
            val cache = runCatching {
                val sceneResultCache = UserDataManager.sceneCache
                val value = sceneResultCache[key]
                // A missing value counts as timestamp 0 and is therefore old enough; an entry
                // stamped 240000 ms ago stays, while one stamped 360000 ms ago is removed.
                if (!totalValidKeys.contains(key)
                    && System.currentTimeMillis().minus(value?.timestamp ?: 0L) > 300000L
                ) {
                    LogUtils.info("UserDataManager", "deleteSceneMap: remove result key: $key")
                    sceneResultCache.remove(key)
                }
            }
            cache.onFailure {
                LogUtils.error(
                    "UserDataManager",
                    "remove sceneUserDataCacheMap key=${key} error: $it"
                )
            }
        }
    }
}
