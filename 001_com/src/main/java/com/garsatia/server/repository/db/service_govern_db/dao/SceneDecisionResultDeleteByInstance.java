/*
 * Shared Room statement that deletes each scene_decision_result row whose serviceInstanceId equals
 * the one bound argument; a NULL argument deletes nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneDecisionResultDeleteByInstance extends SharedSQLiteStatement {
    public SceneDecisionResultDeleteByInstance(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from scene_decision_result where serviceInstanceId = ?";
    }
}
