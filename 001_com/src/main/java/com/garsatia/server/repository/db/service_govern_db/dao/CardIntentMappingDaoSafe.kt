/*
 * Wraps the CardIntentMappingDao from ServiceGovernDatabase. Every call runs inside runCatching.
 * Any Throwable is passed to DatabaseThrowableHandler together with the database, and the caller
 * gets a fallback value instead of an exception. The database and the DAO are resolved lazily on
 * first use.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import app.seedling.ElleNo

// Database errors are reported to DatabaseThrowableHandler and turned into empty results.
class CardIntentMappingDaoSafe : CardIntentMappingDao {
    private val databaseLazy = lazy { ServiceGovernDatabase.getInstance() }
    private val daoLazy = lazy { databaseLazy.value.getCardIntentMappingDao() }
    override fun insertAll(mappingList: List<ElleNo?>): LongArray {
        // The database is resolved before runCatching so the failure handler can be given it; a
        // lookup of the DAO that fails happens inside runCatching and is reported like any other
        // error.
        val database = databaseLazy.value
        return runCatching {
            daoLazy.value.insertAll(mappingList)
        }.onFailure {
            // After a failure the caller gets an empty id array, which cannot be told apart from
            // inserting an empty list.
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull() ?: longArrayOf()
    }

    override fun clear() {
        val database = databaseLazy.value
        runCatching {
            daoLazy.value.clear()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
    }

    override fun count(): Int {
        val database = databaseLazy.value
        return runCatching {
            daoLazy.value.count()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull() ?: 0
    }

    override fun findByIds(action: ArrayList<String>): List<ElleNo?>? {
        val database = databaseLazy.value
        return runCatching {
            daoLazy.value.findByIds(action)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError(database, it)
        }.getOrNull()
    }

}
