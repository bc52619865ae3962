/*
 * Shared Room statement that empties service_mapping with no arguments, unlike
 * ServiceMappingDeleteByAction, which deletes only the rows of one action.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceMappingDeleteAll extends SharedSQLiteStatement {
    public ServiceMappingDeleteAll(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from service_mapping";
    }
}
