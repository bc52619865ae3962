/*
 * Holds a reusable Room statement that deletes subdomain_table rows whose sub_domain equals the
 * value bound at index 1. A null binding deletes nothing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SubdomainDeleteBySubDomainStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from subdomain_table where sub_domain = ?";
    }

    public SubdomainDeleteBySubDomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
