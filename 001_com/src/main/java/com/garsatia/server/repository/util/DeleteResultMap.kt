package com.garsatia.server.repository.util

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn

/**
 * Drops stale result cache entries whenever the result data changes.
 */
internal suspend fun CoroutineScope.deleteResultMap(allData: Flow<List<ResultEntity>>) {
    allData.collect(ResultMapCollector(this))
    allData.launchIn(this)
}
