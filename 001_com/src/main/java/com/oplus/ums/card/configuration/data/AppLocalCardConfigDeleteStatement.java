/*
 * Clears the whole AppLocalCardConfig table with one Room statement. Room compiles the SQL from
 * createQuery and reuses it across calls.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AppLocalCardConfigDeleteStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM AppLocalCardConfig";
    }

    public AppLocalCardConfigDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
