/*
 * Wraps each ServiceCacheDao operation so that a database failure is reported and an empty result
 * comes back instead. The database and the inner DAO are created lazily on first use, and the DAO
 * is taken from that database. Each method fetches the database first, then calls the same-named
 * method on the inner DAO. On failure it passes both the database and the throwable to
 * DatabaseThrowableHandler.handleDbError. In suspend methods, coroutine cancellation is rethrown
 * rather than reported.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import app.seedling.SeedlingCacheInfoById
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.runBlocking

// Delegates to the real DAO and reports database errors instead of throwing them.
class SeedlingCacheInfoByIdSafeDao : ServiceCacheDao {

    /**
     * Kotlin's default lazy is synchronized, so getInstance runs at most once per wrapper even if
     * several threads make the first call together.
     */
    private val databaseLazy: Lazy<ServiceGovernDatabase> = lazy {
        ServiceGovernDatabase.getInstance()
    }

    /**
     * Resolving through getDatabase means the first DAO access also initialises the database.
     */
    private val daoLazy: Lazy<ServiceCacheDao> = lazy {
        getDatabase().getServiceCacheByIdDao()
    }

    fun getDatabase(): ServiceGovernDatabase {
        return databaseLazy.value
    }

    fun getDao(): ServiceCacheDao {
        return daoLazy.value
    }


    override suspend fun queryAll(): List<SeedlingCacheInfoById> {
        // The database is fetched outside the try, so an error from getInstance reaches the caller
        // unhandled, while errors from getDao are handled.
        val db = getDatabase()
        return try {
            getDao().queryAll()
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops instead of being logged as a database error
            // and given an empty list.
            throw e
        } catch (t: Throwable) {
            // Any other Throwable is caught and handed to the shared handler together with the
            // database.
            DatabaseThrowableHandler.handleDbError(db, t)
            // Callers get the same empty list for a failure as for a table with no rows.
            emptyList()
        }
    }

    override suspend fun queryServiceByIdsInTime(idList: ArrayList<String>, startRealition: Long, endRealition: Long): List<SeedlingCacheInfoById> {
        val db = getDatabase()
        return try {
            getDao().queryServiceByIdsInTime(idList, startRealition, endRealition)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, t)
            emptyList()
        }
    }

    override suspend fun queryServiceByIds(ids: ArrayList<String>): List<SeedlingCacheInfoById> {
        val db = getDatabase()
        return try {
            getDao().queryServiceByIds(ids)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, t)
            emptyList()
        }
    }

    /**
     * This method is not suspending, so it has no cancellation branch and every Throwable goes to
     * the handler.
     */
    override fun getServiceCachesByIds(ids: List<String>): List<SeedlingCacheInfoById> {
        val db = getDatabase()
        return try {
            getDao().getServiceCachesByIds(ids)
        } catch (t: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, t)
            emptyList()
        }
    }

    override suspend fun insertService(services: ArrayList<SeedlingCacheInfoById>): LongArray {
        val db = getDatabase()
        return try {
            getDao().insertService(services)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, t)
            // On failure no row ids come back, so callers see zero inserted rows.
            longArrayOf()
        }
    }

    override suspend fun deleteByIds(ids: List<String>) {
        val db = getDatabase()
        try {
            getDao().deleteByIds(ids)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // Returns Unit, so a failed delete is only reported and the caller cannot detect it.
            DatabaseThrowableHandler.handleDbError(db, t)
        }
    }

    /** Removes one service from the cache (PreviewManager's call). */
    fun removeService(serviceId: String) = runBlocking { deleteByIds(listOf(serviceId)) }
}
