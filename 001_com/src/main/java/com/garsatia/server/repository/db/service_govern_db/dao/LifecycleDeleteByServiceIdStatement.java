/*
 * Holds a reusable Room statement deleting every service_lifecycle_table row for one service id,
 * whatever its instance, scene or action; the id binds at index 1.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LifecycleDeleteByServiceIdStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_lifecycle_table where service_id=?";
    }

    public LifecycleDeleteByServiceIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
