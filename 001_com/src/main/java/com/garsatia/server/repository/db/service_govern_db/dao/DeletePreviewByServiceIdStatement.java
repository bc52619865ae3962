/*
 * Holds a Room shared statement that deletes the preview_debug_result rows for one service;
 * callers bind the serviceId at index 1 before executing it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePreviewByServiceIdStatement extends SharedSQLiteStatement {
    public DeletePreviewByServiceIdStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from preview_debug_result where serviceId = ?";
    }
}
