/*
 * Looks up seedling info by one service id or by several, through a CardConfigDao that is only
 * built on first use.
 */
package com.garsatia.server.repository.support

import com.garsatia.server.repository.db.service_govern_db.dao.SafeRawQueryDao
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.repository.util.CardConfigDao

class SeedlingInfoLookup {
    /**
     * Kotlin's default lazy mode synchronizes creation, so concurrent first calls still get one
     * shared CardConfigDao.
     */
    val lazyCache: Lazy<CardConfigDao> = lazy { CardConfigDao() }
    val seedlingDao = SafeRawQueryDao()

    /**
     * Returns the first match, or null when the DAO gives null or an empty list.
     */
    fun findSeedlingInfo(serviceId: String): SeedlingInfo? {
        return lazyCache.value.getSeedlingsByServiceId(serviceId)?.firstOrNull()
    }

    /**
     * Unlike findSeedlingInfo, this passes the whole list, or null, straight through.
     */
    fun getSeedlingInfoBy(serviceId: String): List<SeedlingInfo>? = lazyCache.value.getSeedlingsByServiceId(serviceId)

    fun findSeedlingInfos(serviceIds: List<String>): List<SeedlingInfo>? = lazyCache.value.getSeedlingsByServiceIds(serviceIds)
}
