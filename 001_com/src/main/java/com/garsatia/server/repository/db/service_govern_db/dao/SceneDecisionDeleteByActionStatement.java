/*
 * Supplies Room with a reusable delete of every scene_decision_result row whose action equals the
 * parameter bound at index 1. Rows with a NULL action never match.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionDeleteByActionStatement extends SharedSQLiteStatement {
    public SceneDecisionDeleteByActionStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from scene_decision_result where action = ?";
    }
}
