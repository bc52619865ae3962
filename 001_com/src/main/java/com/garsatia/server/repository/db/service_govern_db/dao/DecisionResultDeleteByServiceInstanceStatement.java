/*
 * Supplies Room with a reusable delete of all decision_result rows for one serviceInstanceId,
 * bound at index 1. A NULL binding matches no rows, because an SQL = comparison with NULL is never
 * true.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DecisionResultDeleteByServiceInstanceStatement extends SharedSQLiteStatement {
    public DecisionResultDeleteByServiceInstanceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from decision_result where serviceInstanceId = ?";
    }
}
