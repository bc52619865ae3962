package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;

/**
 * Binds one ResultEntity to the 44 placeholders of the insert; each placeholder position must
 * match its column's position in the column list.
 */
public final class ResultEntityInsertAdapter extends androidx.room.i_2 {
    @Override
    public final String b() {
        // OR REPLACE means a row whose unique key clashes is deleted and this one written in its
        // place, so a re-insert overwrites rather than fails.
        return "INSERT OR REPLACE INTO `decision_result` (`serviceId`,`serviceInstanceId`,`cardType`,`size`,`score`,`support_entry`,`param`,`timestamp`,`intentSrc`,`capabilityID`,`hostPackage`,`versionCode`,`name`,`url`,`subDomain`,`domain`,`available`,`isParamsSendToSeedling`,`policyName`,`cannotFenroLia`,`intentCategory`,`expireTime`,`createTime`,`forceRebuildSeedling`,`seedlingUiPolicy`,`serviceCategory`,`channelType`,`rebootClean`,`seedlingType`,`useTemplate`,`sortable`,`seedlingCardOptions`,`businessData`,`intent_params`,`instanceId`,`action`,`extInfo`,`storeTime`,`utrace_context`,`card_configs`,`sgExtraInfo`,`encrypt_mark`,`isSupportMultiInstance`,`platformVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public ResultEntityInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final void d(q3.g_2 stmt, Object item) {
        ResultEntity value = (ResultEntity) item;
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
        // cardType is bound without a null check, so its getter is treated as never null here.
        stmt.d0(3, value.getCardType());
        if (value.getSupportSize() == null) {
            stmt.n0(4);
        } else {
            stmt.W(4, value.getSupportSize());
        }
        // The argument order differs from the other binds: value first, then position 5.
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
        // versionCode goes through the same bind as numeric fields, not the string bind.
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
        // instanceId (position 35) is a different column from serviceInstanceId (position 2).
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
        // The last three binds fill positions 42 to 44, closing out all 44 placeholders.
        stmt.d0(42, value.getEncryptMark());
        stmt.d0(43, value.isSupportMultiInstance());
        stmt.d0(44, value.getPlatformVersion());
    }
}
