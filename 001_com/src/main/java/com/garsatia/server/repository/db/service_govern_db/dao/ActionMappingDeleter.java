/*
 * Supplies the parameterless SQL that removes every row of action_mapping; as a
 * SharedSQLiteStatement, Room compiles it once and reuses it across calls.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ActionMappingDeleter extends SharedSQLiteStatement {
    public ActionMappingDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM action_mapping";
    }
}
