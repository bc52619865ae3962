/*
 * Supplies Room with a reusable delete of every negative_feedback_table row whose service_id
 * equals the parameter bound at index 1. This removes all reasons and instances for that service.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NegativeFeedBackDeleteByServiceIdStatement extends SharedSQLiteStatement {
    public NegativeFeedBackDeleteByServiceIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from negative_feedback_table where service_id=?";
    }
}
