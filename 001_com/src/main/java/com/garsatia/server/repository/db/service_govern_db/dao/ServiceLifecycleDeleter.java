/*
 * Supplies the parameterless statement that removes every row of service_lifecycle_table; Room
 * compiles this SharedSQLiteStatement once and reuses it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceLifecycleDeleter extends SharedSQLiteStatement {
    public ServiceLifecycleDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM service_lifecycle_table";
    }
}
