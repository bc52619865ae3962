/*
 * Runs a query that the caller built and returns its rows as a Cursor, which may be null.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RawQueryCursorDao {
    @Nullable
    Cursor rawQuery(@NotNull androidx.sqlite.db.SupportSQLiteQuery query);
}
