package com.garsatia.server.repository.db.service_govern_db.dao;

import android.database.Cursor;

import sqlite.SqlQuery;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a caller-built query. The caller owns the returned cursor and must close it.
 */
public interface RawQueryDao {
    @NotNull
    Cursor rawQuery(@NotNull SqlQuery query);
}
