/*
 * Writes a SubdomainServiceEntity into subDomain_service_cache_table through Room, which compiles
 * the createQuery SQL once and calls bind to fill its thirteen placeholders for each insert. Most
 * fields are nullable, so bind checks each one before choosing between bindNull and a typed bind.
 * Only cloud status, create time and random time are bound without a check. With INSERT OR
 * REPLACE, a new row whose unique key matches a stored one replaces it.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity;

public final class SubdomainServiceInsertAdapter extends EntityInsertionAdapter<SubdomainServiceEntity> {
    public SubdomainServiceInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * The index order follows the column list exactly, from subdomain at 1 to id at 13. Adding or
     * removing a column means renumbering every later index here and editing the SQL to match.
     */
    @Override
    // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement supportSqliteStatement, SubdomainServiceEntity subdomainServiceEntity) {
        if (subdomainServiceEntity.getSubdomain() == null) {
            supportSqliteStatement.bindNull(1);
        } else {
            supportSqliteStatement.bindString(1, subdomainServiceEntity.getSubdomain());
        }
        supportSqliteStatement.bindLong(2, subdomainServiceEntity.getCloudStatus());
        if (subdomainServiceEntity.getServicePkgId() == null) {
            supportSqliteStatement.bindNull(3);
        } else {
            supportSqliteStatement.bindString(3, subdomainServiceEntity.getServicePkgId());
        }
        // Numeric fields such as the package version are object types, as the null comparison
        // shows, so a missing value is stored as SQL NULL. Passing a null straight to bindLong
        // would throw on unboxing. The host and platform version fields below follow the same
        // pattern.
        if (subdomainServiceEntity.getServicePkgVersion() == null) {
            supportSqliteStatement.bindNull(4);
        } else {
            supportSqliteStatement.bindLong(4, subdomainServiceEntity.getServicePkgVersion());
        }
        if (subdomainServiceEntity.getType() == null) {
            supportSqliteStatement.bindNull(5);
        } else {
            supportSqliteStatement.bindString(5, subdomainServiceEntity.getType());
        }
        if (subdomainServiceEntity.getHostPkgName() == null) {
            supportSqliteStatement.bindNull(6);
        } else {
            supportSqliteStatement.bindString(6, subdomainServiceEntity.getHostPkgName());
        }
        if (subdomainServiceEntity.getHostCompName() == null) {
            supportSqliteStatement.bindNull(7);
        } else {
            supportSqliteStatement.bindString(7, subdomainServiceEntity.getHostCompName());
        }
        if (subdomainServiceEntity.getMinHostVersion() == null) {
            supportSqliteStatement.bindNull(8);
        } else {
            supportSqliteStatement.bindLong(8, subdomainServiceEntity.getMinHostVersion());
        }
        if (subdomainServiceEntity.getMinPlatformVersion() == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindLong(9, subdomainServiceEntity.getMinPlatformVersion());
        }
        if (subdomainServiceEntity.getBrandCodes() == null) {
            supportSqliteStatement.bindNull(10);
        } else {
            supportSqliteStatement.bindString(10, subdomainServiceEntity.getBrandCodes());
        }
        // Unlike the fields around them, create time and random time have no null branch and are
        // written as plain numbers at positions 11 and 12.
        supportSqliteStatement.bindLong(11, subdomainServiceEntity.getCreateTime());
        supportSqliteStatement.bindLong(12, subdomainServiceEntity.getRandomTime());
        // The id is bound last, matching its place at the end of the column list, and a null id is
        // stored as SQL NULL.
        if (subdomainServiceEntity.getId() == null) {
            supportSqliteStatement.bindNull(13);
        } else {
            supportSqliteStatement.bindLong(13, subdomainServiceEntity.getId());
        }
    }

    @Override
    // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `subDomain_service_cache_table` (`subdomain`,`cloud_status`,`service_pkg_id`,`service_pkg_version`,`type`,`host_pkg_name`,`host_comp_name`,`min_host_version`,`min_platform_ersion`,`brand_codes`,`create_time`,`random_time`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
