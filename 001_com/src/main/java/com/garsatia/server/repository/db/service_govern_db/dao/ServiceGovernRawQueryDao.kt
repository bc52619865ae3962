/*
 * Runs raw SQL queries against the lazily created ServiceGovernDatabase through its RawQueryDao.
 * Any Throwable is reported to DatabaseThrowableHandler, and an empty cursor is returned in its
 * place, so callers never receive null.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.database.MatrixCursor
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Delegates raw queries to the Room DAO; on failure the error is reported and an
 * empty cursor is returned.
 */
internal class ServiceGovernRawQueryDao : RawQueryDao {
    private val databaseLazy: Lazy<ServiceGovernDatabase> =
        lazy { ServiceGovernDatabase.getInstance() }
    private val rawQueryDaoLazy: Lazy<RawQueryDao> =
        lazy { database.getRawQueryDao() }

    internal val database: ServiceGovernDatabase
        get() = databaseLazy.value

    private val rawQueryDao: RawQueryDao
        get() = rawQueryDaoLazy.value

    override fun rawQuery(query: SupportSQLiteQuery): Cursor {
        val database = this.database
        val cursor = runCatching { rawQueryDao.rawQuery(query) }
            .onFailure { DatabaseThrowableHandler.handleDbError(database, it) }
            .getOrNull()
        // The fallback MatrixCursor has no columns and no rows, so moveToNext returns false at
        // once. The caller owns whichever cursor comes back and must close it.
        return cursor ?: MatrixCursor(emptyArray())
    }
}
