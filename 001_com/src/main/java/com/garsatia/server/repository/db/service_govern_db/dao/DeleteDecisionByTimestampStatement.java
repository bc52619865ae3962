/*
 * Holds a reusable delete for system_decision_result rows that share a timestamp and a service.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteDecisionByTimestampStatement extends SharedSQLiteStatement {
    public DeleteDecisionByTimestampStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // Bind the timestamp to index 1 and serviceId to index 2; swapping them compares each
        // value against the wrong column.
        return "delete from system_decision_result where timestamp = ? AND serviceId = ? ";
    }
}
