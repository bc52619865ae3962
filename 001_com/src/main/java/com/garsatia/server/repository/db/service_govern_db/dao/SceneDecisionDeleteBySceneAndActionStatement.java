/*
 * Deletes the scene_decision_result rows that match both a sceneId and an action, bound in that
 * order as parameters 1 and 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionDeleteBySceneAndActionStatement extends SharedSQLiteStatement {
    public SceneDecisionDeleteBySceneAndActionStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from scene_decision_result where sceneId = ? and action = ?";
    }
}
