/*
 * Holds a reusable Room statement that empties system_decision_result; unlike the entity deletion
 * adapter it takes no arguments and removes every row.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SystemResultDeleteAllStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from system_decision_result";
    }

    public SystemResultDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
