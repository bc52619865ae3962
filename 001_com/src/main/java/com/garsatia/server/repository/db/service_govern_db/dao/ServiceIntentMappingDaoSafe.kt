/*
 * Wraps the ServiceIntentDao from ServiceGovernDatabase. Every call goes through runCatching,
 * passes any Throwable to DatabaseThrowableHandler along with the database, and returns a fallback
 * instead. Both the database and the inner DAO are lazy, so neither is looked up until a method
 * first runs. Because the inner DAO is resolved inside runCatching, a failure to obtain it is
 * reported like a query failure.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import app.seedling.Mapping

// Database errors are reported to DatabaseThrowableHandler and turned into empty results.
class ServiceIntentMappingDaoSafe : ServiceIntentDao {
    /**
     * Public and lazy, so the first access from any method, or from outside the class, triggers
     * getInstance.
     */
    val database: ServiceGovernDatabase by lazy { ServiceGovernDatabase.getInstance() }
    private val dao: ServiceIntentDao by lazy { database.getServiceIntentMappingDao() }
    override fun findAll(): List<Mapping?>? {
        // The local copy shadows the property, so the failure lambda uses a database that was
        // already resolved before the DAO call.
        val database = database
        return runCatching {
            dao.findAll()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull()
    }

    override fun insertAll(mappingList: List<Mapping?>): LongArray {
        val database = database
        return runCatching {
            dao.insertAll(mappingList)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull() ?: longArrayOf()
    }

    override fun findByServiceId(serviceId: String): List<Mapping?>? {
        val database = database
        return runCatching {
            dao.findByServiceId(serviceId)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull()
    }

    override fun clear() {
        val database = database
        runCatching {
            // After a failure the error is only reported; clear returns normally and the rows may
            // still be there.
            dao.clear()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
    }

    override fun count(): Int {
        val database = database
        return runCatching {
            dao.count()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull() ?: 0
    }

    override fun findByIds(action: ArrayList<String>): List<Mapping?>? {
        val database = database
        return runCatching {
            dao.findByIds(action)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull()
    }
}
