package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity;

/**
 * Insert-or-replace adapter for preview debug rows; the same key overwrites the stored row.
 */
public final class PreviewResultInsertAdapter extends androidx.room.EntityInsertionAdapter<PreviewResultEntity> {
    public PreviewResultInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // 38 columns, 38 placeholders; the bind indexes must match this order exactly.
        return "INSERT OR REPLACE INTO `preview_debug_result` (`serviceId`,`cardType`,`size`,`score`,`support_entry`,`param`,`timestamp`,`intentSrc`,`capabilityID`,`hostPackage`,`versionCode`,`name`,`url`,`subDomain`,`domain`,`available`,`isParamsSendToSeedling`,`policyName`,`cannotFenroLia`,`intentCategory`,`expireTime`,`createTime`,`forceRebuildSeedling`,`seedlingUiPolicy`,`serviceCategory`,`channelType`,`rebootClean`,`seedlingType`,`useTemplate`,`sortable`,`seedlingCardOptions`,`businessData`,`intent_params`,`instanceId`,`action`,`extInfo`,`location_type`,`card_configs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(q3.g_2 statement, PreviewResultEntity value) {
        if (value.getServiceId() == null) {
            statement.n0(1);
        } else {
            statement.W(1, value.getServiceId());
        }
        statement.d0(2, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.n0(3);
        } else {
            statement.W(3, value.getSupportSize());
        }
        // Score passes the value first and the index second.
        statement.m0(value.getScore(), 4);
        statement.d0(5, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.n0(6);
        } else {
            statement.W(6, value.getParam());
        }
        statement.d0(7, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            statement.n0(8);
        } else {
            statement.W(8, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            statement.n0(9);
        } else {
            statement.W(9, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            statement.n0(10);
        } else {
            statement.W(10, value.getHostPackage());
        }
        // A null version binds SQL NULL and otherwise binds as a number.
        if (value.getVersion() == null) {
            statement.n0(11);
        } else {
            statement.d0(11, value.getVersion());
        }
        if (value.getName() == null) {
            statement.n0(12);
        } else {
            statement.W(12, value.getName());
        }
        if (value.getUrl() == null) {
            statement.n0(13);
        } else {
            statement.W(13, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            statement.n0(14);
        } else {
            statement.W(14, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            statement.n0(15);
        } else {
            statement.W(15, value.getDomain());
        }
        statement.d0(16, value.getAvailable());
        statement.d0(17, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            statement.n0(18);
        } else {
            statement.W(18, value.getPolicyName());
        }
        statement.d0(19, value.getCannotFenroLia());
        statement.d0(20, value.getIntentCategory());
        statement.d0(21, value.getExpireTime());
        statement.d0(22, value.getCreateTime());
        statement.d0(23, value.getForceRebuildSeedling());
        statement.d0(24, value.getSeedlingUiPolicy());
        statement.d0(25, value.getServiceCategory());
        statement.d0(26, value.getChannelType());
        statement.d0(27, value.getRebootClean());
        statement.d0(28, value.getSeedlingType());
        statement.d0(29, value.getUseTemplate());
        statement.d0(30, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            statement.n0(31);
        } else {
            statement.W(31, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            statement.n0(32);
        } else {
            statement.W(32, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            statement.n0(33);
        } else {
            statement.W(33, value.getIntentParams());
        }
        if (value.getInstanceId() == null) {
            statement.n0(34);
        } else {
            statement.d0(34, value.getInstanceId());
        }
        if (value.getAction() == null) {
            statement.n0(35);
        } else {
            statement.W(35, value.getAction());
        }
        if (value.getExtInfo() == null) {
            statement.n0(36);
        } else {
            statement.W(36, value.getExtInfo());
        }
        // Location type is not null-checked and is always bound as a number.
        statement.d0(37, value.getLocationType());
        if (value.getCardConfig() == null) {
            statement.n0(38);
        } else {
            statement.W(38, value.getCardConfig());
        }
    }
}
