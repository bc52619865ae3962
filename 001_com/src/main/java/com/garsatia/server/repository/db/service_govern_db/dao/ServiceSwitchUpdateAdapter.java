/*
 * Updates a service_switch_entity row from a ServiceSwitchEntity through Room. bind fills thirteen
 * placeholders. The first eleven set every column in insert order, and the last two repeat the sub
 * domain and brand code, so the WHERE clause picks the row whose pair equals the entity's.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

public final class ServiceSwitchUpdateAdapter extends EntityDeletionOrUpdateAdapter<ServiceSwitchEntity> {
    public ServiceSwitchUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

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
        if (serviceSwitchEntity.getDomain() == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, serviceSwitchEntity.getDomain());
        }
        supportSqliteStatement.bindLong(4, serviceSwitchEntity.getSupportType());
        supportSqliteStatement.bindLong(5, serviceSwitchEntity.getBrandSwitch());
        supportSqliteStatement.bindLong(6, serviceSwitchEntity.getSubDomainSwitch());
        supportSqliteStatement.bindLong(7, serviceSwitchEntity.getDomainSwitch());
        supportSqliteStatement.bindLong(8, serviceSwitchEntity.getCloseEntry());
        supportSqliteStatement.bindLong(9, serviceSwitchEntity.getSupportEntry());
        supportSqliteStatement.bindLong(10, serviceSwitchEntity.getTypeFlag());
        supportSqliteStatement.bindLong(11, serviceSwitchEntity.getSubdomainEnable());
        // Positions 12 and 13 locate the row using the same values written at positions 1 and 2,
        // so this update leaves an entity's sub domain and brand code unchanged. A null in either
        // binds NULL, which matches no row and updates nothing.
        if (serviceSwitchEntity.getSubDomain() == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, serviceSwitchEntity.getSubDomain());
        }
        if (serviceSwitchEntity.getBrandCode() == null) {
            supportSqliteStatement.bindNull(13);
        } else {
            supportSqliteStatement.bindString(13, serviceSwitchEntity.getBrandCode());
        }
    }

    /**
     * With UPDATE OR ABORT, a constraint violation fails the statement and rolls back its changes
     * instead of removing the conflicting row, unlike the UPDATE OR REPLACE used for negative
     * feedback.
     */
    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE OR ABORT `service_switch_entity` SET `sub_domain` = ?,`brand_code` = ?,`domain` = ?,`support_type` = ?,`brand_switch` = ?,`sub_domain_switch` = ?,`domain_switch` = ?,`close_entry` = ?,`support_entry` = ?,`type_flag` = ?,`subdomain_enable` = ? WHERE `sub_domain` = ? AND `brand_code` = ?";
    }
}
