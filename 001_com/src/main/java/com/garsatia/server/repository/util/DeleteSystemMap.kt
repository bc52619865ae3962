package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn

/**
 * Drops stale system cache entries whenever the system data changes.
 */
internal suspend fun CoroutineScope.deleteSystemMap(allData: Flow<List<SystemResultEntity>>) {
    allData.collect(SystemMapCollector(this))
    allData.launchIn(this)
}
