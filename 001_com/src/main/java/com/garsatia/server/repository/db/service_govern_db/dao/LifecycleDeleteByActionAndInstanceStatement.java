/*
 * Holds a reusable Room statement deleting service_lifecycle_table rows that match both an action
 * and a service instance id; callers bind the action at index 1, the instance id at 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LifecycleDeleteByActionAndInstanceStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_lifecycle_table where `action` = ? and service_instance_id =?";
    }

    public LifecycleDeleteByActionAndInstanceStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
