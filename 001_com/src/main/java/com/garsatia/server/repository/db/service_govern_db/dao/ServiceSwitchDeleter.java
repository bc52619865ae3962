/*
 * Supplies the parameterless statement that deletes all service_switch_entity rows; Room compiles
 * this shared statement once and reuses it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceSwitchDeleter extends SharedSQLiteStatement {
    public ServiceSwitchDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_switch_entity";
    }
}
