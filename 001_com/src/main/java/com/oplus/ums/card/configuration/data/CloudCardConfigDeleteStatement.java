/*
 * Shared statement that empties CloudCardConfig entirely. Room lets callers acquire and release
 * one compiled copy instead of compiling it for each use.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CloudCardConfigDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM CloudCardConfig";
    }

    public CloudCardConfigDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
