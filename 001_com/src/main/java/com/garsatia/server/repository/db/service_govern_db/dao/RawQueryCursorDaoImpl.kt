/*
 * Hands raw SQL queries straight to the Room database, with no error handling, and returns the
 * live cursor to the caller.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import com.garsatia.server.repository.db.LocalRepositoryDatabase

class RawQueryCursorDaoImpl(
    database: LocalRepositoryDatabase,
) : RawQueryCursorDao {

    private val database: RoomDatabase

    init {
        this.database = database
    }

    override fun rawQuery(
        query: SupportSQLiteQuery
    ): Cursor {
        // RoomDatabase.query runs the query and returns an open Cursor, which the caller must
        // close.
        return database.query(query)
    }
}
