/*
 * Shared Room statement that sets closeEntry and serviceSwitch for one serviceId in fluid_cloud,
 * skipping rows whose serviceType is 1; it binds the arguments in that order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NordeViaSwitchAndCloseEntryUpdate extends SharedSQLiteStatement {
    public NordeViaSwitchAndCloseEntryUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE fluid_cloud SET closeEntry = ?,serviceSwitch = ? WHERE serviceId = ? and serviceType != 1";
    }
}
