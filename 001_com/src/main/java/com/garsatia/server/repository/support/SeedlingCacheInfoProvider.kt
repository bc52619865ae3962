/*
 * Wraps the service-governance database's cache DAOs so that no database error reaches callers.
 * Every DAO call is made inside a try block, and any Throwable goes to DatabaseThrowableHandler
 * together with the database. The call then returns a fixed fallback value: null for the map
 * queries, an empty list, an empty LongArray, or -1 or 0 for counts. On top of these single calls,
 * clearCache and updateCache group several writes into one Room transaction. queryServicesByIds
 * filters the in-time query result in memory.
 */
package com.garsatia.server.repository.support

import androidx.room.withTransaction

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.dao.DiscoveryIntentDao
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoDao
import com.garsatia.server.repository.util.DatabaseThrowableHandler

import app.seedling.ActionInfo
import app.seedling.DiscoveryIntent
import app.seedling.SeedlingCacheInfo

/**
 * Implements both DAO interfaces by delegation, so callers can use it wherever either DAO is
 * expected and get the error-absorbing behaviour.
 */
class SeedlingCacheInfoProvider(
    db: ServiceGovernDatabase
) : SeedlingCacheInfoDao, DiscoveryIntentDao {

    /**
     * Kept so that each catch block can pass it to handleDbError and so that the combined
     * operations can open transactions on it.
     */
    private val database: ServiceGovernDatabase = db
    /**
     * Both DAOs are fetched once at construction and reused for every call.
     */
    internal val seedlingCacheDao: SeedlingCacheInfoDao = db.getSeedlingCacheInfoDao()
    internal val intentCacheDao: DiscoveryIntentDao = db.getDiscoveryIntentDao()

    /**
     * Returns null rather than an empty map on failure, so callers can tell a failed query from
     * one that found no services.
     */
    override suspend fun queryInTimeServices(startTime: Long, endTime: Long, nowTime: Long)
        : Map<ActionInfo, List<SeedlingCacheInfo>>? =
        try {
            seedlingCacheDao.queryInTimeServices(startTime, endTime, nowTime)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
            null
        }

    override suspend fun queryInTimeServices(
        actions: ArrayList<String>,
        startTime: Long,
        endTime: Long,
        nowTime: Long
    ): Map<ActionInfo, List<SeedlingCacheInfo>>? =
        try {
            seedlingCacheDao.queryInTimeServices(actions, startTime, endTime, nowTime)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
            null
        }

    override suspend fun queryServices(actions: ArrayList<String>)
        : Map<ActionInfo, List<SeedlingCacheInfo>>? =
        try {
            seedlingCacheDao.queryServices(actions)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
            null
        }

    override suspend fun queryOverTimeServices(
        actions: ArrayList<String>,
        startTime: Long,
        endTime: Long
    ): Map<ActionInfo, List<SeedlingCacheInfo>>? =
        try {
            seedlingCacheDao.queryOverTimeServices(actions, startTime, endTime)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
            null
        }

    /**
     * Unlike the other overrides, this one is not suspend, so it runs on the caller's thread; on
     * failure it yields an empty list.
     */
    override fun queryByIds(serviceIds: List<String>): List<SeedlingCacheInfo> = try {
        seedlingCacheDao.queryByIds(serviceIds)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    override suspend fun queryService(serviceKey: String): List<SeedlingCacheInfo> = try {
        seedlingCacheDao.queryService(serviceKey)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    override suspend fun queryIntentsByActions(actions: ArrayList<String>)
        : List<DiscoveryIntent> = try {
        intentCacheDao.queryIntentsByActions(actions)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    override suspend fun queryIntentsDesc(): List<DiscoveryIntent> = try {
        intentCacheDao.queryIntentsDesc()
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    override suspend fun queryIntentsExceptActionsDesc(actions: ArrayList<String>)
        : List<DiscoveryIntent> = try {
        intentCacheDao.queryIntentsExceptActionsDesc(actions)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    /**
     * Returns -1 on failure, which no successful delete count can equal.
     */
    override suspend fun clearServiceCache(): Int = try {
        seedlingCacheDao.clearServiceCache()
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        -1
    }

    override suspend fun clearIntentCache(): Int = try {
        seedlingCacheDao.clearIntentCache()
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        -1
    }

    /**
     * On failure the result is an empty LongArray, so callers see no row ids.
     */
    override suspend fun insertService(seedlingCacheInfos: List<SeedlingCacheInfo>): LongArray =
        try {
            seedlingCacheDao.insertService(seedlingCacheInfos)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
            LongArray(0)
        }

    override suspend fun updateIntents(discoveryIntent: List<DiscoveryIntent>): LongArray = try {
        intentCacheDao.updateIntents(discoveryIntent)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        LongArray(0)
    }

    override suspend fun queryActionInfoByActions(actions: ArrayList<String>)
        : List<ActionInfo> = try {
        seedlingCacheDao.queryActionInfoByActions(actions)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        emptyList()
    }

    /**
     * Returns -1 on failure, the same marker the clear methods use.
     */
    override suspend fun deleteIntentsByAction(action: List<String>): Int = try {
        intentCacheDao.deleteIntentsByAction(action)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        -1
    }

    override suspend fun clearDiscoveryIntent(): Int = try {
        intentCacheDao.clearDiscoveryIntent()
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        -1
    }

    override suspend fun updateQuery(keys: ArrayList<ActionInfo?>)
        : LongArray = try {
        seedlingCacheDao.updateQuery(keys)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        LongArray(0)
    }

    /**
     * Unlike the clear and delete methods, this one falls back to 0, so a failed call looks the
     * same as one that removed no rows.
     */
    override suspend fun deleteInvalid(timeStamp: Long): Int = try {
        seedlingCacheDao.deleteInvalid(timeStamp)
    } catch (e: Throwable) {
        DatabaseThrowableHandler.handleDbError(database, e)
        0
    }

    /** Clear the cache */
    suspend fun clearCache() {
        // The three clears run in one transaction. Room rolls back on an exception, so either all
        // of them take effect or none do; the error is then swallowed here.
        try {
            database.withTransaction {
                intentCacheDao.clearDiscoveryIntent()
                // The clearing calls go straight to the raw DAOs, not to this class's wrapped
                // overrides. An exception therefore escapes the transaction block and triggers the
                // rollback instead of being turned into -1 inside it.
                seedlingCacheDao.clearIntentCache()
                seedlingCacheDao.clearServiceCache()
            }
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
        }
    }

    /** Update the cache
     * @param cacheAll Map<ActionInfo, List<SeedlingCacheInfo>>
     * @param intents List<DiscoveryIntent>
     */
    suspend fun updateCache(
        cacheAll: Map<ActionInfo, List<SeedlingCacheInfo>>,
        intents: List<DiscoveryIntent>
    ) {
        try {
            // All writes for this update run inside a single transaction, made from this provider,
            // the intents and cacheAll. Any throw rolls the whole update back and is handled below
            // without reaching the caller.
            database.withTransaction(
                SeedlingCacheInfoProviderUpdateCacheClosure2x1(this, intents, cacheAll)
            )
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, e)
        }
    }

    /** Query the cache
     * @param serviceIds ArrayList<String>
     * @param startTime Long
     * @param endTime Long
     * @param nowTime Long
     * @return List<SeedlingCacheInfo>
     */
    suspend fun queryServicesByIds(
        serviceIds: ArrayList<String>,
        startTime: Long,
        endTime: Long,
        nowTime: Long
    ): List<SeedlingCacheInfo> {
        // Uses the wrapped query, so a database failure arrives as null and ends in an empty list.
        val inTimeServices =
            queryInTimeServices(startTime, endTime, nowTime) ?: return emptyList()
        val allData = ArrayList<SeedlingCacheInfo>()
        // The action keys are dropped and every action's list is merged into one flat list.
        for ((_, data) in inTimeServices) {
            allData.addAll(data ?: emptyList())
        }
        // The in-memory filter checks each row against the ArrayList one by one. A row listed
        // under two actions appears twice. Example: with ids ["a"] and {A1:[a,b], A2:[a]}, the
        // result is [a, a].
        return allData.filter {
            it.serviceId in serviceIds
        }
    }
}
