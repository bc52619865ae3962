/*
 * Room shared statement deleting service_lifecycle_table rows that match one action and one scene:
 * bind action at index 1 and scene_id at index 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LifecycleDeleteByActionAndSceneStatement extends SharedSQLiteStatement {
    public LifecycleDeleteByActionAndSceneStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Backticks keep action read as a column name, since ACTION is also an SQL keyword.
        return "delete from service_lifecycle_table where `action` = ? and scene_id =?";
    }
}
