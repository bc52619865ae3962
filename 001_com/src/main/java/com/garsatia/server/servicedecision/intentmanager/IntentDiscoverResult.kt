package com.garsatia.server.servicedecision.intentmanager

import app.seedling.SeedlingCacheInfo
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity

/**
 * 意图发现结果
 */
data class IntentDiscoverResult<T> (
    val intent: T,
    val serviceList: List<SeedlingCacheInfo>?,
    val decisionResult: ResultEntity?
)
