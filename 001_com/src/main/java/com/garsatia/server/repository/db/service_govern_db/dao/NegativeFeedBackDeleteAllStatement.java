/*
 * Supplies Room with a reusable statement that empties negative_feedback_table. It has no
 * parameters, so callers execute it without binding anything.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NegativeFeedBackDeleteAllStatement extends SharedSQLiteStatement {
    public NegativeFeedBackDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM negative_feedback_table";
    }
}
