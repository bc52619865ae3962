/*
 * Holds a reusable Room statement that deletes scene_decision_result rows whose serviceId equals
 * the value bound at index 1. A null binding matches nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneResultDeleteByServiceIdStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from scene_decision_result where serviceId = ?";
    }

    public SceneResultDeleteByServiceIdStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
