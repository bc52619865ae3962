/*
 * Binds a PreviewResultEntity onto an INSERT OR REPLACE into preview_debug_result, so Room's
 * insertion adapter can write one or many preview results through a single prepared statement.
 * Each of the 38 columns has one positional placeholder, and bind fills them in column-list order
 * from the entity's getters. Text and boxed numeric getters that may return null are bound as SQL
 * NULL, while primitive getters are bound directly. A row clashing with an existing one on a
 * unique constraint replaces it rather than aborting the insert.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PreviewResultInsertAdapter extends androidx.room.EntityInsertionAdapter<PreviewResultEntity> {
    public PreviewResultInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        // Column list and placeholders must stay in step with bind: 38 names and 38 question
        // marks, with list position n filled by placeholder n. Several columns are named
        // differently from their getters, such as size, support_entry, capabilityID, versionCode,
        // intent_params, location_type and card_configs.
        return "INSERT OR REPLACE INTO `preview_debug_result` (`serviceId`,`cardType`,`size`,`score`,`support_entry`,`param`,`timestamp`,`intentSrc`,`capabilityID`,`hostPackage`,`versionCode`,`name`,`url`,`subDomain`,`domain`,`available`,`isParamsSendToSeedling`,`policyName`,`cannotFenroLia`,`intentCategory`,`expireTime`,`createTime`,`forceRebuildSeedling`,`seedlingUiPolicy`,`serviceCategory`,`channelType`,`rebootClean`,`seedlingType`,`useTemplate`,`sortable`,`seedlingCardOptions`,`businessData`,`intent_params`,`instanceId`,`action`,`extInfo`,`location_type`,`card_configs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override // androidx.room.EntityInsertionAdapter
    public final void bind(SupportSQLiteStatement statement, PreviewResultEntity value) {
        if (value.getServiceId() == null) {
            // Android's SQLite binding rejects a null in bindString, hence the explicit bindNull
            // branch used for every nullable text field below.
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.getServiceId());
        }
        statement.bindLong(2, value.getCardType());
        if (value.getSupportSize() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.getSupportSize());
        }
        // score is a floating value and goes through bindDouble, the only REAL binding in this
        // statement.
        statement.bindDouble(4, value.getScore());
        statement.bindLong(5, value.getSupportEntry());
        if (value.getParam() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.getParam());
        }
        statement.bindLong(7, value.getTimestamp());
        if (value.getIntentSrc() == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, value.getIntentSrc());
        }
        if (value.getCapabilityId() == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, value.getCapabilityId());
        }
        if (value.getHostPackage() == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, value.getHostPackage());
        }
        // getVersion returns a boxed number; checking null first avoids an unboxing
        // NullPointerException and stores NULL in versionCode.
        if (value.getVersion() == null) {
            statement.bindNull(11);
        } else {
            statement.bindLong(11, value.getVersion());
        }
        if (value.getName() == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, value.getName());
        }
        if (value.getUrl() == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, value.getUrl());
        }
        if (value.getSubDomain() == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, value.getSubDomain());
        }
        if (value.getDomain() == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, value.getDomain());
        }
        statement.bindLong(16, value.getAvailable());
        // isParamsSendToSeedling is bound as a number through bindLong, so whatever integer the
        // entity holds is stored unchanged.
        statement.bindLong(17, value.isParamsSendToSeedling());
        if (value.getPolicyName() == null) {
            statement.bindNull(18);
        } else {
            statement.bindString(18, value.getPolicyName());
        }
        statement.bindLong(19, value.getCannotFenroLia());
        statement.bindLong(20, value.getIntentCategory());
        statement.bindLong(21, value.getExpireTime());
        statement.bindLong(22, value.getCreateTime());
        statement.bindLong(23, value.getForceRebuildSeedling());
        statement.bindLong(24, value.getSeedlingUiPolicy());
        statement.bindLong(25, value.getServiceCategory());
        statement.bindLong(26, value.getChannelType());
        statement.bindLong(27, value.getRebootClean());
        statement.bindLong(28, value.getSeedlingType());
        statement.bindLong(29, value.getUseTemplate());
        statement.bindLong(30, value.getSortable());
        if (value.getSeedlingCardOptions() == null) {
            statement.bindNull(31);
        } else {
            statement.bindString(31, value.getSeedlingCardOptions());
        }
        if (value.getBusinessData() == null) {
            statement.bindNull(32);
        } else {
            statement.bindString(32, value.getBusinessData());
        }
        if (value.getIntentParams() == null) {
            statement.bindNull(33);
        } else {
            statement.bindString(33, value.getIntentParams());
        }
        // instanceId is also a boxed number and follows the same null check as versionCode.
        if (value.getInstanceId() == null) {
            statement.bindNull(34);
        } else {
            statement.bindLong(34, value.getInstanceId());
        }
        if (value.getAction() == null) {
            statement.bindNull(35);
        } else {
            statement.bindString(35, value.getAction());
        }
        if (value.getExtInfo() == null) {
            statement.bindNull(36);
        } else {
            statement.bindString(36, value.getExtInfo());
        }
        // locationType is a primitive, so location_type is never NULL when written by this
        // adapter.
        statement.bindLong(37, value.getLocationType());
        if (value.getCardConfig() == null) {
            statement.bindNull(38);
        } else {
            statement.bindString(38, value.getCardConfig());
        }
    }
}
