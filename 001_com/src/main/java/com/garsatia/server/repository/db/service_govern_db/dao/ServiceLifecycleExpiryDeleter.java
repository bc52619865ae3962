/*
 * Deletes the lifecycle rows whose expiry has passed, treating expire_time as minutes added to
 * update_time in milliseconds; for example, update_time 1000 and expire_time 2 give 121000, and
 * the row is removed once the bound time exceeds that.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceLifecycleExpiryDeleter extends SharedSQLiteStatement {
    public ServiceLifecycleExpiryDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_lifecycle_table where (update_time + expire_time * 60 * 1000) < ?";
    }
}
