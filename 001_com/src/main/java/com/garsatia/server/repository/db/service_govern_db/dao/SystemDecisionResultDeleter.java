/*
 * Deletes only the system_decision_result rows whose serviceCategory is 1, leaving the rows of
 * every other category; it takes no parameters.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SystemDecisionResultDeleter extends SharedSQLiteStatement {
    public SystemDecisionResultDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from system_decision_result where serviceCategory = 1";
    }
}
