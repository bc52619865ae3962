/*
 * Writes a ServiceSwitchEntity into service_switch_entity through Room, which compiles the
 * createQuery SQL once and calls bind to fill its eleven placeholders before each insert. The
 * three text fields (sub domain, brand code and domain) come first and are null-checked. The eight
 * numeric switch and flag fields follow as longs.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity;

public final class ServiceSwitchInsertAdapter extends EntityInsertionAdapter<ServiceSwitchEntity> {
    public ServiceSwitchInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    // androidx.room.EntityInsertionAdapter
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
        // The numeric fields are bound without a null check, in the same order as support_type
        // through subdomain_enable in the column list, so index 4 through 11 must line up with
        // those columns.
        supportSqliteStatement.bindLong(4, serviceSwitchEntity.getSupportType());
        supportSqliteStatement.bindLong(5, serviceSwitchEntity.getBrandSwitch());
        supportSqliteStatement.bindLong(6, serviceSwitchEntity.getSubDomainSwitch());
        supportSqliteStatement.bindLong(7, serviceSwitchEntity.getDomainSwitch());
        supportSqliteStatement.bindLong(8, serviceSwitchEntity.getCloseEntry());
        supportSqliteStatement.bindLong(9, serviceSwitchEntity.getSupportEntry());
        supportSqliteStatement.bindLong(10, serviceSwitchEntity.getTypeFlag());
        supportSqliteStatement.bindLong(11, serviceSwitchEntity.getSubdomainEnable());
    }

    /**
     * With INSERT OR REPLACE, a row that collides with an existing unique key overwrites the
     * stored one. If sub domain and brand code form the key, re-inserting a switch for the same
     * pair replaces it.
     */
    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `service_switch_entity` (`sub_domain`,`brand_code`,`domain`,`support_type`,`brand_switch`,`sub_domain_switch`,`domain_switch`,`close_entry`,`support_entry`,`type_flag`,`subdomain_enable`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }
}
