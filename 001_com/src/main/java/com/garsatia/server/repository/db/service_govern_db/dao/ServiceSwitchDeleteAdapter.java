/*
 * Deletes one service_switch_entity row, identified by a ServiceSwitchEntity's sub domain and
 * brand code. These are the only two fields bind reads, so the entity's other fields play no part
 * in which row is removed.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

public final class ServiceSwitchDeleteAdapter extends EntityDeletionOrUpdateAdapter<ServiceSwitchEntity> {
    public ServiceSwitchDeleteAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Index 1 takes the sub domain and index 2 the brand code, matching the order of the WHERE
     * clause. A null in either binds NULL, and since = NULL is never true, nothing is deleted.
     */
    @Override
    // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, ServiceSwitchEntity serviceSwitchEntity) {
        if (serviceSwitchEntity.getSubDomain() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, serviceSwitchEntity.getSubDomain());
        }
        if (serviceSwitchEntity.getBrandCode() == null) {
            supportSqliteStatement.bindNull(2);
        } else {
            supportSqliteStatement.bindString(2, serviceSwitchEntity.getBrandCode());
        }
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "DELETE FROM `service_switch_entity` WHERE `sub_domain` = ? AND `brand_code` = ?";
    }
}
