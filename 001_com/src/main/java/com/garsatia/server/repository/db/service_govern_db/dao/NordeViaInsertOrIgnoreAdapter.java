/*
 * Binds NordeViaEntity objects into an insert-or-ignore statement on the fluid_cloud table. Room
 * prepares the SQL from createQuery, then calls bind for each entity with the eleven values in the
 * column order of that SQL. String fields may be null and are bound as SQL NULL, while numeric
 * fields are always bound as integers. This means a mismatch between bind order and the column
 * list silently stores values in the wrong columns.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.entry.NordeViaEntity;
import androidx.sqlite.db.SupportSQLiteStatement;


/**
 * Inserts NordeViaEntity rows; a row that collides on a constraint is silently skipped and the
 * existing row kept.
 */
public final class NordeViaInsertOrIgnoreAdapter extends EntityInsertionAdapter {
    public NordeViaInsertOrIgnoreAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object o) {
        // The cast throws ClassCastException if anything other than a NordeViaEntity is passed.
        NordeViaEntity entity = (NordeViaEntity) o;
        // Nullable getters are checked before binding, because bindString does not accept null.
        if (entity.getServiceId() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, entity.getServiceId());
        }
        // SQLite integers are 64-bit, so each int getter is widened to long; no value is lost.
        supportSqliteStatement.bindLong(2, (long) entity.getSupportEntry());
        supportSqliteStatement.bindLong(3, (long) entity.getServiceType());
        if (entity.getIcon() == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindString(4, entity.getIcon());
        }
        if (entity.getName() == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, entity.getName());
        }
        supportSqliteStatement.bindLong(6, (long) entity.getCloseEntry());
        supportSqliteStatement.bindLong(7, (long) entity.getServiceSwitch());
        supportSqliteStatement.bindLong(8, (long) entity.getDeleteLabel());
        if (entity.getSettingUrl() == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindString(9, entity.getSettingUrl());
        }
        // versionCode is bound without a cast, so its getter already yields a value bindLong
        // accepts.
        supportSqliteStatement.bindLong(10, entity.getVersionCode());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        supportSqliteStatement.bindLong(11, entity.isThirdType() ? 1 : 0);
    }

    @Override
    public final String createQuery() {
        // With OR IGNORE, a row that breaks a constraint is dropped for that row only, and the
        // rest of a batch still goes in.
        return "INSERT OR IGNORE INTO `fluid_cloud` (`serviceId`,`supportEntry`,`serviceType`,`icon`,`name`,`closeEntry`,`serviceSwitch`,`deleteLabel`,`settingUrl`,`versionCode`,`isThirdType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }
}
