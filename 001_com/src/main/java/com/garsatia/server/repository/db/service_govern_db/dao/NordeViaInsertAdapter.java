/*
 * Binds a NordeViaEntity onto an INSERT OR REPLACE into fluid_cloud, so Room's insertion adapter
 * can write one or many service records through a single prepared statement. A row that clashes on
 * a unique constraint is replaced instead of aborting the batch.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.entry.NordeViaEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class NordeViaInsertAdapter extends androidx.room.EntityInsertionAdapter<NordeViaEntity> {
    public NordeViaInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `fluid_cloud` (`serviceId`,`supportEntry`,`serviceType`,`icon`,`name`,`closeEntry`,`serviceSwitch`,`deleteLabel`,`settingUrl`,`versionCode`,`isThirdType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, NordeViaEntity value) {
        // bindString cannot take null, so each nullable text field goes through bindNull instead.
        if (value.getServiceId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getServiceId());
        }
        statement.bindLong(2, value.getSupportEntry());
        statement.bindLong(3, value.getServiceType());
        if (value.getIcon() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getIcon());
        }
        if (value.getName() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.getName());
        }
        statement.bindLong(6, value.getCloseEntry());
        statement.bindLong(7, value.getServiceSwitch());
        statement.bindLong(8, value.getDeleteLabel());
        if (value.getSettingUrl() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, value.getSettingUrl());
        }
        statement.bindLong(10, value.getVersionCode());
        // isThirdType is a boolean, stored as an integer: true binds 1 and false binds 0.
        statement.bindLong(11, value.isThirdType() ? 1L : 0L);
    }
}
