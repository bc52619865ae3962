/*
 * Holds one reusable statement that empties card_service_intent_mapping; it takes no arguments and
 * removes every row at once.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Room's shared statement compiles this SQL once and hands the same statement out again on later
 * acquires.
 */
public final class DeleteCardIntentMappingStatement extends SharedSQLiteStatement {
    public DeleteCardIntentMappingStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM card_service_intent_mapping";
    }
}
