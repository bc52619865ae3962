/*
 * Stamps service entities with the current time and hands them to a SafeServiceRepository, which
 * also serves each service with its cards. Building a manager initialises the shared
 * CloudEntityStore and creates both DAOs.
 */
package com.garsatia.server.repository.support

import com.garsatia.server.repository.db.service_govern_db.dao.SafeNordeViaDao
import cloud.CloudEntityStore
import app.service.entity.ServiceEntity
import app.service.entity.ServiceWithCards
import app.repository.dao.SafeServiceRepository

class ServiceCacheManager {
    val entityCache: SafeServiceRepository
    val serviceDao: SafeNordeViaDao

    companion object {
        /**
         * JvmField makes this a plain static field for Java callers; Volatile makes a write
         * visible to other threads.
         */
        @JvmField
        @Volatile
        var instance: ServiceCacheManager? = null

    }

    constructor() {
        entityCache = SafeServiceRepository()
        // Runs on every construction, so each new manager calls init on the shared store again.
        CloudEntityStore.instance.init()
        serviceDao = SafeNordeViaDao()
    }

    fun cacheServices(serviceEntities: ArrayList<ServiceEntity>): List<Long> {
        // Taken once before the loop so every entity in one call gets the same updateTime.
        val nowTimestamp = System.currentTimeMillis()
        // map returns the same objects, so the caller's entities are changed in place.
        val filteredEntities = serviceEntities.map {
            it.updateTime = nowTimestamp
            it
        }
        // A fresh ArrayList copy is passed, and the repository's Long list is returned as is.
        return entityCache.getByPackageNames(ArrayList(filteredEntities))
    }

    /** The stored services of [serviceIds], each with its cards. */
    fun getSeedlingsByServiceIds(serviceIds: List<String>): List<ServiceWithCards> =
        entityCache.getCardInfosByServiceIds(serviceIds.toMutableList())


}
