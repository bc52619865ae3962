/*
 * Shared Room statement that deletes service_mapping rows whose action equals the one bound
 * argument; binding NULL deletes nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceMappingDeleteByAction extends SharedSQLiteStatement {
    public ServiceMappingDeleteByAction(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "delete from service_mapping where action = ?";
    }
}
