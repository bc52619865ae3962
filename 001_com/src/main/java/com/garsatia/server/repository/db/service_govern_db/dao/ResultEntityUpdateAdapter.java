package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;

/**
 * Binds one ResultEntity for an update keyed on serviceId plus serviceInstanceId: 44 SET values,
 * then 2 key values.
 */
public final class ResultEntityUpdateAdapter extends androidx.room.h_2 {
    @Override
    public final String b() {
        // OR REPLACE lets the update overwrite a row it clashes with on a unique key instead of
        // failing.
        return "UPDATE OR REPLACE `decision_result` SET `serviceId` = ?,`serviceInstanceId` = ?,`cardType` = ?,`size` = ?,`score` = ?,`support_entry` = ?,`param` = ?,`timestamp` = ?,`intentSrc` = ?,`capabilityID` = ?,`hostPackage` = ?,`versionCode` = ?,`name` = ?,`url` = ?,`subDomain` = ?,`domain` = ?,`available` = ?,`isParamsSendToSeedling` = ?,`policyName` = ?,`cannotFenroLia` = ?,`intentCategory` = ?,`expireTime` = ?,`createTime` = ?,`forceRebuildSeedling` = ?,`seedlingUiPolicy` = ?,`serviceCategory` = ?,`channelType` = ?,`rebootClean` = ?,`seedlingType` = ?,`useTemplate` = ?,`sortable` = ?,`seedlingCardOptions` = ?,`businessData` = ?,`intent_params` = ?,`instanceId` = ?,`action` = ?,`extInfo` = ?,`storeTime` = ?,`utrace_context` = ?,`card_configs` = ?,`sgExtraInfo` = ?,`encrypt_mark` = ?,`isSupportMultiInstance` = ?,`platformVersion` = ? WHERE `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    public ResultEntityUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void d(q3.g_2 stmt, Object item) {
        ResultEntity value = (ResultEntity) item;
        // serviceId is written both as a SET value here and as a key at 45, so an update that
        // keeps the key leaves it unchanged.
        if (value.getServiceId() == null) {
            stmt.n0(1);
        } else {
            stmt.W(1, value.getServiceId());
        }
        if (value.getServiceInstanceId() == null) {
            stmt.n0(2);
        } else {
            stmt.W(2, value.getServiceInstanceId());
        }
        stmt.d0(3, value.getCardType());
        if (value.getSupportSize() == null) {
            stmt.n0(4);
        } else {
            stmt.W(4, value.getSupportSize());
        }
        // Score goes through the two-argument bind with value first and position 5 second.
        stmt.m0(value.getScore(), 5);
        stmt.d0(6, value.getSupportEntry());
        if (value.getParam() == null) {
            stmt.n0(7);
        } else {
            stmt.W(7, value.getParam());
        }
        stmt.d0(8, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            stmt.n0(9);
        } else {
            stmt.W(9, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            stmt.n0(10);
        } else {
            stmt.W(10, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            stmt.n0(11);
        } else {
            stmt.W(11, value.getHostPackage());
        }
        if (value.getVersion() == null) {
            stmt.n0(12);
        } else {
            stmt.d0(12, value.getVersion());
        }
        if (value.getName() == null) {
            stmt.n0(13);
        } else {
            stmt.W(13, value.getName());
        }
        if (value.getUrl() == null) {
            stmt.n0(14);
        } else {
            stmt.W(14, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            stmt.n0(15);
        } else {
            stmt.W(15, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            stmt.n0(16);
        } else {
            stmt.W(16, value.getDomain());
        }
        stmt.d0(17, value.getAvailable());
        stmt.d0(18, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            stmt.n0(19);
        } else {
            stmt.W(19, value.getPolicyName());
        }
        stmt.d0(20, value.getCannotFenroLia());
        stmt.d0(21, value.getIntentCategory());
        stmt.d0(22, value.getExpireTime());
        stmt.d0(23, value.getCreateTime());
        stmt.d0(24, value.getForceRebuildSeedling());
        stmt.d0(25, value.getSeedlingUiPolicy());
        stmt.d0(26, value.getServiceCategory());
        stmt.d0(27, value.getChannelType());
        stmt.d0(28, value.getRebootClean());
        stmt.d0(29, value.getSeedlingType());
        stmt.d0(30, value.getUseTemplate());
        stmt.d0(31, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            stmt.n0(32);
        } else {
            stmt.W(32, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            stmt.n0(33);
        } else {
            stmt.W(33, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            stmt.n0(34);
        } else {
            stmt.W(34, value.getIntentParams());
        }
        // instanceId at 35 is separate from serviceInstanceId, which is one of the two keys.
        if (value.getInstanceId() == null) {
            stmt.n0(35);
        } else {
            stmt.d0(35, value.getInstanceId());
        }
        if (value.getAction() == null) {
            stmt.n0(36);
        } else {
            stmt.W(36, value.getAction());
        }
        if (value.getExtInfo() == null) {
            stmt.n0(37);
        } else {
            stmt.W(37, value.getExtInfo());
        }
        if (value.getStoreTime() == null) {
            stmt.n0(38);
        } else {
            stmt.d0(38, value.getStoreTime());
        }
        if (value.getUtraceContext() == null) {
            stmt.n0(39);
        } else {
            stmt.W(39, value.getUtraceContext());
        }
        if (value.getCardConfig() == null) {
            stmt.n0(40);
        } else {
            stmt.W(40, value.getCardConfig());
        }
        if (value.getSgExtraInfo() == null) {
            stmt.n0(41);
        } else {
            stmt.W(41, value.getSgExtraInfo());
        }
        stmt.d0(42, value.getEncryptMark());
        stmt.d0(43, value.isSupportMultiInstance());
        // Ends the SET list; what follows binds the WHERE clause.
        stmt.d0(44, value.getPlatformVersion());
        // Primary key values for the WHERE clause
        if (value.getServiceId() == null) {
            // A null key binds NULL, and NULL = NULL is not true in SQL, so such a row is never
            // matched and nothing is updated.
            stmt.n0(45);
        } else {
            stmt.W(45, value.getServiceId());
        }
        if (value.getServiceInstanceId() == null) {
            stmt.n0(46);
        } else {
            stmt.W(46, value.getServiceInstanceId());
        }
    }
}
