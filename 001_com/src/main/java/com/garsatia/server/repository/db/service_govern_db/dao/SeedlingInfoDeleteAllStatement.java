/*
 * Supplies Room with a reusable statement with no parameters that removes every row of the
 * seedling_info table in one execution.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SeedlingInfoDeleteAllStatement extends SharedSQLiteStatement {
    public SeedlingInfoDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM seedling_info";
    }
}
