/*
 * Holds a shared, reusable SQL statement that deletes every row of intent_cache; it takes no
 * parameters, so callers bind nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class IntentCacheClearStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM intent_cache";
    }

    public IntentCacheClearStatement(RoomDatabase database) {
        super(database);
    }
}
