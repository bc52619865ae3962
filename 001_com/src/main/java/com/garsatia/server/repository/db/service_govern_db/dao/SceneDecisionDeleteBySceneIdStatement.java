/*
 * Supplies Room with a reusable delete that removes every scene_decision_result row for the
 * sceneId bound at index 1, whatever its service or action.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionDeleteBySceneIdStatement extends SharedSQLiteStatement {
    public SceneDecisionDeleteBySceneIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from scene_decision_result where sceneId = ?";
    }
}
