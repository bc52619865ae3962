package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;

/**
 * Updates a system result row found by serviceId and serviceInstanceId, rewriting all 45 columns;
 * a constraint conflict replaces the conflicting row.
 */
public final class SystemResultUpdateAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<SystemResultEntity> {
    public SystemResultUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Placeholders 1 to 45 follow the SET list and 46 and 47 belong to the WHERE clause, so
        // adding a column shifts both key indexes.
        return "UPDATE OR REPLACE `system_decision_result` SET `serviceId` = ?,`serviceInstanceId` = ?,`cardType` = ?,`size` = ?,`score` = ?,`support_entry` = ?,`param` = ?,`timestamp` = ?,`intentSrc` = ?,`capabilityID` = ?,`hostPackage` = ?,`versionCode` = ?,`name` = ?,`url` = ?,`subDomain` = ?,`domain` = ?,`available` = ?,`isParamsSendToSeedling` = ?,`policyName` = ?,`cannotFenroLia` = ?,`intentCategory` = ?,`expireTime` = ?,`createTime` = ?,`forceRebuildSeedling` = ?,`seedlingUiPolicy` = ?,`serviceCategory` = ?,`channelType` = ?,`rebootClean` = ?,`seedlingType` = ?,`useTemplate` = ?,`sortable` = ?,`seedlingCardOptions` = ?,`businessData` = ?,`intent_params` = ?,`instanceId` = ?,`action` = ?,`extInfo` = ?,`storeTime` = ?,`utrace_context` = ?,`card_configs` = ?,`sgExtraInfo` = ?,`encrypt_mark` = ?,`isSupportMultiInstance` = ?,`platformVersion` = ?,`systemStartBootTime` = ? WHERE `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(q3.g_2 statement, SystemResultEntity value) {
        if (value.getServiceId() == null) {
            statement.n0(1);
        } else {
            statement.W(1, value.getServiceId());
        }
        if (value.getServiceInstanceId() == null) {
            statement.n0(2);
        } else {
            statement.W(2, value.getServiceInstanceId());
        }
        statement.d0(3, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.n0(4);
        } else {
            statement.W(4, value.getSupportSize());
        }
        // Score passes the value first and the index second.
        statement.m0(value.getScore(), 5);
        statement.d0(6, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.n0(7);
        } else {
            statement.W(7, value.getParam());
        }
        statement.d0(8, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            statement.n0(9);
        } else {
            statement.W(9, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            statement.n0(10);
        } else {
            statement.W(10, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            statement.n0(11);
        } else {
            statement.W(11, value.getHostPackage());
        }
        // Version, instanceId and storeTime are nullable numbers, so they are null-checked before
        // the numeric bind.
        if (value.getVersion() == null) {
            statement.n0(12);
        } else {
            statement.d0(12, value.getVersion());
        }
        if (value.getName() == null) {
            statement.n0(13);
        } else {
            statement.W(13, value.getName());
        }
        if (value.getUrl() == null) {
            statement.n0(14);
        } else {
            statement.W(14, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            statement.n0(15);
        } else {
            statement.W(15, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            statement.n0(16);
        } else {
            statement.W(16, value.getDomain());
        }
        statement.d0(17, value.getAvailable());
        // Boolean-style flags are bound through the same numeric bind as the other integer
        // columns.
        statement.d0(18, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            statement.n0(19);
        } else {
            statement.W(19, value.getPolicyName());
        }
        statement.d0(20, value.getCannotFenroLia());
        statement.d0(21, value.getIntentCategory());
        statement.d0(22, value.getExpireTime());
        statement.d0(23, value.getCreateTime());
        statement.d0(24, value.getForceRebuildSeedling());
        statement.d0(25, value.getSeedlingUiPolicy());
        statement.d0(26, value.getServiceCategory());
        statement.d0(27, value.getChannelType());
        statement.d0(28, value.getRebootClean());
        statement.d0(29, value.getSeedlingType());
        statement.d0(30, value.getUseTemplate());
        statement.d0(31, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            statement.n0(32);
        } else {
            statement.W(32, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            statement.n0(33);
        } else {
            statement.W(33, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            statement.n0(34);
        } else {
            statement.W(34, value.getIntentParams());
        }
        if (value.getInstanceId() == null) {
            statement.n0(35);
        } else {
            statement.d0(35, value.getInstanceId());
        }
        if (value.getAction() == null) {
            statement.n0(36);
        } else {
            statement.W(36, value.getAction());
        }
        if (value.getExtInfo() == null) {
            statement.n0(37);
        } else {
            statement.W(37, value.getExtInfo());
        }
        if (value.getStoreTime() == null) {
            statement.n0(38);
        } else {
            statement.d0(38, value.getStoreTime());
        }
        if (value.getUtraceContext() == null) {
            statement.n0(39);
        } else {
            statement.W(39, value.getUtraceContext());
        }
        if (value.getCardConfig() == null) {
            statement.n0(40);
        } else {
            statement.W(40, value.getCardConfig());
        }
        if (value.getSgExtraInfo() == null) {
            statement.n0(41);
        } else {
            statement.W(41, value.getSgExtraInfo());
        }
        statement.d0(42, value.getEncryptMark());
        statement.d0(43, value.isSupportMultiInstance());
        statement.d0(44, value.getPlatformVersion());
        statement.d0(45, value.getSystemStartBootTime());
        // The key is bound a second time for the WHERE clause; a null serviceId here makes
        // "serviceId = NULL" match no row, so nothing is updated.
        if (value.getServiceId() == null) {
            statement.n0(46);
        } else {
            statement.W(46, value.getServiceId());
        }
        // Same reuse for the instance id; if either WHERE value is NULL, no row is updated.
        if (value.getServiceInstanceId() == null) {
            statement.n0(47);
        } else {
            statement.W(47, value.getServiceInstanceId());
        }
    }
}
