/*
 * Binds OcsCacheData into an insert on ocs_cache_table with two parameters, the package name and
 * then the check time.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData;

public final class OcsCacheInserter extends EntityInsertionAdapter {
    public OcsCacheInserter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // OR REPLACE deletes a row that clashes on a unique constraint and writes the new one, so
        // inserting again does not fail.
        return "INSERT OR REPLACE INTO `ocs_cache_table` (`pkgName`,`checkTime`) VALUES (?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        OcsCacheData ocsCacheData = (OcsCacheData) obj;
        // A null package name goes in as SQL NULL; checkTime is bound as a long.
        if (ocsCacheData.getPkgName() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, ocsCacheData.getPkgName());
        }
        supportSqliteStatement.bindLong(2, ocsCacheData.getCheckTime());
    }
}
