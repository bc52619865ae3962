/*
 * Holds a reusable Room statement that removes every row from domain_cloud_entity; it takes no
 * arguments, so callers only acquire, execute and release it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DomainCloudDeleteAllStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from domain_cloud_entity";
    }

    public DomainCloudDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
