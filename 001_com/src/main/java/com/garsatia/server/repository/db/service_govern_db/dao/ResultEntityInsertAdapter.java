/*
 * Writes ResultEntity objects into the decision_result table through Room. Room gets the SQL from
 * createQuery, compiles it once and reuses it, calling bind for each entity before the statement
 * runs. Query and bind share one contract: placeholder n receives the nth listed column. A row
 * that conflicts with an existing key is replaced rather than rejected. The update adapter in this
 * package binds the same 44 values in the same order, so a column change must be made in both.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;

public final class ResultEntityInsertAdapter extends EntityInsertionAdapter {
    @Override
    public final String createQuery() {
        // Lists 44 columns and 44 placeholders, filled by position, so a column's name need not
        // match its getter (size comes from getSupportSize, versionCode from getVersion); only the
        // order matters. OR REPLACE makes SQLite delete any existing row whose primary key or
        // unique constraint clashes with the new one, then insert, so storing the same key twice
        // leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `decision_result` (`serviceId`,`serviceInstanceId`,`cardType`,`size`,`score`,`support_entry`,`param`,`timestamp`,`intentSrc`,`capabilityID`,`hostPackage`,`versionCode`,`name`,`url`,`subDomain`,`domain`,`available`,`isParamsSendToSeedling`,`policyName`,`cannotFenroLia`,`intentCategory`,`expireTime`,`createTime`,`forceRebuildSeedling`,`seedlingUiPolicy`,`serviceCategory`,`channelType`,`rebootClean`,`seedlingType`,`useTemplate`,`sortable`,`seedlingCardOptions`,`businessData`,`intent_params`,`instanceId`,`action`,`extInfo`,`storeTime`,`utrace_context`,`card_configs`,`sgExtraInfo`,`encrypt_mark`,`isSupportMultiInstance`,`platformVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public ResultEntityInsertAdapter(RoomDatabase database) {
        super(database);
    }

    /**
     * Casts the untyped item to ResultEntity, so passing any other type throws ClassCastException;
     * statement indexes start at 1, not 0.
     */
    @Override
    public final void bind(SupportSQLiteStatement stmt, Object item) {
        ResultEntity value = (ResultEntity) item;
        // Reference values are checked first because an absent value has to be written with
        // bindNull to be stored as SQL NULL; the same pattern repeats for every null-checked
        // getter below.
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
        // Values bound with no null check, such as cardType, are always written as integers and
        // never as NULL.
        stmt.bindLong(3, value.getCardType());
        if (value.getSupportSize() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getSupportSize());
        }
        // score is the only value bound with bindDouble, which keeps its fractional part; bindLong
        // would drop it, turning 0.75 into 0.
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
        // version is null-checked yet bound with bindLong, so its getter returns a boxed number
        // that is unboxed only after the check; unboxing a null first would throw
        // NullPointerException.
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
        // Flags like isParamsSendToSeedling are stored as integers through bindLong, as SQLite has
        // no separate boolean type.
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
        // instanceId and storeTime follow the same boxed pattern as version: NULL when unset,
        // otherwise a 64-bit integer.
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
        // The last three values fill placeholders 42 to 44, after which every placeholder in the
        // query has been bound and the statement can run.
        stmt.bindLong(42, value.getEncryptMark());
        stmt.bindLong(43, value.isSupportMultiInstance());
        stmt.bindLong(44, value.getPlatformVersion());
    }
}
