/*
 * Shared Room statement that sets closeEntry on the fluid_cloud rows of one serviceId; it binds
 * closeEntry first, then serviceId.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NordeViaCloseEntryUpdate extends SharedSQLiteStatement {
    public NordeViaCloseEntryUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE fluid_cloud SET closeEntry = ? WHERE serviceId = ?";
    }
}
