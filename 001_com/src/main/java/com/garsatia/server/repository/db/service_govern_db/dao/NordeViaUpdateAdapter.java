/*
 * Binds a NordeViaEntity into an UPDATE of its fluid_cloud row, matched by serviceId. Room
 * prepares the SQL from createQuery and then calls bind for each entity. The first eleven
 * parameters set every column from the entity. The twelfth is the match key, so an update always
 * rewrites the whole row and never only the fields that changed.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.entry.NordeViaEntity;
import androidx.sqlite.db.SupportSQLiteStatement;


public final class NordeViaUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    public NordeViaUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT ends the statement on a constraint violation and undoes its changes, but it
        // leaves earlier statements in the transaction in place.
        return "UPDATE OR ABORT `fluid_cloud` SET `serviceId` = ?,`supportEntry` = ?,`serviceType` = ?,`icon` = ?,`name` = ?,`closeEntry` = ?,`serviceSwitch` = ?,`deleteLabel` = ?,`settingUrl` = ?,`versionCode` = ?,`isThirdType` = ? WHERE `serviceId` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, Object o) {
        // The cast throws ClassCastException if anything other than a NordeViaEntity is passed.
        NordeViaEntity nordeViaEntity = (NordeViaEntity) o;
        // Parameter 1 rewrites serviceId with its current value, because the same getter also
        // supplies the WHERE key at index 12.
        if (nordeViaEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, nordeViaEntity.getServiceId());
        }
        // Int getters are widened to long for SQLite's 64-bit integers; the order from index 2 to
        // index 11 must match the SET list.
        supportSqliteStatement.bindLong(2, (long) nordeViaEntity.getSupportEntry());
        supportSqliteStatement.bindLong(3, (long) nordeViaEntity.getServiceType());
        if (nordeViaEntity.getIcon() == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindString(4, nordeViaEntity.getIcon());
        }
        if (nordeViaEntity.getName() == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, nordeViaEntity.getName());
        }
        supportSqliteStatement.bindLong(6, (long) nordeViaEntity.getCloseEntry());
        supportSqliteStatement.bindLong(7, (long) nordeViaEntity.getServiceSwitch());
        supportSqliteStatement.bindLong(8, (long) nordeViaEntity.getDeleteLabel());
        if (nordeViaEntity.getSettingUrl() == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindString(9, nordeViaEntity.getSettingUrl());
        }
        supportSqliteStatement.bindLong(10, nordeViaEntity.getVersionCode());
        // The boolean flag is stored as 1 or 0, because SQLite has no boolean type.
        supportSqliteStatement.bindLong(11, nordeViaEntity.isThirdType() ? 1 : 0);
        // Index 12 fills the WHERE clause. A null serviceId binds NULL, and "serviceId = NULL" is
        // never true in SQL, so such an entity updates no row.
        if (nordeViaEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, nordeViaEntity.getServiceId());
        }
    }
}
