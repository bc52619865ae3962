/*
 * Guards every decision-result DAO call so that database errors never reach the caller. Each
 * method reads the lazily created database, forwards the call to the DAO that database supplies,
 * and catches any Throwable. A caught error goes to DatabaseThrowableHandler.handleDbError
 * together with the database, and the method then returns a fallback. The fallback is null for
 * nullable results, 0 for counts, or an empty array, list, cursor or flow. Callers therefore have
 * to treat those fallbacks as possible failures, not only as empty data.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.database.MatrixCursor
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * ServiceGovern db impl.
 */
class SafeDecisionResultDao : DecisionResultDao {

    /**
     * The first access reads the database property, so a failure in getDecisionResultDao is thrown
     * inside each method's try block and is handled there.
     */
    val service: DecisionResultDao by lazy {
        database.getDecisionResultDao()
    }

    /**
     * The shared instance is fetched on first use only; the default lazy initializer is
     * synchronized, so concurrent first calls resolve it once.
     */
    val database: ServiceGovernDatabase by lazy {
        ServiceGovernDatabase.getInstance()
    }

    override fun getAll(): List<ResultEntity>? {
        // The database is read before the try block so the catch clause can pass it to the
        // handler. A failure while resolving it is therefore thrown to the caller rather than
        // handled.
        val db = database
        return try {
            service.getAll()
        } catch (throwable: Throwable) {
            // The handler only receives the error; the fallback null returned next is what the
            // caller sees for this nullable query.
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    /**
     * On failure the caller gets an empty row-id array rather than null, so the result size of 0
     * is the only sign that nothing was inserted.
     */
    override fun insertAll(result: List<ResultEntity>): LongArray {
        val db = database
        return try {
            service.insertAll(result)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: LongArray(0)
    }

    override fun clear(): Int {
        val db = database
        return try {
            service.clear()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }

    override fun deleteByServiceId(serviceId: String): Int {
        val db = database
        return try {
            service.deleteByServiceId(serviceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }

    /** The decision results of a previewed service (PreviewManager's call). */
    fun deletePreviewResult(serviceId: String): Int = deleteByServiceId(serviceId)

    override fun getByServiceId(serviceId: String): ResultEntity? {
        val db = database
        return try {
            service.getByServiceId(serviceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    override fun findAllByPackageName(packageName: String): List<ResultEntity>? {
        val db = database
        return try {
            service.findAllByPackageName(packageName)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    /**
     * On failure a MatrixCursor with no columns and no rows is returned, so the caller can still
     * iterate and close it without a null check.
     */
    override fun rawQueryCursor(query: SupportSQLiteQuery): Cursor {
        val db = database
        return try {
            service.rawQueryCursor(query)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: MatrixCursor(arrayOf<String>())
    }

    override fun deleteEntities(results: List<ResultEntity>): Int {
        val db = database
        return try {
            service.deleteEntities(results)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }

    /**
     * Only the creation of the flow is guarded. Errors raised later while collecting it are not
     * caught here, and the fallback flowOf() completes without emitting anything.
     */
    override fun observeAll(): Flow<List<ResultEntity>> {
        val db = database
        return try {
            service.observeAll()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: flowOf()
    }

    override fun findByServiceId(serviceId: String): List<ResultEntity>? {
        val db = database
        return try {
            service.findByServiceId(serviceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    override fun rawQueryList(query: SupportSQLiteQuery): List<ResultEntity>? {
        val db = database
        return try {
            service.rawQueryList(query)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    /**
     * Failure returns 0, which reads the same as a delete that matched no subdomain.
     */
    override fun deleteBySubdomains(subdomains: ArrayList<String>): Int {
        val db = database
        return try {
            service.deleteBySubdomains(subdomains)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }

    override fun findByServiceIds(serviceIds: List<String>): List<ResultEntity>? {
        val db = database
        return try {
            service.findByServiceIds(serviceIds)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    override fun findFirstName(action: String): String? {
        val db = database
        return try {
            service.findFirstName(action)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    override fun findByAction(action: String): List<ResultEntity>? {
        val db = database
        return try {
            service.findByAction(action)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        }
    }

    override fun deleteByServiceInstanceId(serviceInstanceId: String): Int {
        val db = database
        return try {
            service.deleteByServiceInstanceId(serviceInstanceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }

    /**
     * The non-null return type is kept by falling back to an empty list, so a failed lookup looks
     * like a package with no entries.
     */
    override fun listByPackage(pkg: String): List<String> {
        val db = database
        return try {
            service.listByPackage(pkg)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: listOf()
    }

    /**
     * A count of 0 is returned on failure, so callers cannot tell a database error from an action
     * that has no stored results.
     */
    override fun countByAction(action: String): Int {
        val db = database
        return try {
            service.countByAction(action)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(db, throwable)
            null
        } ?: 0
    }
}
