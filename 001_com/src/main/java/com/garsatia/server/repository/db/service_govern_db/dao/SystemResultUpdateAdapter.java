/*
 * Binds a SystemResultEntity onto an UPDATE OR REPLACE of system_decision_result, so Room's update
 * adapter can rewrite stored decision results in place. The row to change is picked by the pair
 * serviceId and serviceInstanceId, which bind writes both into the SET list and into the WHERE
 * clause from the same getters. All 45 columns are rewritten on every update, so a field left null
 * or zero in the entity overwrites whatever was stored. OR REPLACE means that if the new values
 * clash with another row on a unique constraint, SQLite deletes that other row instead of failing.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SystemResultUpdateAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<SystemResultEntity> {
    public SystemResultUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Placeholders 1 to 45 follow the SET list in order and 46 to 47 are the WHERE key; adding
        // a column means inserting its placeholder before the WHERE part and shifting the two key
        // indexes in bind.
        return "UPDATE OR REPLACE `system_decision_result` SET `serviceId` = ?,`serviceInstanceId` = ?,`cardType` = ?,`size` = ?,`score` = ?,`support_entry` = ?,`param` = ?,`timestamp` = ?,`intentSrc` = ?,`capabilityID` = ?,`hostPackage` = ?,`versionCode` = ?,`name` = ?,`url` = ?,`subDomain` = ?,`domain` = ?,`available` = ?,`isParamsSendToSeedling` = ?,`policyName` = ?,`cannotFenroLia` = ?,`intentCategory` = ?,`expireTime` = ?,`createTime` = ?,`forceRebuildSeedling` = ?,`seedlingUiPolicy` = ?,`serviceCategory` = ?,`channelType` = ?,`rebootClean` = ?,`seedlingType` = ?,`useTemplate` = ?,`sortable` = ?,`seedlingCardOptions` = ?,`businessData` = ?,`intent_params` = ?,`instanceId` = ?,`action` = ?,`extInfo` = ?,`storeTime` = ?,`utrace_context` = ?,`card_configs` = ?,`sgExtraInfo` = ?,`encrypt_mark` = ?,`isSupportMultiInstance` = ?,`platformVersion` = ?,`systemStartBootTime` = ? WHERE `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, SystemResultEntity value) {
        // serviceId also lands in SET slot 1; since it equals the WHERE value at slot 46, the key
        // itself never changes through this update.
        if (value.getServiceId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getServiceId());
        }
        // The same holds for serviceInstanceId at slots 2 and 47, the second half of the key.
        if (value.getServiceInstanceId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.getServiceInstanceId());
        }
        statement.bindLong(3, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.getSupportSize());
        }
        // score is the one REAL field here and uses bindDouble.
        statement.bindDouble(5, value.getScore());
        statement.bindLong(6, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, value.getParam());
        }
        statement.bindLong(8, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            statement.bindNull(11);
        } else {
            statement.bindString(11, value.getHostPackage());
        }
        // Boxed numeric getters such as getVersion are null-checked before bindLong to avoid
        // unboxing a null; instanceId and storeTime below follow the same rule.
        if (value.getVersion() == null) {
            statement.bindNull(12);
        } else {
            statement.bindLong(12, value.getVersion());
        }
        if (value.getName() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, value.getName());
        }
        if (value.getUrl() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, value.getDomain());
        }
        statement.bindLong(17, value.getAvailable());
        // isParamsSendToSeedling and isSupportMultiInstance are numeric getters bound with
        // bindLong, not booleans converted to 0 or 1.
        statement.bindLong(18, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            statement.bindNull(19);
        } else {
            statement.bindString(19, value.getPolicyName());
        }
        statement.bindLong(20, value.getCannotFenroLia());
        statement.bindLong(21, value.getIntentCategory());
        statement.bindLong(22, value.getExpireTime());
        statement.bindLong(23, value.getCreateTime());
        statement.bindLong(24, value.getForceRebuildSeedling());
        statement.bindLong(25, value.getSeedlingUiPolicy());
        statement.bindLong(26, value.getServiceCategory());
        statement.bindLong(27, value.getChannelType());
        statement.bindLong(28, value.getRebootClean());
        statement.bindLong(29, value.getSeedlingType());
        statement.bindLong(30, value.getUseTemplate());
        statement.bindLong(31, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            statement.bindNull(32);
        } else {
            statement.bindString(32, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            statement.bindNull(33);
        } else {
            statement.bindString(33, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            statement.bindNull(34);
        } else {
            statement.bindString(34, value.getIntentParams());
        }
        if (value.getInstanceId() == null) {
            statement.bindNull(35);
        } else {
            statement.bindLong(35, value.getInstanceId());
        }
        if (value.getAction() == null) {
            statement.bindNull(36);
        } else {
            statement.bindString(36, value.getAction());
        }
        if (value.getExtInfo() == null) {
            statement.bindNull(37);
        } else {
            statement.bindString(37, value.getExtInfo());
        }
        if (value.getStoreTime() == null) {
            statement.bindNull(38);
        } else {
            statement.bindLong(38, value.getStoreTime());
        }
        // utraceContext maps to utrace_context and cardConfig to card_configs; getter and column
        // names differ, so match them by position, not by name.
        if (value.getUtraceContext() == null) {
            statement.bindNull(39);
        } else {
            statement.bindString(39, value.getUtraceContext());
        }
        if (value.getCardConfig() == null) {
            statement.bindNull(40);
        } else {
            statement.bindString(40, value.getCardConfig());
        }
        if (value.getSgExtraInfo() == null) {
            statement.bindNull(41);
        } else {
            statement.bindString(41, value.getSgExtraInfo());
        }
        // The last four fields are primitives and always write a value, never NULL.
        statement.bindLong(42, value.getEncryptMark());
        statement.bindLong(43, value.isSupportMultiInstance());
        statement.bindLong(44, value.getPlatformVersion());
        statement.bindLong(45, value.getSystemStartBootTime());
        // Example: serviceId "a" and serviceInstanceId "1" give WHERE serviceId = 'a' AND
        // serviceInstanceId = '1', touching only rows with that pair. If either key is null, the
        // comparison with NULL is never true, so no row is updated and the count is 0.
        if (value.getServiceId() == null) {
            statement.bindNull(46);
        } else {
            statement.bindString(46, value.getServiceId());
        }
        if (value.getServiceInstanceId() == null) {
            statement.bindNull(47);
        } else {
            statement.bindString(47, value.getServiceInstanceId());
        }
    }
}
