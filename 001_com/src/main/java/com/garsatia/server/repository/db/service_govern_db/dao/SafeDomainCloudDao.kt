/*
 * Implements DomainCloudDao by forwarding each call to the Room DAO of the SettingDatabase
 * singleton. Both the database and the DAO are resolved lazily on first use. Each override runs
 * the delegate inside runCatching, reports any Throwable to DatabaseThrowableHandler together with
 * the database, and then returns either the delegate's value or a neutral fallback: an empty
 * array, an empty list, null or 0.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

// Wraps the Room DAO: a failure is passed to the database error handler and an empty result is returned.
public class SafeDomainCloudDao : DomainCloudDao {
    /**
     * lazy's default mode is synchronized, so concurrent first calls share a single call to
     * getInstance.
     */
    private val databaseLazy: Lazy<SettingDatabase> = lazy {
        SettingDatabase.getInstance()
    }

    /**
     * Reading this also initializes databaseLazy. Because it is read inside runCatching, a failure
     * while obtaining the DAO is caught and handled like a query failure.
     */
    private val delegateLazy: Lazy<DomainCloudDao> = lazy {
        databaseLazy.value.getDomainCloudDao()
    }

    override fun insertAll(result: List<DomainCloudEntity>): LongArray {
        // The database is resolved outside runCatching. An exception from
        // SettingDatabase.getInstance therefore reaches the caller instead of the handler.
        val database: SettingDatabase = getDatabase()
        val insertResult: Result<LongArray> = runCatching { delegateLazy.value.insertAll(result) }
        insertResult.exceptionOrNull()?.let {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
        // On failure the caller gets an empty array rather than null.
        return insertResult.getOrNull() ?: LongArray(0)
    }

    override fun getAll(): List<DomainCloudEntity> {
        val database: SettingDatabase = getDatabase()
        val result: Result<List<DomainCloudEntity>> =
                runCatching { delegateLazy.value.getAll() }
        result.exceptionOrNull()?.let {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
        return result.getOrNull() ?: emptyList()
    }

    override fun findBySubDomain(subDomain: String): DomainCloudEntity? {
        val database: SettingDatabase = getDatabase()
        val result: Result<DomainCloudEntity?> =
                runCatching { delegateLazy.value.findBySubDomain(subDomain) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(database, it) }
        // Null here means either that no row matched or that an error was caught and reported.
        return result.getOrNull()
    }

    override fun clear(): Int {
        val database: SettingDatabase = getDatabase()
        val result: Result<Int> = runCatching { delegateLazy.value.clear() }
        result.exceptionOrNull()?.let {
            DatabaseThrowableHandler.handleDbError(database, it)
        }
        // 0 stands both for a clear that deleted nothing and for a failed one.
        return result.getOrNull() ?: 0
    }

    fun getDatabase(): SettingDatabase {
        return databaseLazy.value
    }

    override fun getRowCount(): Int {
        val database: SettingDatabase = getDatabase()
        val result: Result<Int> = runCatching { delegateLazy.value.getRowCount() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(database, it) }
        // 0 covers both an empty table and a caught error.
        return result.getOrNull() ?: 0
    }
}
