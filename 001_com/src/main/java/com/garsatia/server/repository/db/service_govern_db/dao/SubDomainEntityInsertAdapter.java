/*
 * Writes SubDomainEntity objects into subdomain_table through Room, replacing any existing row
 * that conflicts on a key. Room compiles the 22-column query from createQuery once and calls bind
 * for each entity. bind fills placeholders 1 to 22 in the listed column order and writes SQL NULL
 * for each absent reference value.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

public final class SubDomainEntityInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // Column names such as min_platform_ersion are the table's own and must stay as written.
        // Values are matched by position, so a new column needs both an entry in this list and a
        // binding at the same index.
        return "INSERT OR REPLACE INTO `subdomain_table` (`sub_domain`,`brand_code`,`service_pkg_id`,`service_pkg_version`,`type`,`host_pkg_name`,`host_comp_name`,`min_host_version`,`min_platform_ersion`,`create_time`,`random_time`,`cloud_status`,`support_type`,`enable`,`brand_name`,`brand_icon`,`valid_time`,`appType`,`appPkg`,`appInstall`,`support_entry`,`brandDesc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public SubDomainEntityInsertAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Casts item to SubDomainEntity, so any other type throws ClassCastException; indexes start at
     * 1.
     */
    @Override
    public final void bind(SupportSQLiteStatement stmt, Object item) {
        SubDomainEntity value = (SubDomainEntity) item;
        if (value.getSubdomain() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getSubdomain());
        }
        if (value.getBrandCode() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getBrandCode());
        }
        if (value.getServicePkgId() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getServicePkgId());
        }
        // servicePkgVersion is bound with no null check, so it is always stored as an integer and
        // never as NULL.
        stmt.bindLong(4, value.getServicePkgVersion());
        if (value.getType() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getType());
        }
        if (value.getHostPkgName() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, value.getHostPkgName());
        }
        if (value.getHostCompName() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.getHostCompName());
        }
        // minHostVersion and minPlatformVersion are boxed numbers, tested for null before unboxing
        // and stored as NULL when unset.
        if (value.getMinHostVersion() == null) {
            stmt.bindNull(8);
        } else {
            stmt.bindLong(8, value.getMinHostVersion());
        }
        if (value.getMinPlatformVersion() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindLong(9, value.getMinPlatformVersion());
        }
        // Placeholders 10 to 14 are bound directly with bindLong and no null check, so those
        // columns are never NULL from this adapter.
        stmt.bindLong(10, value.getCreateTime());
        stmt.bindLong(11, value.getRandomTime());
        stmt.bindLong(12, value.getCloudStatus());
        stmt.bindLong(13, value.getSupportType());
        stmt.bindLong(14, value.getEnable());
        if (value.getBrandName() == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, value.getBrandName());
        }
        if (value.getBrandIcon() == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, value.getBrandIcon());
        }
        stmt.bindLong(17, value.getValidTime());
        // appType is null-checked before intValue, because calling intValue on null would throw
        // NullPointerException.
        if (value.getAppType() == null) {
            stmt.bindNull(18);
        } else {
            // The int from intValue is widened to long for bindLong, so an appType of 3 is stored
            // as the integer 3.
            stmt.bindLong(18, value.getAppType().intValue());
        }
        if (value.getAppPkg() == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, value.getAppPkg());
        }
        if (value.getAppInstall() == null) {
            stmt.bindNull(20);
        } else {
            // appInstall is converted the same way as appType: NULL when absent, otherwise its int
            // value stored as an integer.
            stmt.bindLong(20, value.getAppInstall().intValue());
        }
        // supportEntry is bound with no null check at index 21, leaving brandDesc to fill
        // placeholder 22, the last one.
        stmt.bindLong(21, value.getSupportEntry());
        if (value.getBrandDesc() == null) {
            stmt.bindNull(22);
        } else {
            stmt.bindString(22, value.getBrandDesc());
        }
    }
}
