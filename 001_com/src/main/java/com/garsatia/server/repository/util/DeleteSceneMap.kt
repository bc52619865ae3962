package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn

/**
 * Drops stale scene cache entries whenever the scene data changes.
 */
internal suspend fun CoroutineScope.deleteSceneMap(allData: Flow<List<SceneResultEntity>>) {
    allData.collect(SceneMapCollector(this))
    allData.launchIn(this)
}
