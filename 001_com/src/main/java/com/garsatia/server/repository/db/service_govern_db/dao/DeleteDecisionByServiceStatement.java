/*
 * Holds a reusable delete for system_decision_result rows that match both a service and a service
 * instance.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteDecisionByServiceStatement extends SharedSQLiteStatement {
    public DeleteDecisionByServiceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // The caller binds serviceId to index 1 and serviceInstanceId to index 2; only rows
        // matching both are deleted.
        return "delete from system_decision_result where serviceId = ? and serviceInstanceId = ?";
    }
}
