/*
 * Holds a reusable Room statement that empties scene_decision_result. It takes no arguments and
 * needs no binding before it runs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SceneResultDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from scene_decision_result";
    }

    public SceneResultDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
