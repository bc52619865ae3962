/*
 * Shared Room statement that sets serviceSwitch on the fluid_cloud rows of one serviceId; unlike
 * the combined update, it has no serviceType filter.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NordeViaSwitchUpdate extends SharedSQLiteStatement {
    public NordeViaSwitchUpdate(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE fluid_cloud SET serviceSwitch = ? WHERE serviceId = ?";
    }
}
