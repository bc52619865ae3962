/*
 * Updates the version of the data_version row that matches an entity's dataType; Room binds each
 * DataVersion through bind.
 */
package com.oplus.ums.card.configuration.data;

import androidx.room.RoomDatabase;

import com.oplus.ums.card.configuration.data.entity.DataVersion;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;


public final class DataVersionUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        // OR ABORT stops the statement and undoes its change on a constraint violation.
        return "UPDATE OR ABORT `data_version` SET `dataType` = ?,`version` = ? WHERE `dataType` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object obj) {
        DataVersion dataVersion = (DataVersion) obj;
        // dataType fills both SET and WHERE, so the key is rewritten to itself. dataType 2 with
        // version "v5" changes only the version of row 2.
        supportSqliteStatement.bindLong(1, dataVersion.getDataType());
        supportSqliteStatement.bindString(2, dataVersion.getVersion());
        supportSqliteStatement.bindLong(3, dataVersion.getDataType());
    }

    public DataVersionUpdateAdapter(RoomDatabase database) {
        super(database);
    }
}
