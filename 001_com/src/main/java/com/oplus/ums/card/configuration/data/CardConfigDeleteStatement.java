/*
 * Reusable statement that empties the CardConfig table with no condition. Room's acquire and
 * release share one compiled copy between callers.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CardConfigDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM CardConfig";
    }

    public CardConfigDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
