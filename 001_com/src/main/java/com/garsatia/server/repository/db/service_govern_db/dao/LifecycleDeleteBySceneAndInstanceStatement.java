/*
 * Holds a reusable Room statement deleting service_lifecycle_table rows that match both a scene id
 * and a service instance id; index 1 is scene_id, index 2 service_instance_id.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LifecycleDeleteBySceneAndInstanceStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_lifecycle_table where scene_id =? and service_instance_id =?";
    }

    public LifecycleDeleteBySceneAndInstanceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
