/*
 * Guards the service lifecycle DAO of the lazily created ServiceGovernDatabase. Each call runs the
 * inner DAO inside runCatching, reports any Throwable with the database to
 * DatabaseThrowableHandler, and returns a fallback of an empty list, 0 or 0L. The database is
 * fetched before the call so the handler sees the same instance. The inner DAO is built from that
 * database only on first use.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Delegates to the Room DAO, reporting failures through [DatabaseThrowableHandler]
 * and returning a default value instead of throwing.
 */
internal class ServiceLifeCycleDaoGuard : ServiceLifeCycleDao {
    private val databaseLazy: Lazy<ServiceGovernDatabase> =
        lazy { ServiceGovernDatabase.getInstance() }
    /**
     * Resolving this lazy first resolves the database lazy, so the first DAO call is what opens
     * the database.
     */
    private val lifeCycleDaoLazy: Lazy<ServiceLifeCycleDao> =
        lazy { database.getServiceLifecycleDao() }

    val database: ServiceGovernDatabase
        get() = databaseLazy.value

    private val lifeCycleDao: ServiceLifeCycleDao
        get() = lifeCycleDaoLazy.value

    override fun getAllServiceLifeCycles(): List<ServiceLifeCycleEntity> {
        // The database is obtained outside runCatching, so an exception while getting it
        // propagates to the caller.
        val database = this.database
        return runCatching { lifeCycleDao.getAllServiceLifeCycles() }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: emptyList()
    }

    override fun deleteServiceLifeCycleByKeys(serviceId: String, instanceId: String): Int {
        val database = this.database
        return runCatching { lifeCycleDao.deleteServiceLifeCycleByKeys(serviceId, instanceId) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0
    }

    override fun insertServiceLifeCycle(entity: ServiceLifeCycleEntity): Long {
        val database = this.database
        return runCatching { lifeCycleDao.insertServiceLifeCycle(entity) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0L
    }

    override fun deleteServiceLifeCycleById(sceneId: Long): Int {
        val database = this.database
        // The argument is forwarded unchanged to the inner method of the same name.
        return runCatching { lifeCycleDao.deleteServiceLifeCycleById(sceneId) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0
    }

    override fun deleteServiceLifeCycleByActionAndInstance(action: String, instanceId: String): Int {
        val database = this.database
        return runCatching { lifeCycleDao.deleteServiceLifeCycleByActionAndInstance(action, instanceId) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0
    }

    override fun deleteServiceLifeCycleBySceneAndAction(sceneId: Long, action: String): Int {
        val database = this.database
        return runCatching { lifeCycleDao.deleteServiceLifeCycleBySceneAndAction(sceneId, action) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0
    }
}
