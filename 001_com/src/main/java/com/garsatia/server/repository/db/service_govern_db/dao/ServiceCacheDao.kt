package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.SeedlingCacheInfoById

/**
 * Suspend DAO for service_cache_by_id, the seedling services fetched by their ids; all but
 * [getServiceCachesByIds] go through coroutines.
 */
interface ServiceCacheDao {
    suspend fun queryAll(): List<SeedlingCacheInfoById>

    /**
     * The services of the given ids whose validTime plus [startRealition] is at least
     * [endRealition].
     */
    suspend fun queryServiceByIdsInTime(idList: ArrayList<String>, startRealition: Long, endRealition: Long): List<SeedlingCacheInfoById>

    suspend fun queryServiceByIds(ids: ArrayList<String>): List<SeedlingCacheInfoById>

    /**
     * This method does not suspend and returns a non-null list.
     */
    fun getServiceCachesByIds(ids: List<String>): List<SeedlingCacheInfoById>

    /** Returns the row ids, in input order. */
    suspend fun insertService(services: ArrayList<SeedlingCacheInfoById>): LongArray

    suspend fun deleteByIds(ids: List<String>)
}
