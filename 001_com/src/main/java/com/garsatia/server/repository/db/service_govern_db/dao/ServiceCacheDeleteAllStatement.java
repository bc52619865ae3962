/*
 * Holds a reusable Room statement that deletes every row of service_cache. It takes no arguments,
 * so nothing has to be bound before it runs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceCacheDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM service_cache";
    }

    public ServiceCacheDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
