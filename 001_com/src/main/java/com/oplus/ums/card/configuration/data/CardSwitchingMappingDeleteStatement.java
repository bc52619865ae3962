/*
 * Shared statement that deletes every row of card_switching_mapping, with no condition.
 * deleteAllMappings acquires and releases it around each run.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CardSwitchingMappingDeleteStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "DELETE FROM card_switching_mapping";
    }

    public CardSwitchingMappingDeleteStatement(RoomDatabase database) {
        super(database);
    }
}
