/*
 * Supplies the parameterless statement that empties discovery_intent; Room compiles this
 * SharedSQLiteStatement once and reuses it between calls.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DiscoveryIntentDeleter extends SharedSQLiteStatement {
    public DiscoveryIntentDeleter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM discovery_intent";
    }
}
