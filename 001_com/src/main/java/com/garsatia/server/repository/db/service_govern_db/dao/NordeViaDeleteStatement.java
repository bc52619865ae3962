/*
 * Holds a shared, reusable statement that deletes the fluid_cloud rows whose serviceId equals the
 * single value callers bind at index 1.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NordeViaDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM fluid_cloud WHERE serviceId = (?)";
    }

    public NordeViaDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
