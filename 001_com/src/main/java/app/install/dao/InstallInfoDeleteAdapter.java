/*
 * Room adapter that deletes one install_info row per entity by matching its hash column, binding
 * the entity's hash as the query's only parameter.
 */
package app.install.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.install.InstallInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InstallInfoDeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public InstallInfoDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `install_info` WHERE `hash` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object installInfo) {
        InstallInfo installInfo2 = (InstallInfo) installInfo;
        // A null hash binds SQL NULL, and `hash = NULL` is never true, so that entity deletes no
        // row.
        if (installInfo2.hash == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, installInfo2.hash);
        }
    }
}
