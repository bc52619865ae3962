/*
 * Holds a reusable Room statement deleting ocs_cache_table rows whose pkgName equals its one bound
 * argument; the parentheses around the placeholder do not change the match.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class OcsCacheDeleteByPkgStatement extends SharedSQLiteStatement {
    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM ocs_cache_table WHERE pkgName =(?)";
    }

    public OcsCacheDeleteByPkgStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
