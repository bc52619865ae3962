/*
 * Supplies Room with a reusable delete that clears all scene_decision_result rows whose subDomain
 * equals the value bound at index 1, whatever their scene or service.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionDeleteBySubDomainStatement extends SharedSQLiteStatement {
    public SceneDecisionDeleteBySubDomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from scene_decision_result where subDomain = ?";
    }
}
