/*
 * Sets close_entry on all service_switch_entity rows with the given brand_code, binding the new
 * value first and the brand code second.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class CloseEntryUpdater extends SharedSQLiteStatement {
    public CloseEntryUpdater(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "update service_switch_entity set close_entry = (?) where brand_code = (?)";
    }
}
