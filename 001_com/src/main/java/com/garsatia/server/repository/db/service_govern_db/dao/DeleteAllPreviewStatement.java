/*
 * Holds a Room shared statement that empties preview_debug_result; it has no placeholders, so
 * callers execute it without binding anything.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllPreviewStatement extends SharedSQLiteStatement {
    public DeleteAllPreviewStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from preview_debug_result";
    }
}
