/*
 * Supplies Room with a reusable delete of every subDomain_service_cache_table row whose subdomain
 * equals the value bound at index 1, leaving other subdomains cached.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SubdomainServiceDeleteBySubdomainStatement extends SharedSQLiteStatement {
    public SubdomainServiceDeleteBySubdomainStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "delete from subDomain_service_cache_table where subdomain = ?";
    }
}
