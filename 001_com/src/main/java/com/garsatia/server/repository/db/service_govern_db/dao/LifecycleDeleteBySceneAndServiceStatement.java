/*
 * Room shared statement deleting service_lifecycle_table rows for one scene and service pair: bind
 * scene_id at index 1, then service_id at index 2, in that order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LifecycleDeleteBySceneAndServiceStatement extends SharedSQLiteStatement {
    public LifecycleDeleteBySceneAndServiceStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_lifecycle_table where scene_id=? and service_id=?";
    }
}
