/*
 * Runs a caller-built query and returns its raw Cursor to the caller.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;


import androidx.sqlite.db.SupportSQLiteQuery;

public interface RawQueryDao {
    Cursor rawQuery(SupportSQLiteQuery query);
}
