/*
 * Shared statement that removes every SeedlingLocalCardConfig row. Room hands out one compiled
 * copy through acquire and takes it back through release.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SeedlingLocalCardConfigDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM SeedlingLocalCardConfig";
    }

    public SeedlingLocalCardConfigDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
