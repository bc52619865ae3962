/*
 * Supplies Room with a reusable delete of every service_switch_entity row for the sub_domain bound
 * at index 1, across all brand codes under it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceSwitchDeleteBySubDomainStatement extends SharedSQLiteStatement {
    public ServiceSwitchDeleteBySubDomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from service_switch_entity where sub_domain = ?";
    }
}
