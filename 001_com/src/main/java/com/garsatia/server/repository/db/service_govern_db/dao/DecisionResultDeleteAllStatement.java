/*
 * Holds a reusable Room statement that empties the decision_result table. It has no placeholders,
 * so it runs as soon as it is acquired.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DecisionResultDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from decision_result";
    }

    public DecisionResultDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
