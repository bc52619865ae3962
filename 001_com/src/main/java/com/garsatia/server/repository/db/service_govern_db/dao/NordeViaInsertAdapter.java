package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.entry.NordeViaEntity;

/**
 * Insert-or-replace adapter for fluid cloud rows; inserting again with the same key overwrites the
 * stored row.
 */
public final class NordeViaInsertAdapter extends androidx.room.EntityInsertionAdapter<NordeViaEntity> {
    public NordeViaInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `fluid_cloud` (`serviceId`,`supportEntry`,`serviceType`,`icon`,`name`,`closeEntry`,`serviceSwitch`,`deleteLabel`,`settingUrl`,`versionCode`,`isThirdType`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(q3.g_2 statement, NordeViaEntity value) {
        if (value.getServiceId() == null) {
            statement.n0(1);
        } else {
            statement.W(1, value.getServiceId());
        }
        // Integer fields are bound straight without null checks; only string fields can be NULL.
        statement.d0(2, value.getSupportEntry());
        statement.d0(3, value.getServiceType());
        if (value.getIcon() == null) {
            statement.n0(4);
        } else {
            statement.W(4, value.getIcon());
        }
        if (value.getName() == null) {
            statement.n0(5);
        } else {
            statement.W(5, value.getName());
        }
        statement.d0(6, value.getCloseEntry());
        statement.d0(7, value.getServiceSwitch());
        statement.d0(8, value.getDeleteLabel());
        if (value.getSettingUrl() == null) {
            statement.n0(9);
        } else {
            statement.W(9, value.getSettingUrl());
        }
        statement.d0(10, value.getVersionCode());
        // The boolean is stored as 1 or 0 because SQLite has no boolean type.
        statement.d0(11, value.isThirdType() ? 1L : 0L);
    }
}
