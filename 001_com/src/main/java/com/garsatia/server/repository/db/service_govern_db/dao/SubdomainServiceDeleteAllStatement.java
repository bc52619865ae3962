/*
 * Supplies Room with a reusable statement with no parameters that removes every row of
 * subDomain_service_cache_table, clearing the whole cache in one execution.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SubdomainServiceDeleteAllStatement extends SharedSQLiteStatement {
    public SubdomainServiceDeleteAllStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from subDomain_service_cache_table";
    }
}
