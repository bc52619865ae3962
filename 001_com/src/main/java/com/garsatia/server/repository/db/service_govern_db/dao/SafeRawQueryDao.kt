/*
 * Runs raw queries through the local repository database's cursor DAO, reporting any error and
 * returning an empty cursor instead of null. Both the database and the DAO are created lazily on
 * first use.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import android.database.MatrixCursor
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import context.AppContextHolder

/**
 * Runs raw queries safely: on a database error it is reported and an empty cursor is returned.
 */
class SafeRawQueryDao : RawQueryCursorDao {

    private val database by lazy {
        LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
    }
    private val rawQueryDao by lazy {
        database.rawQueryCursorDao()
    }

    override fun rawQuery(query: SupportSQLiteQuery): Cursor? {
        // The database is read outside runCatching, so a failure in getInstance propagates. The
        // rawQueryDao lazy is inside the lambda, so its failure is reported.
        val db = database
        val result = runCatching {
            rawQueryDao.rawQuery(query)
        }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // The declared type is nullable, but the elvis always supplies a MatrixCursor with no
        // columns and no rows. Callers therefore get a cursor that is empty on error.
        return result.getOrNull()
            ?: MatrixCursor(
                emptyArray()
            )
    }
}
