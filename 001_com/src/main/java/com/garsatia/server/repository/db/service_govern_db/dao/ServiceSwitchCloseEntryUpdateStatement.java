/*
 * Holds a reusable Room update that sets close_entry to the value bound at index 1. It affects
 * rows whose sub_domain equals the one subdomain_table returns for the brand name at index 2. If
 * several sub-domains match, SQLite compares only against the first one the subquery yields.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ServiceSwitchCloseEntryUpdateStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "update service_switch_entity set close_entry = (?) where sub_domain = (select distinct sub_domain from subdomain_table where brand_name = (?))";
    }

    public ServiceSwitchCloseEntryUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
