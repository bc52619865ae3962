/*
 * Holds a shared, reusable statement that sets deleteLabel on fluid_cloud rows matching a
 * serviceId; callers bind the label at index 1 and serviceId at 2.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class NordeViaDeleteLabelStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "UPDATE fluid_cloud SET deleteLabel = ? WHERE serviceId = (?)";
    }

    public NordeViaDeleteLabelStatement(RoomDatabase database) {
        super(database);
    }
}
