/*
 * Supplies Room with a reusable delete statement that removes every decision_result row whose
 * action equals the single parameter, which the caller binds at index 1 before executing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DecisionResultDeleteByActionStatement extends SharedSQLiteStatement {
    public DecisionResultDeleteByActionStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from decision_result where action = ?";
    }
}
