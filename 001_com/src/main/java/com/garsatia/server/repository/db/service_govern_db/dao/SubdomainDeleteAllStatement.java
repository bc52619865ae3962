/*
 * Holds a reusable Room statement that deletes every row of subdomain_table. It has no
 * placeholders to bind.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SubdomainDeleteAllStatement extends SharedSQLiteStatement {
    @Override
    public final String createQuery() {
        return "delete from subdomain_table";
    }

    public SubdomainDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
