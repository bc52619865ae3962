/*
 * Wraps the ActionMappingDao from the ServiceGovernDatabase singleton so each call catches any
 * Throwable, passes it with the database to DatabaseThrowableHandler.handleDbError, and returns a
 * fallback instead. The database and the inner dao are both lazy, so getInstance is not called
 * until a method first runs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.ActionMapping
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * SafeDBDao封装层,所有Dao方法不向外抛出数据库异常
 */
class ActionMappingSafeDao : ActionMappingDao {

    val database: ServiceGovernDatabase by lazy {
        ServiceGovernDatabase.getInstance()
    }

    private val dao: ActionMappingDao by lazy {
        database.getActionMappingDao()
    }

    override fun getAllActionMappings(): List<ActionMapping>? {
        // The database is resolved before runCatching, outside the catch; the inner dao is first
        // resolved inside it, so an error from getActionMappingDao is caught and handled.
        val database = this.database
        return runCatching {
            dao.getAllActionMappings()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            // Unlike the other methods, a failure here returns null, not an empty value, so
            // callers can tell a failed read from an empty table.
            null
        }
    }

    override fun insertActionMappings(mappingList: List<ActionMapping>): LongArray {
        val database = this.database
        return runCatching {
            dao.insertActionMappings(mappingList)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            // The null from the failure branch becomes an empty array, so a failed insert looks
            // like zero rows inserted.
            null
        } ?: longArrayOf()
    }

    override fun clear() {
        val database = this.database
        runCatching {
            dao.clear()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
    }

    override fun countActionMappings(): Int {
        val database = this.database
        return runCatching {
            dao.countActionMappings()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: 0
    }
}
