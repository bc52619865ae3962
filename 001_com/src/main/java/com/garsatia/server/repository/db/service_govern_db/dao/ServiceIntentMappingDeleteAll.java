/*
 * Shared Room statement that removes every row of service_intent_mapping; it takes no arguments,
 * so nothing is bound before it runs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceIntentMappingDeleteAll extends SharedSQLiteStatement {
    public ServiceIntentMappingDeleteAll(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM service_intent_mapping";
    }
}
