/*
 * Holds a reusable Room statement that deletes decision_result rows whose serviceId equals the
 * value bound at index 1. Binding null deletes nothing, because serviceId = NULL is never true.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DecisionResultDeleteByServiceIdStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from decision_result where serviceId = ?";
    }

    public DecisionResultDeleteByServiceIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
