/*
 * Room adapter that rewrites a whole install_info row from an InstallInfo, matching the row by
 * hash. bind fills the fifteen SET placeholders in column order, nulls becoming SQL NULL, then
 * binds the hash once more as the sixteenth placeholder for the WHERE clause; the adapter's handle
 * methods report how many rows changed.
 */
package app.install.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.install.InstallInfo;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class InstallInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public InstallInfoUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint violation, such as a clash with another row's unique key,
        // abort this statement and undo its changes while earlier statements in the transaction
        // stay. The hash both sets and matches the row, so an update can never move a row to a new
        // hash.
        return "UPDATE OR ABORT `install_info` SET `hash` = ?,`url` = ?,`serviceId` = ?,`name` = ?,`icons` = ?,`version` = ?,`versionCode` = ?,`runType` = ?,`permissions` = ?,`supportEntry` = ?,`installPath` = ?,`userDataPath` = ?,`installStatus` = ?,`lastUpdateTime` = ?,`lastUsedTime` = ? WHERE `hash` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object installInfo) {
        // Fields bind to placeholders 1 to 15 in createQuery's SET order; a changed column list
        // needs these indexes changed with it, and the WHERE index 16 shifts too.
        InstallInfo installInfo2 = (InstallInfo) installInfo;
        if (installInfo2.hash == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, installInfo2.hash);
        }
        if (installInfo2.url == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, installInfo2.url);
        }
        if (installInfo2.serviceId == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, installInfo2.serviceId);
        }
        if (installInfo2.name == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindString(4, installInfo2.name);
        }
        if (installInfo2.icons == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, installInfo2.icons);
        }
        if (installInfo2.version == null) {
            supportSqliteStatement.bindNull(6);
        } else {
            supportSqliteStatement.bindString(6, installInfo2.version);
        }
        if (installInfo2.versionCode == null) {
            supportSqliteStatement.bindNull(7);
        } else {
            supportSqliteStatement.bindLong(7, installInfo2.versionCode);
        }
        if (installInfo2.runType == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindString(8, installInfo2.runType);
        }
        if (installInfo2.permissions == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindString(9, installInfo2.permissions);
        }
        if (installInfo2.supportEntry == null) {
            supportSqliteStatement.bindNull(10);
        } else {
            // supportEntry is unboxed with intValue() and widened to long, so 1 is stored as 1.
            supportSqliteStatement.bindLong(10, installInfo2.supportEntry.intValue());
        }
        if (installInfo2.installPath == null) {
            supportSqliteStatement.bindNull(11);
        } else {
            supportSqliteStatement.bindString(11, installInfo2.installPath);
        }
        if (installInfo2.userDataPath == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, installInfo2.userDataPath);
        }
        // installStatus is bound with no null branch, so every update writes a number to it.
        supportSqliteStatement.bindLong(13, installInfo2.installStatus);
        if (installInfo2.lastUpdateTime == null) {
            supportSqliteStatement.bindNull(14);
        } else {
            supportSqliteStatement.bindLong(14, installInfo2.lastUpdateTime);
        }
        if (installInfo2.lastUsedTime == null) {
            supportSqliteStatement.bindNull(15);
        } else {
            supportSqliteStatement.bindLong(15, installInfo2.lastUsedTime);
        }
        // The same hash as placeholder 1 selects the row; a null hash binds NULL, which equals
        // nothing, so the update changes zero rows.
        if (installInfo2.hash == null) {
            supportSqliteStatement.bindNull(16);
        } else {
            supportSqliteStatement.bindString(16, installInfo2.hash);
        }
    }
}
