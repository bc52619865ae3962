/*
 * Wraps the PreviewResultDao from PreviewDebugDatabase so that every call runs inside runCatching
 * and reports any Throwable to DatabaseThrowableHandler. Unlike the lazy wrappers, this class
 * fetches the database and the DAO while it is being constructed. An exception during that lookup
 * reaches whoever creates the object.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.PreviewDebugDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

// Database errors are reported to DatabaseThrowableHandler and turned into empty results.
class PreviewResultDaoSafe : PreviewResultDao {
    private val database = PreviewDebugDatabase.getInstance()

    /**
     * Resolved once, when the object is constructed, rather than on first use.
     */
    private val dao: PreviewResultDao = PreviewDebugDatabase.getInstance().getPreviewResultDao()

    /**
     * After a failure this returns null rather than an empty list.
     */
    override fun getAll(): List<PreviewResultEntity>? =
        runCatching { dao.getAll() }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()

    override fun insertAll(result: ArrayList<PreviewResultEntity>): LongArray =
        runCatching { dao.insertAll(result) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: longArrayOf()

    /**
     * After a failure this returns 0, the same as a delete that removes no rows.
     */
    override fun clear(): Int =
        runCatching { dao.clear() }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull() ?: 0

    override fun findByServiceId(serviceId: String): PreviewResultEntity? =
        runCatching { dao.findByServiceId(serviceId) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()

    /**
     * The caller's query is passed to the DAO unchanged; its SQL and bound arguments are entirely
     * up to the caller.
     */
    override fun rawQueryList(query: SupportSQLiteQuery): List<PreviewResultEntity>? =
        runCatching { dao.rawQueryList(query) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()
}
