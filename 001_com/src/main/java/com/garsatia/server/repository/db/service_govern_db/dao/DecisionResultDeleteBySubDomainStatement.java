/*
 * Holds a reusable Room statement that deletes decision_result rows whose subDomain equals the
 * value bound at index 1. Binding null matches no row, so nothing is removed.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DecisionResultDeleteBySubDomainStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from decision_result where subDomain = ?";
    }

    public DecisionResultDeleteBySubDomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
