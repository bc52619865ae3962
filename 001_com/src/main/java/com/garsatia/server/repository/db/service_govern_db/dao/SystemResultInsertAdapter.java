/*
 * Saves SystemResultEntity objects as rows of system_decision_result through Room's insertion
 * adapter: createQuery supplies one INSERT OR REPLACE naming 45 columns, and bind copies the
 * entity's values into that statement, one index per column, each time Room inserts an entity.
 * Nullable fields are checked and bind SQL NULL, while the rest are bound directly, so the one
 * rule linking the two methods is that bind's indices follow the column list order.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;


public final class SystemResultInsertAdapter extends EntityInsertionAdapter {
    @Override // androidx.room.EntityInsertionAdapter
    public final String createQuery() {
        // A row that conflicts on a unique or primary key replaces the stored one; several columns
        // differ from their getters, for example size from getSupportSize, capabilityID from
        // getCapabilityId, versionCode from getVersion and card_configs from getCardConfig.
        return "INSERT OR REPLACE INTO `system_decision_result` (`serviceId`,`serviceInstanceId`,`cardType`,`size`,`score`,`support_entry`,`param`,`timestamp`,`intentSrc`,`capabilityID`,`hostPackage`,`versionCode`,`name`,`url`,`subDomain`,`domain`,`available`,`isParamsSendToSeedling`,`policyName`,`cannotFenroLia`,`intentCategory`,`expireTime`,`createTime`,`forceRebuildSeedling`,`seedlingUiPolicy`,`serviceCategory`,`channelType`,`rebootClean`,`seedlingType`,`useTemplate`,`sortable`,`seedlingCardOptions`,`businessData`,`intent_params`,`instanceId`,`action`,`extInfo`,`storeTime`,`utrace_context`,`card_configs`,`sgExtraInfo`,`encrypt_mark`,`isSupportMultiInstance`,`platformVersion`,`systemStartBootTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        // Index 1 is serviceId and each later index is the next column in the query, so adding a
        // column means shifting every index after it.
        SystemResultEntity systemResultEntity = (SystemResultEntity) obj;
        if (systemResultEntity.getServiceId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, systemResultEntity.getServiceId());
        }
        // Both identifier columns come first and accept NULL; they are the same pair the delete
        // adapter matches on.
        if (systemResultEntity.getServiceInstanceId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, systemResultEntity.getServiceInstanceId());
        }
        // cardType has no null check and is always bound as an integer.
        statement.bindLong(3, systemResultEntity.getCardType());
        if (systemResultEntity.getSupportSize() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, systemResultEntity.getSupportSize());
        }
        // score is the only value bound with bindDouble, so it is stored as REAL.
        statement.bindDouble(5, systemResultEntity.getScore());
        statement.bindLong(6, systemResultEntity.getSupportEntry());
        if (systemResultEntity.getParam() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, systemResultEntity.getParam());
        }
        statement.bindLong(8, systemResultEntity.getTimestamp());
        if (systemResultEntity.getIntentSrc() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, systemResultEntity.getIntentSrc());
        }
        if (systemResultEntity.getCapabilityId() == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, systemResultEntity.getCapabilityId());
        }
        if (systemResultEntity.getHostPackage() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, systemResultEntity.getHostPackage());
        }
        // getVersion is checked for null before its value goes to bindLong; a null version stores
        // NULL in versionCode.
        if (systemResultEntity.getVersion() == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, systemResultEntity.getVersion());
        }
        // name, url, subDomain and domain, indices 13 to 16, follow the same null-to-NULL rule as
        // the other text fields.
        if (systemResultEntity.getName() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, systemResultEntity.getName());
        }
        if (systemResultEntity.getUrl() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, systemResultEntity.getUrl());
        }
        if (systemResultEntity.getSubDomain() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, systemResultEntity.getSubDomain());
        }
        if (systemResultEntity.getDomain() == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, systemResultEntity.getDomain());
        }
        // available and isParamsSendToSeedling are stored as integers through bindLong.
        statement.bindLong(17, systemResultEntity.getAvailable());
        statement.bindLong(18, systemResultEntity.isParamsSendToSeedling());
        if (systemResultEntity.getPolicyName() == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, systemResultEntity.getPolicyName());
        }
        // Indices 20 to 31 are all bound without null checks, so these columns always receive a
        // number from the entity.
        statement.bindLong(20, systemResultEntity.getCannotFenroLia());
        statement.bindLong(21, systemResultEntity.getIntentCategory());
        statement.bindLong(22, systemResultEntity.getExpireTime());
        statement.bindLong(23, systemResultEntity.getCreateTime());
        statement.bindLong(24, systemResultEntity.getForceRebuildSeedling());
        statement.bindLong(25, systemResultEntity.getSeedlingUiPolicy());
        statement.bindLong(26, systemResultEntity.getServiceCategory());
        statement.bindLong(27, systemResultEntity.getChannelType());
        statement.bindLong(28, systemResultEntity.getRebootClean());
        statement.bindLong(29, systemResultEntity.getSeedlingType());
        statement.bindLong(30, systemResultEntity.getUseTemplate());
        statement.bindLong(31, systemResultEntity.getSortable());
        // seedlingCardOptions, businessData and intent_params, indices 32 to 34, are strings that
        // may be stored as NULL.
        if (systemResultEntity.getSeedlingCardOptions() == null) {
            statement.bindNull(32);
        } else {
            statement.bindString(32, systemResultEntity.getSeedlingCardOptions());
        }
        if (systemResultEntity.getBusinessData() == null) {
            statement.bindNull(33);
        } else {
            statement.bindString(33, systemResultEntity.getBusinessData());
        }
        if (systemResultEntity.getIntentParams() == null) {
            statement.bindNull(34);
        } else {
            statement.bindString(34, systemResultEntity.getIntentParams());
        }
        // instanceId and storeTime are nullable numbers checked like the text fields, so either
        // may be stored as NULL.
        if (systemResultEntity.getInstanceId() == null) {
            statement.bindNull(35);
        } else {
            statement.bindLong(35, systemResultEntity.getInstanceId());
        }
        if (systemResultEntity.getAction() == null) {
            statement.bindNull(36);
        } else {
            statement.bindString(36, systemResultEntity.getAction());
        }
        if (systemResultEntity.getExtInfo() == null) {
            statement.bindNull(37);
        } else {
            statement.bindString(37, systemResultEntity.getExtInfo());
        }
        if (systemResultEntity.getStoreTime() == null) {
            statement.bindNull(38);
        } else {
            statement.bindLong(38, systemResultEntity.getStoreTime());
        }
        // utrace_context, card_configs and sgExtraInfo, indices 39 to 41, are the last nullable
        // text columns.
        if (systemResultEntity.getUtraceContext() == null) {
            statement.bindNull(39);
        } else {
            statement.bindString(39, systemResultEntity.getUtraceContext());
        }
        if (systemResultEntity.getCardConfig() == null) {
            statement.bindNull(40);
        } else {
            statement.bindString(40, systemResultEntity.getCardConfig());
        }
        if (systemResultEntity.getSgExtraInfo() == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, systemResultEntity.getSgExtraInfo());
        }
        // The last four columns, 42 to 45, are bound unconditionally; systemStartBootTime at index
        // 45 is the final one and matches the 45 columns listed in the query.
        statement.bindLong(42, systemResultEntity.getEncryptMark());
        statement.bindLong(43, systemResultEntity.isSupportMultiInstance());
        statement.bindLong(44, systemResultEntity.getPlatformVersion());
        statement.bindLong(45, systemResultEntity.getSystemStartBootTime());
    }

    public SystemResultInsertAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }
}
