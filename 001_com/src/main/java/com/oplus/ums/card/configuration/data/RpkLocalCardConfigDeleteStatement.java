/*
 * Shared statement that deletes every RpkLocalCardConfig row; nothing limits it to one package or
 * type.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class RpkLocalCardConfigDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM RpkLocalCardConfig";
    }

    public RpkLocalCardConfigDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
