/*
 * Makes every SceneResultDao call fail softly by wrapping the DAO that ServiceGovernDatabase
 * provides. Each override resolves the database, runs the real DAO call inside runCatching, passes
 * any throwable together with the database to DatabaseThrowableHandler.handleDbError, and then
 * returns a fallback instead of throwing. The fallbacks are null for nullable results, 0 for
 * counts, an empty LongArray for ids, an empty MatrixCursor or an empty flow. The database and the
 * inner DAO are created lazily on first use and then reused by all calls. getDatabase() runs
 * before runCatching, so only errors from building the DAO and from the call itself reach the
 * handler.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.database.MatrixCursor
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import androidx.sqlite.db.SupportSQLiteQuery

class SafeSceneResultDao: SceneResultDao {

    /**
     * Kotlin's default lazy is synchronized, so getInstance runs once even when several threads
     * make their first call at the same time.
     */
    @JvmField val databaseLazy = lazy { ServiceGovernDatabase.getInstance() }
    /**
     * Resolving the DAO goes through getDatabase, so the first getDao call also initializes
     * databaseLazy.
     */
    @JvmField val daoLazy = lazy { getDatabase().getSceneDecisionResultDao() }
    fun getDatabase(): ServiceGovernDatabase = databaseLazy.value
    fun getDao(): SceneResultDao = daoLazy.value

    override fun getAll(): List<SceneResultEntity>? {
        val db = getDatabase()
        // A null result can mean either a caught failure or a null from the inner DAO, and callers
        // cannot tell which.
        return runCatching {
            getDao().getAll()
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    /**
     * On failure the result is an empty array, so a caller that checks the size sees the same
     * thing as inserting nothing.
     */
    override fun insertAll(result: List<SceneResultEntity>): LongArray {
        val db = getDatabase()
        return runCatching {
            getDao().insertAll(result)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: longArrayOf()
    }

    /**
     * 0 on failure is indistinguishable from no matching row.
     */
    override fun deleteBySceneAndService(sceneId: Long, serviceId: String): Int {
        val db = getDatabase()
        return runCatching {
            getDao().deleteBySceneAndService(sceneId, serviceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    override fun clear(): Int {
        val db = getDatabase()
        return runCatching {
            getDao().clear()
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    override fun deleteByInstanceId(serviceId: String): Int {
        val db = getDatabase()
        return runCatching {
            getDao().deleteByInstanceId(serviceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    override fun findByInstanceId(serviceId: String): SceneResultEntity? {
        val db = getDatabase()
        return runCatching {
            getDao().findByInstanceId(serviceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    override fun selectAllCursor(): Cursor? {
        val db = getDatabase()
        return runCatching {
            getDao().selectAllCursor()
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    /**
     * The return type is a non-null Cursor, so on failure this returns a MatrixCursor with no
     * columns and no rows; moveToFirst on it returns false.
     */
    override fun rawQueryCursor(query: SupportSQLiteQuery): Cursor {
        val db = getDatabase()
        return runCatching {
            getDao().rawQueryCursor(query)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }
            .getOrNull() ?: MatrixCursor(emptyArray<String>())
    }

    override fun deleteEntities(results: List<SceneResultEntity>): Int {
        val db = getDatabase()
        return runCatching {
            getDao().deleteEntities(results)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    /**
     * Only errors raised while creating the flow are caught here. Errors during later collection
     * happen outside runCatching. The fallback flowOf() completes at once without emitting a list.
     */
    override fun observeAll(): Flow<List<SceneResultEntity>> {
        val db = getDatabase()
        return runCatching {
            getDao().observeAll()
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
            ?: flowOf<List<SceneResultEntity>>()
    }

    override fun findAllByServiceId(serviceId: String): List<SceneResultEntity>? {
        val db = getDatabase()
        return runCatching {
            getDao().findAllByServiceId(serviceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    override fun findByIdAndInstance(id: Long, serviceId: String): SceneResultEntity? {
        val db = getDatabase()
        return runCatching {
            getDao().findByIdAndInstance(id, serviceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    override fun findLatest(sceneId: Long, action: String): SceneResultEntity? {
        val db = getDatabase()
        return runCatching {
            getDao().findLatest(sceneId, action)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    override fun findByIds(serviceIds:ArrayList<String>): List<SceneResultEntity>? {
        val db = getDatabase()
        return runCatching {
            getDao().findByIds(serviceIds)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    /**
     * A failed count returns 0, the same as an instance with no rows.
     */
    override fun countByInstanceId(serviceInstanceId: String): Int {
        val db = getDatabase()
        return runCatching {
            getDao().countByInstanceId(serviceInstanceId)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    override fun deleteBySceneAndAction(sceneId: Long, action: String): Int {
        val db = getDatabase()
        return runCatching {
            getDao().deleteBySceneAndAction(sceneId, action)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

    /**
     * clear and insertAll run in one transaction: if either fails, the table keeps its previous
     * rows and an empty array is returned.
     */
    fun replaceAll(results: List<SceneResultEntity>): LongArray {
        val db = getDatabase()
        return runCatching {
            // An exception from either step leaves runInTransaction, aborts the transaction and
            // reaches the outer runCatching.
            db.runInTransaction<LongArray> {
                // This calls the raw DAO, not the wrapped clear(), so a failure here stops the
                // transaction instead of being swallowed while insertAll goes ahead. clear must
                // come before insertAll, or it would delete the rows just inserted.
                getDao().clear()
                getDao().insertAll(results)
            }
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: longArrayOf()
    }

}
