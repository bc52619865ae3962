/*
 * Maps one SceneResultEntity onto an UPDATE of its existing scene_decision_result row when Room
 * updates it. createQuery writes all 62 columns and finds the row by sceneId, serviceId and
 * serviceInstanceId. bind fills the 62 SET placeholders in column order and then the three WHERE
 * placeholders, 65 in all. The SET part matches SceneResultInsertAdapter column for column. A
 * column change there needs the same change here, and the WHERE indexes must shift to stay after
 * the last SET index.
 */
package com.garsatia.server.repository.db.service_govern_db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The Room base class runs this statement once per entity and counts the changed rows. An entity
 * with no matching row adds zero to that count instead of raising an error.
 */
public final class SceneResultUpdateAdapter extends EntityDeletionOrUpdateAdapter<SceneResultEntity> {
    @Override
    public final String createQuery() {
        // The key columns appear in both SET and WHERE, and both take their values from the same
        // entity. The update therefore rewrites every other column but leaves the row's key
        // unchanged. OR REPLACE means that if the new values clash with another row's unique
        // constraint, that other row is deleted so the update can go ahead.
        return "UPDATE OR REPLACE `scene_decision_result` SET `sceneId` = ?,`sceneCardSleeveType` = ?,`sceneCreateTime` = ?,`sceneUpdateTime` = ?,`sceneWeight` = ?,`sceneStatus` = ?,`sceneScore` = ?,`sceneShouldFocus` = ?,`serviceId` = ?,`serviceInstanceId` = ?,`cardType` = ?,`size` = ?,`score` = ?,`support_entry` = ?,`param` = ?,`timestamp` = ?,`intentSrc` = ?,`capabilityID` = ?,`hostPackage` = ?,`versionCode` = ?,`name` = ?,`url` = ?,`subDomain` = ?,`domain` = ?,`available` = ?,`isParamsSendToSeedling` = ?,`policyName` = ?,`cannotFenroLia` = ?,`intentCategory` = ?,`expireTime` = ?,`createTime` = ?,`forceRebuildSeedling` = ?,`seedlingUiPolicy` = ?,`serviceCategory` = ?,`channelType` = ?,`rebootClean` = ?,`seedlingType` = ?,`useTemplate` = ?,`sortable` = ?,`seedlingCardOptions` = ?,`businessData` = ?,`intent_params` = ?,`instanceId` = ?,`action` = ?,`extInfo` = ?,`storeTime` = ?,`utrace_context` = ?,`card_configs` = ?,`sgExtraInfo` = ?,`encrypt_mark` = ?,`isSupportMultiInstance` = ?,`platformVersion` = ?,`serviceLevel` = ?,`serviceStatus` = ?,`isSceneFocus` = ?,`focusTime` = ?,`expectSceneCnt` = ?,`combinationStrategy` = ?,`homeFlag` = ?,`sceneLevel` = ?,`intentPosition` = ?,`forceGuaranteed` = ? WHERE `sceneId` = ? AND `serviceId` = ? AND `serviceInstanceId` = ?";
    }

    public SceneResultUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Binds 65 values on each call, covering every placeholder. When Room reuses the prepared
     * statement, nothing from the previous entity stays bound.
     */
    @Override
    public final void bind(SupportSQLiteStatement supportSqliteStatement, SceneResultEntity sceneResultEntity) {
        // Indexes 1 to 62 follow the SET list in the same order in which the insert adapter binds
        // its VALUES list.
        supportSqliteStatement.bindLong(1, sceneResultEntity.getSceneId());
        supportSqliteStatement.bindLong(2, sceneResultEntity.getSceneCardSleeveType());
        supportSqliteStatement.bindLong(3, sceneResultEntity.getSceneCreateTime());
        supportSqliteStatement.bindLong(4, sceneResultEntity.getSceneUpdateTime());
        supportSqliteStatement.bindLong(5, sceneResultEntity.getSceneWeight());
        supportSqliteStatement.bindLong(6, sceneResultEntity.getSceneStatus());
        // sceneScore and score (index 13) are bound as doubles. Every other numeric field is bound
        // as a long.
        supportSqliteStatement.bindDouble(7, sceneResultEntity.getSceneScore());
        supportSqliteStatement.bindLong(8, sceneResultEntity.getSceneShouldFocus());
        // A null serviceId is written as SQL NULL in SET. The WHERE binding at 64 then tests
        // serviceId = NULL, which is never true in SQL, so such an entity updates no row.
        if (sceneResultEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(9);
        } else {
            supportSqliteStatement.bindString(9, sceneResultEntity.getServiceId());
        }
        // The same holds for serviceInstanceId. Its value is bound again at 65 for the WHERE
        // clause, so a null here also means no row matches.
        if (sceneResultEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(10);
        } else {
            supportSqliteStatement.bindString(10, sceneResultEntity.getServiceInstanceId());
        }
        supportSqliteStatement.bindLong(11, sceneResultEntity.getCardType());
        if (sceneResultEntity.getSupportSize() == null) {
            supportSqliteStatement.bindNull(12);
        } else {
            supportSqliteStatement.bindString(12, sceneResultEntity.getSupportSize());
        }
        supportSqliteStatement.bindDouble(13, sceneResultEntity.getScore());
        supportSqliteStatement.bindLong(14, sceneResultEntity.getSupportEntry());
        if (sceneResultEntity.getParam() == null) {
            supportSqliteStatement.bindNull(15);
        } else {
            supportSqliteStatement.bindString(15, sceneResultEntity.getParam());
        }
        supportSqliteStatement.bindLong(16, sceneResultEntity.getTimestamp());
        if (sceneResultEntity.getIntentSrc() == null) {
            supportSqliteStatement.bindNull(17);
        } else {
            supportSqliteStatement.bindString(17, sceneResultEntity.getIntentSrc());
        }
        if (sceneResultEntity.getCapabilityId() == null) {
            supportSqliteStatement.bindNull(18);
        } else {
            supportSqliteStatement.bindString(18, sceneResultEntity.getCapabilityId());
        }
        if (sceneResultEntity.getHostPackage() == null) {
            supportSqliteStatement.bindNull(19);
        } else {
            supportSqliteStatement.bindString(19, sceneResultEntity.getHostPackage());
        }
        // Boxed fields such as version (20), instanceId (43) and storeTime (46) are null-checked
        // first. Unboxing a null for bindLong would throw NullPointerException.
        if (sceneResultEntity.getVersion() == null) {
            supportSqliteStatement.bindNull(20);
        } else {
            supportSqliteStatement.bindLong(20, sceneResultEntity.getVersion());
        }
        if (sceneResultEntity.getName() == null) {
            supportSqliteStatement.bindNull(21);
        } else {
            supportSqliteStatement.bindString(21, sceneResultEntity.getName());
        }
        if (sceneResultEntity.getUrl() == null) {
            supportSqliteStatement.bindNull(22);
        } else {
            supportSqliteStatement.bindString(22, sceneResultEntity.getUrl());
        }
        if (sceneResultEntity.getSubDomain() == null) {
            supportSqliteStatement.bindNull(23);
        } else {
            supportSqliteStatement.bindString(23, sceneResultEntity.getSubDomain());
        }
        if (sceneResultEntity.getDomain() == null) {
            supportSqliteStatement.bindNull(24);
        } else {
            supportSqliteStatement.bindString(24, sceneResultEntity.getDomain());
        }
        supportSqliteStatement.bindLong(25, sceneResultEntity.getAvailable());
        // isParamsSendToSeedling, isSupportMultiInstance and isSceneFocus hand integral values to
        // bindLong, not booleans. The number is written unchanged.
        supportSqliteStatement.bindLong(26, sceneResultEntity.isParamsSendToSeedling());
        if (sceneResultEntity.getPolicyName() == null) {
            supportSqliteStatement.bindNull(27);
        } else {
            supportSqliteStatement.bindString(27, sceneResultEntity.getPolicyName());
        }
        supportSqliteStatement.bindLong(28, sceneResultEntity.getCannotFenroLia());
        supportSqliteStatement.bindLong(29, sceneResultEntity.getIntentCategory());
        supportSqliteStatement.bindLong(30, sceneResultEntity.getExpireTime());
        supportSqliteStatement.bindLong(31, sceneResultEntity.getCreateTime());
        supportSqliteStatement.bindLong(32, sceneResultEntity.getForceRebuildSeedling());
        supportSqliteStatement.bindLong(33, sceneResultEntity.getSeedlingUiPolicy());
        supportSqliteStatement.bindLong(34, sceneResultEntity.getServiceCategory());
        supportSqliteStatement.bindLong(35, sceneResultEntity.getChannelType());
        supportSqliteStatement.bindLong(36, sceneResultEntity.getRebootClean());
        supportSqliteStatement.bindLong(37, sceneResultEntity.getSeedlingType());
        supportSqliteStatement.bindLong(38, sceneResultEntity.getUseTemplate());
        supportSqliteStatement.bindLong(39, sceneResultEntity.getSortable());
        if (sceneResultEntity.getSeedlingCardOptions() == null) {
            supportSqliteStatement.bindNull(40);
        } else {
            supportSqliteStatement.bindString(40, sceneResultEntity.getSeedlingCardOptions());
        }
        if (sceneResultEntity.getBusinessData() == null) {
            supportSqliteStatement.bindNull(41);
        } else {
            supportSqliteStatement.bindString(41, sceneResultEntity.getBusinessData());
        }
        if (sceneResultEntity.getIntentParams() == null) {
            supportSqliteStatement.bindNull(42);
        } else {
            supportSqliteStatement.bindString(42, sceneResultEntity.getIntentParams());
        }
        if (sceneResultEntity.getInstanceId() == null) {
            supportSqliteStatement.bindNull(43);
        } else {
            supportSqliteStatement.bindLong(43, sceneResultEntity.getInstanceId());
        }
        if (sceneResultEntity.getAction() == null) {
            supportSqliteStatement.bindNull(44);
        } else {
            supportSqliteStatement.bindString(44, sceneResultEntity.getAction());
        }
        if (sceneResultEntity.getExtInfo() == null) {
            supportSqliteStatement.bindNull(45);
        } else {
            supportSqliteStatement.bindString(45, sceneResultEntity.getExtInfo());
        }
        if (sceneResultEntity.getStoreTime() == null) {
            supportSqliteStatement.bindNull(46);
        } else {
            supportSqliteStatement.bindLong(46, sceneResultEntity.getStoreTime());
        }
        if (sceneResultEntity.getUtraceContext() == null) {
            supportSqliteStatement.bindNull(47);
        } else {
            supportSqliteStatement.bindString(47, sceneResultEntity.getUtraceContext());
        }
        if (sceneResultEntity.getCardConfig() == null) {
            supportSqliteStatement.bindNull(48);
        } else {
            supportSqliteStatement.bindString(48, sceneResultEntity.getCardConfig());
        }
        if (sceneResultEntity.getSgExtraInfo() == null) {
            supportSqliteStatement.bindNull(49);
        } else {
            supportSqliteStatement.bindString(49, sceneResultEntity.getSgExtraInfo());
        }
        // The final SET run, indexes 50 to 62, ends at forceGuaranteed. The WHERE values must
        // begin at 63, right after it.
        supportSqliteStatement.bindLong(50, sceneResultEntity.getEncryptMark());
        supportSqliteStatement.bindLong(51, sceneResultEntity.isSupportMultiInstance());
        supportSqliteStatement.bindLong(52, sceneResultEntity.getPlatformVersion());
        if (sceneResultEntity.getServiceLevel() == null) {
            supportSqliteStatement.bindNull(53);
        } else {
            supportSqliteStatement.bindString(53, sceneResultEntity.getServiceLevel());
        }
        supportSqliteStatement.bindLong(54, sceneResultEntity.getServiceStatus());
        supportSqliteStatement.bindLong(55, sceneResultEntity.isSceneFocus());
        supportSqliteStatement.bindLong(56, sceneResultEntity.getFocusTime());
        supportSqliteStatement.bindLong(57, sceneResultEntity.getExpectSceneCnt());
        supportSqliteStatement.bindLong(58, sceneResultEntity.getCombinationStrategy());
        supportSqliteStatement.bindLong(59, sceneResultEntity.getHomeFlag());
        supportSqliteStatement.bindLong(60, sceneResultEntity.getSceneLevel());
        supportSqliteStatement.bindLong(61, sceneResultEntity.getIntentPosition());
        supportSqliteStatement.bindLong(62, sceneResultEntity.getForceGuaranteed());
        // Key columns for the WHERE clause
        supportSqliteStatement.bindLong(63, sceneResultEntity.getSceneId());
        // Index 64 repeats the serviceId bound at 9, and 65 repeats the serviceInstanceId from 10,
        // just as 63 repeats the sceneId from 1. For example, an entity with sceneId 7, serviceId
        // s1 and serviceInstanceId i1 updates only the row that holds exactly 7, s1 and i1.
        if (sceneResultEntity.getServiceId() == null) {
            supportSqliteStatement.bindNull(64);
        } else {
            supportSqliteStatement.bindString(64, sceneResultEntity.getServiceId());
        }
        if (sceneResultEntity.getServiceInstanceId() == null) {
            supportSqliteStatement.bindNull(65);
        } else {
            supportSqliteStatement.bindString(65, sceneResultEntity.getServiceInstanceId());
        }
    }
}
