/*
 * Updates an existing decision_result row from a ResultEntity, locating it by serviceId and
 * serviceInstanceId. Room compiles the query from createQuery once and calls bind for each entity.
 * bind writes all 44 column values in the same order the insert adapter uses, then the two key
 * values the WHERE clause reads. Keeping the 44 SET positions identical to the insert adapter
 * means a change in column order must be copied line for line between the two classes.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class ResultEntityUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    @Override
    public final String createQuery() {
        // Uses 46 placeholders: 1 to 44 for SET and 45 and 46 for WHERE. OR REPLACE means that if
        // the new values collide with another row's unique key, SQLite deletes that other row
        // instead of failing the update. Because SET rewrites the key columns with the same values
        // WHERE matches on, a normal call leaves the row's key unchanged.
        return "UPDATE OR REPLACE `decision_result` SET `serviceId` = ?,`serviceInstanceId` = ?,`cardType` = ?,`size` = ?,`score` = ?,`support_entry` = ?,`param` = ?,`timestamp` = ?,`intentSrc` = ?,`capabilityID` = ?,`hostPackage` = ?,`versionCode` = ?,`name` = ?,`url` = ?,`subDomain` = ?,`domain` = ?,`available` = ?,`isParamsSendToSeedling` = ?,`policyName` = ?,`cannotFenroLia` = ?,`intentCategory` = ?,`expireTime` = ?,`createTime` = ?,`forceRebuildSeedling` = ?,`seedlingUiPolicy` = ?,`serviceCategory` = ?,`channelType` = ?,`rebootClean` = ?,`seedlingType` = ?,`useTemplate` = ?,`sortable` = ?,`seedlingCardOptions` = ?,`businessData` = ?,`intent_params` = ?,`instanceId` = ?,`action` = ?,`extInfo` = ?,`storeTime` = ?,`utrace_context` = ?,`card_configs` = ?,`sgExtraInfo` = ?,`encrypt_mark` = ?,`isSupportMultiInstance` = ?,`platformVersion` = ? WHERE `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    public ResultEntityUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Casts item to ResultEntity, so any other type throws ClassCastException; indexes start at 1,
     * and all 46 placeholders must be bound before execution.
     */
    @Override
    public final void bind(SupportSQLiteStatement stmt, Object item) {
        ResultEntity value = (ResultEntity) item;
        // serviceId and serviceInstanceId are bound here for SET and again at 45 and 46 for WHERE;
        // both read the same getters, so the row is found by the key it already has.
        if (value.getServiceId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getServiceId());
        }
        if (value.getServiceInstanceId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getServiceInstanceId());
        }
        stmt.bindLong(3, value.getCardType());
        if (value.getSupportSize() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getSupportSize());
        }
        // bindDouble keeps score's fractional part, as in the insert adapter.
        stmt.bindDouble(5, value.getScore());
        stmt.bindLong(6, value.getSupportEntry());
        if (value.getParam() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindString(7, value.getParam());
        }
        stmt.bindLong(8, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            stmt.bindNull(9);
        } else {
            stmt.bindString(9, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            stmt.bindNull(10);
        } else {
            stmt.bindString(10, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindString(11, value.getHostPackage());
        }
        // Boxed values like version are tested for null before bindLong, since unboxing a null
        // would throw NullPointerException.
        if (value.getVersion() == null) {
            stmt.bindNull(12);
        } else {
            stmt.bindLong(12, value.getVersion());
        }
        if (value.getName() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindString(13, value.getName());
        }
        if (value.getUrl() == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            stmt.bindNull(15);
        } else {
            stmt.bindString(15, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            stmt.bindNull(16);
        } else {
            stmt.bindString(16, value.getDomain());
        }
        stmt.bindLong(17, value.getAvailable());
        // Flag values are written as integers through bindLong, exactly as on insert.
        stmt.bindLong(18, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            stmt.bindNull(19);
        } else {
            stmt.bindString(19, value.getPolicyName());
        }
        stmt.bindLong(20, value.getCannotFenroLia());
        stmt.bindLong(21, value.getIntentCategory());
        stmt.bindLong(22, value.getExpireTime());
        stmt.bindLong(23, value.getCreateTime());
        stmt.bindLong(24, value.getForceRebuildSeedling());
        stmt.bindLong(25, value.getSeedlingUiPolicy());
        stmt.bindLong(26, value.getServiceCategory());
        stmt.bindLong(27, value.getChannelType());
        stmt.bindLong(28, value.getRebootClean());
        stmt.bindLong(29, value.getSeedlingType());
        stmt.bindLong(30, value.getUseTemplate());
        stmt.bindLong(31, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            stmt.bindNull(32);
        } else {
            stmt.bindString(32, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            stmt.bindNull(33);
        } else {
            stmt.bindString(33, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            stmt.bindNull(34);
        } else {
            stmt.bindString(34, value.getIntentParams());
        }
        if (value.getInstanceId() == null) {
            stmt.bindNull(35);
        } else {
            stmt.bindLong(35, value.getInstanceId());
        }
        if (value.getAction() == null) {
            stmt.bindNull(36);
        } else {
            stmt.bindString(36, value.getAction());
        }
        if (value.getExtInfo() == null) {
            stmt.bindNull(37);
        } else {
            stmt.bindString(37, value.getExtInfo());
        }
        if (value.getStoreTime() == null) {
            stmt.bindNull(38);
        } else {
            stmt.bindLong(38, value.getStoreTime());
        }
        if (value.getUtraceContext() == null) {
            stmt.bindNull(39);
        } else {
            stmt.bindString(39, value.getUtraceContext());
        }
        if (value.getCardConfig() == null) {
            stmt.bindNull(40);
        } else {
            stmt.bindString(40, value.getCardConfig());
        }
        if (value.getSgExtraInfo() == null) {
            stmt.bindNull(41);
        } else {
            stmt.bindString(41, value.getSgExtraInfo());
        }
        // Placeholders 42 to 44 end the SET list; the two bindings that follow fill only the WHERE
        // clause.
        stmt.bindLong(42, value.getEncryptMark());
        stmt.bindLong(43, value.isSupportMultiInstance());
        stmt.bindLong(44, value.getPlatformVersion());
        // Primary key values for the WHERE clause
        if (value.getServiceId() == null) {
            // A null serviceId makes WHERE evaluate serviceId = NULL, which is never true in SQL,
            // so the update changes no row; binding NULL still fills the placeholder so the
            // statement can run.
            stmt.bindNull(45);
        } else {
            stmt.bindString(45, value.getServiceId());
        }
        // The second key column narrows the match: with serviceId "a" and serviceInstanceId "1",
        // only row (a, 1) changes, while row (a, 2) keeps its values.
        if (value.getServiceInstanceId() == null) {
            stmt.bindNull(46);
        } else {
            stmt.bindString(46, value.getServiceInstanceId());
        }
    }
}
