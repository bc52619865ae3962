/*
 * Holds a reusable delete that clears every preview_debug_result row for one sub-domain.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeletePreviewBySubDomainStatement extends SharedSQLiteStatement {
    public DeletePreviewBySubDomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // A NULL argument deletes nothing, because "subDomain = NULL" is never true in SQL.
        return "delete from preview_debug_result where subDomain = ?";
    }
}
