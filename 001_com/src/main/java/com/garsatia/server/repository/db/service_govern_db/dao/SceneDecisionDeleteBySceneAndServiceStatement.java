/*
 * Supplies Room with a reusable delete of scene_decision_result rows that match both a sceneId and
 * a serviceId. The caller binds sceneId at index 1 and serviceId at index 2, in that order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionDeleteBySceneAndServiceStatement extends SharedSQLiteStatement {
    public SceneDecisionDeleteBySceneAndServiceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from scene_decision_result where sceneId = ? and serviceId = ?";
    }
}
