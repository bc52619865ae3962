/*
 * A singleton object that hands out the service-cache DAO from CloudEntityManager; getInstance
 * returns the object itself for Java callers.
 */
package repository

import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoByIdSafeDao

/**
 * The service repositories: the service cache (service_cache_by_id).
 */
object RepositoryManager {
    @JvmStatic
    fun getInstance(): RepositoryManager = this

    @JvmStatic
    fun getServiceCache(): SeedlingCacheInfoByIdSafeDao = CloudEntityManager.serviceCacheDao()
}
