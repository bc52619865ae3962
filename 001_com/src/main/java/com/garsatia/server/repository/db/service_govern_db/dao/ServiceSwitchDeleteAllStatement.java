/*
 * Supplies Room with a reusable statement with no parameters that removes every row of
 * service_switch_entity in one execution.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceSwitchDeleteAllStatement extends SharedSQLiteStatement {
    public ServiceSwitchDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM service_switch_entity";
    }
}
