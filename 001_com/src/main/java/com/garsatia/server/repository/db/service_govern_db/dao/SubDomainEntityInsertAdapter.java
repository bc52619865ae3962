package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity;

/**
 * Binds one SubDomainEntity to the 22 placeholders of the insert, in column-list order.
 */
public final class SubDomainEntityInsertAdapter extends androidx.room.i_2 {
    @Override
    public final String b() {
        // Column names are quoted as the table defines them, min_platform_ersion spelling
        // included; changing it here alone would break the insert.
        return "INSERT OR REPLACE INTO `subdomain_table` (`sub_domain`,`brand_code`,`service_pkg_id`,`service_pkg_version`,`type`,`host_pkg_name`,`host_comp_name`,`min_host_version`,`min_platform_ersion`,`create_time`,`random_time`,`cloud_status`,`support_type`,`enable`,`brand_name`,`brand_icon`,`valid_time`,`appType`,`appPkg`,`appInstall`,`support_entry`,`brandDesc`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public SubDomainEntityInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void d(q3.g_2 stmt, Object item) {
        SubDomainEntity value = (SubDomainEntity) item;
        if (value.getSubdomain() == null) {
            stmt.n0(1);
        } else {
            stmt.W(1, value.getSubdomain());
        }
        if (value.getBrandCode() == null) {
            stmt.n0(2);
        } else {
            stmt.W(2, value.getBrandCode());
        }
        if (value.getServicePkgId() == null) {
            stmt.n0(3);
        } else {
            stmt.W(3, value.getServicePkgId());
        }
        // servicePkgVersion is bound without a null check, unlike the optional text fields around
        // it.
        stmt.d0(4, value.getServicePkgVersion());
        if (value.getType() == null) {
            stmt.n0(5);
        } else {
            stmt.W(5, value.getType());
        }
        if (value.getHostPkgName() == null) {
            stmt.n0(6);
        } else {
            stmt.W(6, value.getHostPkgName());
        }
        if (value.getHostCompName() == null) {
            stmt.n0(7);
        } else {
            stmt.W(7, value.getHostCompName());
        }
        if (value.getMinHostVersion() == null) {
            stmt.n0(8);
        } else {
            stmt.d0(8, value.getMinHostVersion());
        }
        if (value.getMinPlatformVersion() == null) {
            stmt.n0(9);
        } else {
            stmt.d0(9, value.getMinPlatformVersion());
        }
        stmt.d0(10, value.getCreateTime());
        stmt.d0(11, value.getRandomTime());
        stmt.d0(12, value.getCloudStatus());
        stmt.d0(13, value.getSupportType());
        stmt.d0(14, value.getEnable());
        if (value.getBrandName() == null) {
            stmt.n0(15);
        } else {
            stmt.W(15, value.getBrandName());
        }
        if (value.getBrandIcon() == null) {
            stmt.n0(16);
        } else {
            stmt.W(16, value.getBrandIcon());
        }
        stmt.d0(17, value.getValidTime());
        if (value.getAppType() == null) {
            stmt.n0(18);
        } else {
            // appType and appInstall are boxed, so null becomes SQL NULL and any other value is
            // unboxed to its int.
            stmt.d0(18, value.getAppType().intValue());
        }
        if (value.getAppPkg() == null) {
            stmt.n0(19);
        } else {
            stmt.W(19, value.getAppPkg());
        }
        if (value.getAppInstall() == null) {
            stmt.n0(20);
        } else {
            stmt.d0(20, value.getAppInstall().intValue());
        }
        // support_entry is always bound as a number; position 21 is second to last.
        stmt.d0(21, value.getSupportEntry());
        if (value.getBrandDesc() == null) {
            stmt.n0(22);
        } else {
            stmt.W(22, value.getBrandDesc());
        }
    }
}
