/*
 * Defines, checks and opens the SQLite schema behind ServiceGovernDatabase, and hands out its
 * DAOs. createOpenHelper builds a RoomOpenHelper whose delegate holds three views of the same
 * fifteen tables: the CREATE statements, the DROP statements in reverse order, and an expected
 * TableInfo for each table. On a new file Room runs createAllTables; on an older file it runs
 * migrations and then onValidateSchema; on every open it runs onOpen, which turns foreign keys on
 * and starts the invalidation tracker. Each DAO getter builds its implementation once, on first
 * call, under the instance lock. clearAllTables empties all fifteen tables in one transaction,
 * then checkpoints the log and vacuums the file.
 */
package com.garsatia.server.repository.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.garsatia.server.repository.db.service_govern_db.dao.ActionMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.ActionMappingDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.CardIntentMappingDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.DecisionResultDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.DiscoveryIntentDao
import com.garsatia.server.repository.db.service_govern_db.dao.DiscoveryIntentDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.NegativeFeedBackDao
import com.garsatia.server.repository.db.service_govern_db.dao.NegativeFeedbackDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryDao
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.CardIntentMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.DecisionResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SceneResultDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoDao
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceCacheDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceCacheDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentMappingDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleRoomDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceMappingDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.SubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubdomainServiceDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.SystemResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SystemResultDaoImpl
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * The Room implementation of [ServiceGovernDatabase] (service_govern.db, version 30), written in
 * the form Room's code generator gives: the tables of version 30 as the migrations leave them, their
 * validation, and one DAO implementation per getter.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
class ServiceGovernDatabase_Impl : ServiceGovernDatabase() {
    @Volatile
    @JvmField
    var _actionMappingDao: ActionMappingDao? = null

    /**
     * Filled once by getCardIntentMappingDao with a CardIntentMappingDaoImpl. It follows the same
     * rule as the other DAO caches: volatile read without a lock, write only under
     * synchronized(this).
     */
    @Volatile
    @JvmField
    var _cardIntentMappingDao: CardIntentMappingDao? = null

    /**
     * Filled once by getDiscoveryIntentDao with a DiscoveryIntentDaoImpl; null before that first
     * call.
     */
    @Volatile
    @JvmField
    var _discoveryIntentDao: DiscoveryIntentDao? = null

    /**
     * Holds the NegativeFeedbackDaoImpl that getNegativeFeedbackDao builds on first use. Note the
     * different spelling of the field type, NegativeFeedBackDao, which is the interface the getter
     * returns.
     */
    @Volatile
    @JvmField
    var _negativeFeedbackDao: NegativeFeedBackDao? = null

    /**
     * Typed as ServiceIntentDao but filled by getServiceIntentMappingDao with a
     * ServiceIntentMappingDaoImpl. Once set, that instance is returned on every later call.
     */
    @Volatile
    @JvmField
    var _serviceIntentMappingDao: ServiceIntentDao? = null

    /**
     * Filled once by getSeedlingCacheInfoDao with a SeedlingCacheInfoDaoImpl; null until then.
     */
    @Volatile
    @JvmField
    var _seedlingCacheInfoDao: SeedlingCacheInfoDao? = null

    /**
     * Filled once by getDecisionResultDao with a DecisionResultDaoImpl.
     */
    @Volatile
    @JvmField
    var _decisionResultDao: DecisionResultDao? = null

    /**
     * Typed as SceneResultDao; getSceneDecisionResultDao fills it with a SceneResultDaoImpl on
     * first call.
     */
    @Volatile
    @JvmField
    var _sceneDecisionResultDao: SceneResultDao? = null

    /**
     * Filled once by getSubdomainServiceDao with a SubdomainServiceDaoImpl.
     */
    @Volatile
    @JvmField
    var _subdomainServiceDao: SubdomainServiceDao? = null

    /**
     * Typed as ServiceCacheDao; getServiceCacheByIdDao fills it with a ServiceCacheDaoImpl on
     * first call.
     */
    @Volatile
    @JvmField
    var _serviceCacheByIdDao: ServiceCacheDao? = null

    /**
     * Typed as ServiceLifeCycleDao; getServiceLifecycleDao fills it with a
     * ServiceLifeCycleRoomDao, the one DAO here whose implementation name does not end in Impl.
     */
    @Volatile
    @JvmField
    var _serviceLifecycleDao: ServiceLifeCycleDao? = null

    /**
     * Typed as SystemResultDao; getSystemDecisionResultDao fills it with a SystemResultDaoImpl on
     * first call.
     */
    @Volatile
    @JvmField
    var _systemDecisionResultDao: SystemResultDao? = null

    /**
     * Filled once by getServiceMappingDao with a ServiceMappingDaoImpl.
     */
    @Volatile
    @JvmField
    var _serviceMappingDao: ServiceMappingDao? = null

    /**
     * Filled once by getRawQueryDao with a RawQueryDaoImpl. It is the fourteenth and last DAO
     * cache, so there is one cache per getter.
     */
    @Volatile
    @JvmField
    var _rawQueryDao: RawQueryDao? = null

    /**
     * Room calls this once while building the database. It returns the open helper that does all
     * file-level work, and the delegate below supplies the schema steps.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate carries schema version 30. RoomOpenHelper hands that version to the open
        // helper, which compares it with the version stored in the file to choose between create,
        // upgrade and a plain open. The first string after the delegate must equal the identity
        // hash that createAllTables writes into room_master_table. On open the stored hash is
        // compared with it, or with the second string, and a file matching neither is refused. Any
        // change to the tables therefore has to change those strings in step.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config,
            object : RoomOpenHelper.Delegate(30) {
                // Runs on a new file only, creating the tables in this order. Each statement must
                // agree with the matching block in onValidateSchema. If a column, key, foreign key
                // or index is added to one place but not the other, the next validation fails.
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    // decision_result stores one row per (serviceId, serviceInstanceId) pair.
                    // serviceInstanceId defaults to '', so two rows for service "a" inserted
                    // without an instance id both get the key ("a", "") and collide on the primary
                    // key. cardType, support_entry and platformVersion default to -1, and most
                    // flags default to 0. The expected columns in onValidateSchema carry a null
                    // default, so these DEFAULT clauses only affect inserts.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `decision_result` (`serviceId` TEXT NOT NULL,`serviceInstanceId` TEXT NOT NULL default '',`cardType` INTEGER NOT NULL default -1,`size` TEXT,`score` REAL NOT NULL default 0,`support_entry` INTEGER NOT NULL default -1,`param` TEXT,`timestamp` INTEGER NOT NULL default 0,`intentSrc` TEXT,`capabilityID` TEXT,`hostPackage` TEXT,`versionCode` INTEGER,`name` TEXT,`url` TEXT,`subDomain` TEXT,`domain` TEXT,`available` INTEGER NOT NULL default 0,`isParamsSendToSeedling` INTEGER NOT NULL default 0,`policyName` TEXT,`cannotFenroLia` INTEGER NOT NULL default 0,`intentCategory` INTEGER NOT NULL default 0,`expireTime` INTEGER NOT NULL default 0,`createTime` INTEGER NOT NULL default 0,`forceRebuildSeedling` INTEGER NOT NULL default 0,`seedlingUiPolicy` INTEGER NOT NULL default 0,`serviceCategory` INTEGER NOT NULL default 0,`channelType` INTEGER NOT NULL default 0,`rebootClean` INTEGER NOT NULL default 0,`seedlingType` INTEGER NOT NULL default 0,`useTemplate` INTEGER NOT NULL default 0,`sortable` INTEGER NOT NULL default 0,`seedlingCardOptions` TEXT,`businessData` TEXT,`intent_params` TEXT,`instanceId` INTEGER,`action` TEXT,`extInfo` TEXT,`storeTime` INTEGER,`utrace_context` TEXT,`card_configs` TEXT,`sgExtraInfo` TEXT,`encrypt_mark` INTEGER NOT NULL default 0,`isSupportMultiInstance` INTEGER NOT NULL default 0,`platformVersion` INTEGER NOT NULL default -1,PRIMARY KEY(`serviceId`, `serviceInstanceId`))")
                    // system_decision_result repeats the decision_result columns and key in the
                    // same order, then adds systemStartBootTime (NOT NULL, default 0) at the end.
                    // onValidateSchema checks this table and decision_result against
                    // near-identical maps of 44 and 45 entries, so a column added to one table
                    // does not reach the other by itself.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `system_decision_result` (`serviceId` TEXT NOT NULL,`serviceInstanceId` TEXT NOT NULL default '',`cardType` INTEGER NOT NULL default -1,`size` TEXT,`score` REAL NOT NULL default 0,`support_entry` INTEGER NOT NULL default -1,`param` TEXT,`timestamp` INTEGER NOT NULL default 0,`intentSrc` TEXT,`capabilityID` TEXT,`hostPackage` TEXT,`versionCode` INTEGER,`name` TEXT,`url` TEXT,`subDomain` TEXT,`domain` TEXT,`available` INTEGER NOT NULL default 0,`isParamsSendToSeedling` INTEGER NOT NULL default 0,`policyName` TEXT,`cannotFenroLia` INTEGER NOT NULL default 0,`intentCategory` INTEGER NOT NULL default 0,`expireTime` INTEGER NOT NULL default 0,`createTime` INTEGER NOT NULL default 0,`forceRebuildSeedling` INTEGER NOT NULL default 0,`seedlingUiPolicy` INTEGER NOT NULL default 0,`serviceCategory` INTEGER NOT NULL default 0,`channelType` INTEGER NOT NULL default 0,`rebootClean` INTEGER NOT NULL default 0,`seedlingType` INTEGER NOT NULL default 0,`useTemplate` INTEGER NOT NULL default 0,`sortable` INTEGER NOT NULL default 0,`seedlingCardOptions` TEXT,`businessData` TEXT,`intent_params` TEXT,`instanceId` INTEGER,`action` TEXT,`extInfo` TEXT,`storeTime` INTEGER,`utrace_context` TEXT,`card_configs` TEXT,`sgExtraInfo` TEXT,`encrypt_mark` INTEGER NOT NULL default 0,`isSupportMultiInstance` INTEGER NOT NULL default 0,`platformVersion` INTEGER NOT NULL default -1,`systemStartBootTime` INTEGER NOT NULL default 0,PRIMARY KEY(`serviceId`, `serviceInstanceId`))")
                    // scene_decision_result has eight scene columns, then the decision_result
                    // columns, then ten more. Identifiers are unquoted and there are no DEFAULT
                    // clauses, so an insert must supply every NOT NULL column. The key (sceneId,
                    // serviceId, serviceInstanceId) lets one service instance appear in several
                    // scenes: ("s1", "") under sceneId 3 and under sceneId 7 is stored as two
                    // separate rows.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `scene_decision_result` (sceneId INTEGER NOT NULL,sceneCardSleeveType INTEGER NOT NULL ,sceneCreateTime INTEGER NOT NULL ,sceneUpdateTime INTEGER NOT NULL ,sceneWeight INTEGER NOT NULL ,sceneStatus INTEGER NOT NULL ,sceneScore REAL NOT NULL ,sceneShouldFocus INTEGER NOT NULL ,serviceId TEXT NOT NULL,serviceInstanceId TEXT NOT NULL ,cardType INTEGER  NOT NULL,size TEXT,score REAL NOT NULL,support_entry INTEGER NOT NULL ,param TEXT,timestamp INTEGER NOT NULL,intentSrc TEXT ,capabilityID TEXT ,hostPackage TEXT ,versionCode INTEGER ,name TEXT ,url TEXT,subDomain TEXT,domain TEXT,available INTEGER NOT NULL ,isParamsSendToSeedling INTEGER NOT NULL,policyName TEXT,cannotFenroLia INTEGER NOT NULL,intentCategory INTEGER NOT NULL ,expireTime INTEGER NOT NULL,createTime INTEGER NOT NULL ,forceRebuildSeedling INTEGER  NOT NULL ,seedlingUiPolicy INTEGER NOT NULL,serviceCategory INTEGER NOT NULL,channelType INTEGER NOT NULL,rebootClean INTEGER NOT NULL,seedlingType INTEGER NOT NULL ,useTemplate INTEGER NOT NULL,sortable INTEGER  NOT NULL,seedlingCardOptions TEXT ,businessData TEXT ,intent_params TEXT ,instanceId INTEGER ,action TEXT ,extInfo TEXT ,storeTime INTEGER,utrace_context TEXT ,card_configs TEXT ,sgExtraInfo TEXT ,encrypt_mark INTEGER NOT NULL ,isSupportMultiInstance INTEGER NOT NULL,platformVersion INTEGER NOT NULL ,serviceLevel TEXT ,serviceStatus INTEGER  NOT NULL ,isSceneFocus INTEGER  NOT NULL ,focusTime INTEGER  NOT NULL ,expectSceneCnt INTEGER  NOT NULL ,combinationStrategy INTEGER  NOT NULL ,homeFlag INTEGER  NOT NULL ,sceneLevel INTEGER  NOT NULL ,intentPosition INTEGER  NOT NULL ,forceGuaranteed INTEGER  NOT NULL ,PRIMARY KEY(sceneId ,serviceId ,serviceInstanceId))")
                    // shelf_decision_result is keyed by serviceId alone, so it holds at most one
                    // row per service and has no instance id. installTime is the one column here
                    // that the decision tables lack.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `shelf_decision_result` (serviceId TEXT NOT NULL, score REAL NOT NULL, intentCategory INTEGER NOT NULL, installTime INTEGER NOT NULL, cardType INTEGER NOT NULL, size TEXT, support_entry INTEGER NOT NULL, param TEXT, timestamp INTEGER NOT NULL, versionCode INTEGER ,PRIMARY KEY(serviceId))")
                    // intent_cache stores one row per query_action, and that column is the parent
                    // key that service_cache points to. ON UPDATE NO ACTION means a changed
                    // query_action is not carried over to the child rows that refer to it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `intent_cache` (`query_action` TEXT NOT NULL PRIMARY KEY,`query_domain` TEXT,`randomTime` INTEGER NOT NULL,`updateTime` INTEGER NOT NULL,`createTime` INTEGER NOT NULL,`source` INTEGER NOT NULL,`passinglyRequestCount` INTEGER NOT NULL)")
                    // In service_cache, id is assigned by AUTOINCREMENT, so ids keep rising and
                    // deleted ids are not handed out again. While foreign keys are on,
                    // singleAction must name an existing intent_cache.query_action. ON DELETE
                    // CASCADE removes children together with their parent: deleting intent_cache
                    // row "X" deletes every service_cache row whose singleAction is "X".
                    // remindControl defaults to 1, and brand_code and brand_name default to NULL.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_cache` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`serviceId` TEXT NOT NULL,`versionCode` INTEGER NOT NULL,`url` TEXT,`name` TEXT,`domain` TEXT,`action` TEXT,`supportEntry` INTEGER NOT NULL,`supportSize` TEXT NOT NULL,`type` INTEGER NOT NULL,`platformVersion` INTEGER NOT NULL,`hostName` TEXT,`hostComponentName` TEXT,`minHostVersion` INTEGER NOT NULL,`cardIds` INTEGER NOT NULL,`singleAction` TEXT NOT NULL, `seedlingType` TEXT, `use_template` TEXT, `remindControl` INTEGER NOT NULL default 1, `brand_code` TEXT default NULL, `brand_name` TEXT default NULL, FOREIGN KEY(`singleAction`) REFERENCES `intent_cache`(`query_action`) ON UPDATE NO ACTION ON DELETE CASCADE)")
                    // service_cache_by_id has the service_cache columns, but without remindControl
                    // and with validTime added. It declares no foreign key, so its rows stay when
                    // intent_cache rows are deleted. versionCode, platformVersion, minHostVersion
                    // and validTime default to 0.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_cache_by_id`(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, serviceId TEXT NOT NULL, versionCode INTEGER NOT NULL DEFAULT 0, url TEXT, name TEXT, domain TEXT, action TEXT, supportEntry INTEGER NOT NULL, supportSize TEXT NOT NULL, type INTEGER NOT NULL, platformVersion INTEGER NOT NULL DEFAULT 0, hostName TEXT, hostComponentName TEXT, minHostVersion INTEGER NOT NULL DEFAULT 0, cardIds INTEGER NOT NULL, singleAction TEXT NOT NULL, seedlingType TEXT, use_template TEXT, validTime INTEGER NOT NULL DEFAULT 0, brand_code TEXT default NULL, brand_name TEXT default NULL)")
                    // In subDomain_service_cache_table, id is an INTEGER PRIMARY KEY without NOT
                    // NULL, so an insert with a null id gets the next AUTOINCREMENT value.
                    // onValidateSchema therefore expects id to be nullable. create_time and
                    // random_time default to 0. Every column name must be spelled as it is in the
                    // validation block.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `subDomain_service_cache_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT,`subdomain` TEXT NOT NULL,`cloud_status` INTEGER NOT NULL,`service_pkg_id` TEXT,`service_pkg_version` INTEGER,`type` TEXT,`host_pkg_name` TEXT,`host_comp_name` TEXT,`min_host_version` INTEGER,`min_platform_ersion` INTEGER,`brand_codes` TEXT,`create_time` INTEGER NOT NULL DEFAULT 0,`random_time` INTEGER NOT NULL DEFAULT 0)")
                    // discovery_intent stores one row per action; update_time and frequency are
                    // required and have no default.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `discovery_intent` (action TEXT NOT NULL PRIMARY KEY,domain TEXT,update_time INTEGER NOT NULL,frequency INTEGER NOT NULL)")
                    // card_service_intent_mapping has an id key (default 0) plus domain, action
                    // and serviceId, all nullable. service_intent_mapping further down has the
                    // same four columns in a separate table.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `card_service_intent_mapping` (id INTEGER NOT NULL default 0 PRIMARY KEY,domain TEXT,action TEXT,serviceId TEXT)")
                    // action_mapping pairs action_in with action_out. Both are nullable, and
                    // min_os_ver is required with a default of -1.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `action_mapping` (id INTEGER NOT NULL default 0 PRIMARY KEY,action_in TEXT,action_out TEXT,min_os_ver INTEGER NOT NULL default -1)")
                    // negative_feedback_table is keyed by (service_id, service_instance_id,
                    // feedback_reason), so it holds one row per reason per service instance.
                    // scene_id is outside the key: feedback with reason 2 for ("s1", "") in scene
                    // 3, and again in scene 7, goes to the same row. Every column except trace_id
                    // is NOT NULL and has a default.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `negative_feedback_table` (service_id TEXT NOT NULL default '',trace_id TEXT,scene_id INTEGER NOT NULL default 0,service_instance_id TEXT NOT NULL default '',feedback_reason INTEGER NOT NULL default -1,timestamp INTEGER NOT NULL default 0,expired_time INTEGER NOT NULL default 0,feedback_entry INTEGER NOT NULL default -1,disable_entry INTEGER NOT NULL default 0,intent_create_time INTEGER NOT NULL default 0,extra TEXT NOT NULL default '',PRIMARY KEY(service_id , service_instance_id, feedback_reason))")
                    // service_lifecycle_table is keyed by (service_id, service_instance_id,
                    // scene_id), unlike the negative-feedback table, so click_count and show_count
                    // are kept per scene. ("s1", "") in scenes 3 and 7 gives two rows with
                    // separate counters. Every column is NOT NULL and has a default.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_lifecycle_table` (service_id TEXT NOT NULL default '',scene_id INTEGER NOT NULL default 0,service_instance_id TEXT NOT NULL default '',update_time INTEGER NOT NULL default 0,click_count INTEGER NOT NULL default 0,show_count INTEGER NOT NULL default 0,action TEXT NOT NULL default '',policy_name TEXT NOT NULL default '',expire_time INTEGER NOT NULL default 0,PRIMARY KEY(service_id , service_instance_id, scene_id))")
                    // service_intent_mapping has the same shape as card_service_intent_mapping: an
                    // id key defaulting to 0, and nullable domain, action and serviceId.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_intent_mapping` (`id` INTEGER NOT NULL default 0 PRIMARY KEY, `domain` TEXT, `action` TEXT, `serviceId` TEXT)")
                    // service_mapping stores one row per action. subDomain, score, serviceCategory
                    // and channelType are all nullable here, while the decision tables store
                    // serviceCategory and channelType as NOT NULL with default 0.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_mapping` (`action` TEXT NOT NULL PRIMARY KEY, `subDomain` TEXT, `score` REAL, `serviceCategory` INTEGER, `channelType` INTEGER)")
                    // This is the only index in the schema: non-unique, on
                    // service_cache.singleAction. It serves lookups by that column, including the
                    // search for child rows when an intent_cache row is deleted and the cascade
                    // runs. onValidateSchema expects it under exactly this name.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_service_cache_singleAction` ON `service_cache` (`singleAction`)")
                    // Room's own bookkeeping table. It is not in the drop list, the tracker list
                    // or the clear list below.
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // The single row with id 42 holds the identity hash, which is compared with
                    // the string given to RoomOpenHelper on every later open. INSERT OR REPLACE
                    // keeps it a single row even if this statement runs again.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc179665ba90f8a63005459b7c222991')")
                }

                // Room calls this when it rebuilds the file instead of migrating it. The tables
                // are dropped in the reverse of creation order, so service_cache goes before
                // intent_cache, which it references. Each callback is then told through
                // onDestructiveMigration.
                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `service_mapping`")
                    db.execSQL("DROP TABLE IF EXISTS `service_intent_mapping`")
                    db.execSQL("DROP TABLE IF EXISTS `service_lifecycle_table`")
                    db.execSQL("DROP TABLE IF EXISTS `negative_feedback_table`")
                    db.execSQL("DROP TABLE IF EXISTS `action_mapping`")
                    db.execSQL("DROP TABLE IF EXISTS `card_service_intent_mapping`")
                    db.execSQL("DROP TABLE IF EXISTS `discovery_intent`")
                    db.execSQL("DROP TABLE IF EXISTS `subDomain_service_cache_table`")
                    db.execSQL("DROP TABLE IF EXISTS `service_cache_by_id`")
                    db.execSQL("DROP TABLE IF EXISTS `service_cache`")
                    db.execSQL("DROP TABLE IF EXISTS `intent_cache`")
                    db.execSQL("DROP TABLE IF EXISTS `shelf_decision_result`")
                    db.execSQL("DROP TABLE IF EXISTS `scene_decision_result`")
                    db.execSQL("DROP TABLE IF EXISTS `system_decision_result`")
                    db.execSQL("DROP TABLE IF EXISTS `decision_result`")
                    // mCallbacks is null when the builder registered no callback, hence the null
                    // check before the loop. onCreate and onOpen use the same pattern.
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onDestructiveMigration(db)
                        }
                    }
                }

                // Runs after createAllTables on a new file and only forwards to the registered
                // callbacks, so their onCreate sees every table already in place.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onCreate(db)
                        }
                    }
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    mDatabase = db
                    // service_cache rows go with the intent_cache row they hang on.
                    db.execSQL("PRAGMA foreign_keys = ON")
                    // Hooks the invalidation tracker onto this connection, using the table list
                    // from createInvalidationTracker, before the callbacks are told that the
                    // database is open.
                    internalInitInvalidationTracker(db)
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onOpen(db)
                        }
                    }
                }

                // Runs before migrations. dropFtsSyncTriggers removes Room's FTS content-sync
                // triggers so a migration can alter tables without them firing. None of the
                // fifteen tables declared here is an FTS table.
                override fun onPreMigrate(db: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(db)
                }

                // Left empty: the schema declares no FTS triggers, so there is nothing to restore
                // after migrations.
                override fun onPostMigrate(db: SupportSQLiteDatabase) {
                }

                // Checks the fifteen tables in creation order and returns at the first mismatch,
                // so one report names only one table. Each TableInfo.Column takes the column name,
                // its type affinity, the NOT NULL flag, its position in the primary key (0 when
                // outside the key, then 1, 2, 3 in key order), a default value (null throughout)
                // and where the info came from.
                override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    // Expected decision_result: 44 columns, matching both the map's initial
                    // capacity and the 44 entries below. serviceId and serviceInstanceId carry key
                    // positions 1 and 2, mirroring PRIMARY KEY(serviceId, serviceInstanceId).
                    val _columnsDecisionResult: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(44)
                    _columnsDecisionResult.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("serviceInstanceId", TableInfo.Column("serviceInstanceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("cardType", TableInfo.Column("cardType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // A false NOT NULL flag must line up with a column declared without NOT NULL
                    // in the CREATE statement. size is such a column, so it may hold NULL.
                    _columnsDecisionResult.put("size", TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("score", TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("support_entry", TableInfo.Column("support_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("param", TableInfo.Column("param", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("intentSrc", TableInfo.Column("intentSrc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("capabilityID", TableInfo.Column("capabilityID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("hostPackage", TableInfo.Column("hostPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("versionCode", TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("subDomain", TableInfo.Column("subDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("available", TableInfo.Column("available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("isParamsSendToSeedling", TableInfo.Column("isParamsSendToSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("policyName", TableInfo.Column("policyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("cannotFenroLia", TableInfo.Column("cannotFenroLia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("intentCategory", TableInfo.Column("intentCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("expireTime", TableInfo.Column("expireTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("forceRebuildSeedling", TableInfo.Column("forceRebuildSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("seedlingUiPolicy", TableInfo.Column("seedlingUiPolicy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("serviceCategory", TableInfo.Column("serviceCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("channelType", TableInfo.Column("channelType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("rebootClean", TableInfo.Column("rebootClean", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("seedlingType", TableInfo.Column("seedlingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("useTemplate", TableInfo.Column("useTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("sortable", TableInfo.Column("sortable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("seedlingCardOptions", TableInfo.Column("seedlingCardOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("businessData", TableInfo.Column("businessData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("intent_params", TableInfo.Column("intent_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // instanceId is one of the nullable INTEGER columns. A row can lack it even
                    // though the NOT NULL integer columns around it always have a value.
                    _columnsDecisionResult.put("instanceId", TableInfo.Column("instanceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("extInfo", TableInfo.Column("extInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("storeTime", TableInfo.Column("storeTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("utrace_context", TableInfo.Column("utrace_context", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("card_configs", TableInfo.Column("card_configs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("sgExtraInfo", TableInfo.Column("sgExtraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("encrypt_mark", TableInfo.Column("encrypt_mark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("isSupportMultiInstance", TableInfo.Column("isSupportMultiInstance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDecisionResult.put("platformVersion", TableInfo.Column("platformVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // decision_result declares neither foreign keys nor indices, so both sets stay
                    // empty. A foreign key or index added to its CREATE statement must also be
                    // added here, or validation fails.
                    val _foreignKeysDecisionResult: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesDecisionResult: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoDecisionResult: TableInfo = TableInfo("decision_result", _columnsDecisionResult, _foreignKeysDecisionResult, _indicesDecisionResult)
                    // TableInfo.read inspects the table as it exists in the opened file, including
                    // its columns, foreign keys and indices, so the comparison below sees what the
                    // migrations actually produced.
                    val _existingDecisionResult: TableInfo = TableInfo.read(db, "decision_result")
                    // Compares the expected info with the info read from the file. RoomOpenHelper
                    // turns an invalid result into an exception, so the open stops here.
                    if (!_infoDecisionResult.equals(_existingDecisionResult)) {
                        // The message names the table and its entity class, then prints "Expected"
                        // and "Found" one after the other. Diffing those two dumps shows which
                        // column a migration got wrong.
                        return RoomOpenHelper.ValidationResult(false, "decision_result(com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity).\n Expected:\n" + _infoDecisionResult + "\n Found:\n" + _existingDecisionResult)
                    }
                    // Expected system_decision_result: the same 44 entries as decision_result plus
                    // systemStartBootTime, 45 in all. The key is still serviceId at position 1 and
                    // serviceInstanceId at position 2.
                    val _columnsSystemDecisionResult: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(45)
                    _columnsSystemDecisionResult.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("serviceInstanceId", TableInfo.Column("serviceInstanceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("cardType", TableInfo.Column("cardType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("size", TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("score", TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("support_entry", TableInfo.Column("support_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("param", TableInfo.Column("param", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("intentSrc", TableInfo.Column("intentSrc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("capabilityID", TableInfo.Column("capabilityID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("hostPackage", TableInfo.Column("hostPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("versionCode", TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("subDomain", TableInfo.Column("subDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("available", TableInfo.Column("available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("isParamsSendToSeedling", TableInfo.Column("isParamsSendToSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("policyName", TableInfo.Column("policyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("cannotFenroLia", TableInfo.Column("cannotFenroLia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("intentCategory", TableInfo.Column("intentCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("expireTime", TableInfo.Column("expireTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("forceRebuildSeedling", TableInfo.Column("forceRebuildSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("seedlingUiPolicy", TableInfo.Column("seedlingUiPolicy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("serviceCategory", TableInfo.Column("serviceCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("channelType", TableInfo.Column("channelType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("rebootClean", TableInfo.Column("rebootClean", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("seedlingType", TableInfo.Column("seedlingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("useTemplate", TableInfo.Column("useTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("sortable", TableInfo.Column("sortable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("seedlingCardOptions", TableInfo.Column("seedlingCardOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("businessData", TableInfo.Column("businessData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("intent_params", TableInfo.Column("intent_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("instanceId", TableInfo.Column("instanceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("extInfo", TableInfo.Column("extInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("storeTime", TableInfo.Column("storeTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("utrace_context", TableInfo.Column("utrace_context", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("card_configs", TableInfo.Column("card_configs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("sgExtraInfo", TableInfo.Column("sgExtraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("encrypt_mark", TableInfo.Column("encrypt_mark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("isSupportMultiInstance", TableInfo.Column("isSupportMultiInstance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSystemDecisionResult.put("platformVersion", TableInfo.Column("platformVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // The one column that decision_result lacks. It is NOT NULL here, to match its
                    // CREATE statement.
                    _columnsSystemDecisionResult.put("systemStartBootTime", TableInfo.Column("systemStartBootTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // Like decision_result, this table has no foreign keys or indices, so both
                    // sets stay empty.
                    val _foreignKeysSystemDecisionResult: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesSystemDecisionResult: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoSystemDecisionResult: TableInfo = TableInfo("system_decision_result", _columnsSystemDecisionResult, _foreignKeysSystemDecisionResult, _indicesSystemDecisionResult)
                    val _existingSystemDecisionResult: TableInfo = TableInfo.read(db, "system_decision_result")
                    if (!_infoSystemDecisionResult.equals(_existingSystemDecisionResult)) {
                        // The message names SystemResultEntity, so a failure here can be told
                        // apart from a decision_result failure even though the two column lists
                        // are nearly the same.
                        return RoomOpenHelper.ValidationResult(false, "system_decision_result(com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity).\n Expected:\n" + _infoSystemDecisionResult + "\n Found:\n" + _existingSystemDecisionResult)
                    }
                    // Expected scene_decision_result: 62 columns, matching the initial capacity.
                    // Key positions run sceneId 1, serviceId 2, serviceInstanceId 3, following
                    // PRIMARY KEY(sceneId, serviceId, serviceInstanceId).
                    val _columnsSceneDecisionResult: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(62)
                    _columnsSceneDecisionResult.put("sceneId", TableInfo.Column("sceneId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneCardSleeveType", TableInfo.Column("sceneCardSleeveType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneCreateTime", TableInfo.Column("sceneCreateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneUpdateTime", TableInfo.Column("sceneUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneWeight", TableInfo.Column("sceneWeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneStatus", TableInfo.Column("sceneStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneScore", TableInfo.Column("sceneScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneShouldFocus", TableInfo.Column("sceneShouldFocus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // serviceId has key position 2 here, not 1 as in decision_result, because
                    // sceneId comes first in this table's key.
                    _columnsSceneDecisionResult.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    // serviceInstanceId has key position 3. It is NOT NULL with no default in this
                    // table, so a scene row always needs an explicit instance id, even an empty
                    // one.
                    _columnsSceneDecisionResult.put("serviceInstanceId", TableInfo.Column("serviceInstanceId", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("cardType", TableInfo.Column("cardType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("size", TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("score", TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("support_entry", TableInfo.Column("support_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("param", TableInfo.Column("param", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("intentSrc", TableInfo.Column("intentSrc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("capabilityID", TableInfo.Column("capabilityID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("hostPackage", TableInfo.Column("hostPackage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("versionCode", TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("subDomain", TableInfo.Column("subDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("available", TableInfo.Column("available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("isParamsSendToSeedling", TableInfo.Column("isParamsSendToSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("policyName", TableInfo.Column("policyName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("cannotFenroLia", TableInfo.Column("cannotFenroLia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("intentCategory", TableInfo.Column("intentCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("expireTime", TableInfo.Column("expireTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("forceRebuildSeedling", TableInfo.Column("forceRebuildSeedling", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("seedlingUiPolicy", TableInfo.Column("seedlingUiPolicy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("serviceCategory", TableInfo.Column("serviceCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("channelType", TableInfo.Column("channelType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("rebootClean", TableInfo.Column("rebootClean", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("seedlingType", TableInfo.Column("seedlingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("useTemplate", TableInfo.Column("useTemplate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sortable", TableInfo.Column("sortable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("seedlingCardOptions", TableInfo.Column("seedlingCardOptions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("businessData", TableInfo.Column("businessData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("intent_params", TableInfo.Column("intent_params", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("instanceId", TableInfo.Column("instanceId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("extInfo", TableInfo.Column("extInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("storeTime", TableInfo.Column("storeTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("utrace_context", TableInfo.Column("utrace_context", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("card_configs", TableInfo.Column("card_configs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sgExtraInfo", TableInfo.Column("sgExtraInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("encrypt_mark", TableInfo.Column("encrypt_mark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("isSupportMultiInstance", TableInfo.Column("isSupportMultiInstance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("platformVersion", TableInfo.Column("platformVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // serviceLevel is the only nullable column among the ten that follow
                    // platformVersion; the other nine are NOT NULL.
                    _columnsSceneDecisionResult.put("serviceLevel", TableInfo.Column("serviceLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("serviceStatus", TableInfo.Column("serviceStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("isSceneFocus", TableInfo.Column("isSceneFocus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("focusTime", TableInfo.Column("focusTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("expectSceneCnt", TableInfo.Column("expectSceneCnt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("combinationStrategy", TableInfo.Column("combinationStrategy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("homeFlag", TableInfo.Column("homeFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("sceneLevel", TableInfo.Column("sceneLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("intentPosition", TableInfo.Column("intentPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSceneDecisionResult.put("forceGuaranteed", TableInfo.Column("forceGuaranteed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysSceneDecisionResult: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesSceneDecisionResult: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoSceneDecisionResult: TableInfo = TableInfo("scene_decision_result", _columnsSceneDecisionResult, _foreignKeysSceneDecisionResult, _indicesSceneDecisionResult)
                    val _existingSceneDecisionResult: TableInfo = TableInfo.read(db, "scene_decision_result")
                    if (!_infoSceneDecisionResult.equals(_existingSceneDecisionResult)) {
                        // The message names SceneResultEntity. Because this table has 62 columns,
                        // the Expected and Found dumps are long, and the difference is usually a
                        // single entry.
                        return RoomOpenHelper.ValidationResult(false, "scene_decision_result(com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity).\n Expected:\n" + _infoSceneDecisionResult + "\n Found:\n" + _existingSceneDecisionResult)
                    }
                    // Expected shelf_decision_result: 10 columns, with serviceId alone at key
                    // position 1. size, param and versionCode are the nullable ones.
                    val _columnsShelfDecisionResult: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(10)
                    _columnsShelfDecisionResult.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("score", TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("intentCategory", TableInfo.Column("intentCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("installTime", TableInfo.Column("installTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("cardType", TableInfo.Column("cardType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("size", TableInfo.Column("size", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("support_entry", TableInfo.Column("support_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("param", TableInfo.Column("param", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsShelfDecisionResult.put("versionCode", TableInfo.Column("versionCode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysShelfDecisionResult: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesShelfDecisionResult: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoShelfDecisionResult: TableInfo = TableInfo("shelf_decision_result", _columnsShelfDecisionResult, _foreignKeysShelfDecisionResult, _indicesShelfDecisionResult)
                    val _existingShelfDecisionResult: TableInfo = TableInfo.read(db, "shelf_decision_result")
                    if (!_infoShelfDecisionResult.equals(_existingShelfDecisionResult)) {
                        return RoomOpenHelper.ValidationResult(false, "shelf_decision_result(com.garsatia.server.repository.db.service_govern_db.entity.ShelfResultEntity).\n Expected:\n" + _infoShelfDecisionResult + "\n Found:\n" + _existingShelfDecisionResult)
                    }
                    // Expected intent_cache: 7 columns keyed by query_action. It declares no
                    // foreign keys itself, because the reference is held by service_cache.
                    val _columnsIntentCache: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
                    _columnsIntentCache.put("query_action", TableInfo.Column("query_action", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("query_domain", TableInfo.Column("query_domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("randomTime", TableInfo.Column("randomTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("updateTime", TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("source", TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsIntentCache.put("passinglyRequestCount", TableInfo.Column("passinglyRequestCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysIntentCache: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesIntentCache: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoIntentCache: TableInfo = TableInfo("intent_cache", _columnsIntentCache, _foreignKeysIntentCache, _indicesIntentCache)
                    val _existingIntentCache: TableInfo = TableInfo.read(db, "intent_cache")
                    if (!_infoIntentCache.equals(_existingIntentCache)) {
                        // The entity here is ActionInfo, outside the entity package used by the
                        // decision tables, so the class named in the message is where the column
                        // fields live.
                        return RoomOpenHelper.ValidationResult(false, "intent_cache(app.seedling.ActionInfo).\n Expected:\n" + _infoIntentCache + "\n Found:\n" + _existingIntentCache)
                    }
                    // Expected service_cache: 21 columns keyed by the AUTOINCREMENT id, with
                    // remindControl listed as NOT NULL to match its CREATE statement.
                    val _columnsServiceCache: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(21)
                    _columnsServiceCache.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("versionCode", TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("supportEntry", TableInfo.Column("supportEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("supportSize", TableInfo.Column("supportSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("platformVersion", TableInfo.Column("platformVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("hostName", TableInfo.Column("hostName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("hostComponentName", TableInfo.Column("hostComponentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("minHostVersion", TableInfo.Column("minHostVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("cardIds", TableInfo.Column("cardIds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("singleAction", TableInfo.Column("singleAction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("seedlingType", TableInfo.Column("seedlingType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("use_template", TableInfo.Column("use_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("remindControl", TableInfo.Column("remindControl", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("brand_code", TableInfo.Column("brand_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCache.put("brand_name", TableInfo.Column("brand_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // Exactly one foreign key is expected for this table.
                    val _foreignKeysServiceCache: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(1)
                    // The arguments are the referenced table, the ON DELETE action, the ON UPDATE
                    // action, then the child column list and the parent column list. This entry
                    // mirrors FOREIGN KEY(singleAction) REFERENCES intent_cache(query_action) ON
                    // UPDATE NO ACTION ON DELETE CASCADE. Swapping CASCADE and NO ACTION here
                    // would fail validation against the real table.
                    _foreignKeysServiceCache.add(TableInfo.ForeignKey("intent_cache", "CASCADE", "NO ACTION", listOf("singleAction"), listOf("query_action")))
                    val _indicesServiceCache: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(1)
                    // The expected index takes its name, whether it is unique (false), its column
                    // singleAction, and ascending order. It must match
                    // index_service_cache_singleAction as created above.
                    _indicesServiceCache.add(TableInfo.Index("index_service_cache_singleAction", false, listOf("singleAction"), listOf("ASC")))
                    val _infoServiceCache: TableInfo = TableInfo("service_cache", _columnsServiceCache, _foreignKeysServiceCache, _indicesServiceCache)
                    val _existingServiceCache: TableInfo = TableInfo.read(db, "service_cache")
                    if (!_infoServiceCache.equals(_existingServiceCache)) {
                        return RoomOpenHelper.ValidationResult(false, "service_cache(app.seedling.SeedlingCacheInfo).\n Expected:\n" + _infoServiceCache + "\n Found:\n" + _existingServiceCache)
                    }
                    // Expected service_cache_by_id: 21 columns like service_cache, but with
                    // validTime where remindControl would be. Its foreign-key and index sets are
                    // empty, matching its CREATE statement.
                    val _columnsServiceCacheById: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(21)
                    _columnsServiceCacheById.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("versionCode", TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("supportEntry", TableInfo.Column("supportEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("supportSize", TableInfo.Column("supportSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("type", TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("platformVersion", TableInfo.Column("platformVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("hostName", TableInfo.Column("hostName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("hostComponentName", TableInfo.Column("hostComponentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("minHostVersion", TableInfo.Column("minHostVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("cardIds", TableInfo.Column("cardIds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("singleAction", TableInfo.Column("singleAction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("seedlingType", TableInfo.Column("seedlingType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("use_template", TableInfo.Column("use_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // validTime exists only in this table. It is NOT NULL here, and the CREATE
                    // statement gives it a default of 0.
                    _columnsServiceCacheById.put("validTime", TableInfo.Column("validTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("brand_code", TableInfo.Column("brand_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceCacheById.put("brand_name", TableInfo.Column("brand_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysServiceCacheById: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceCacheById: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoServiceCacheById: TableInfo = TableInfo("service_cache_by_id", _columnsServiceCacheById, _foreignKeysServiceCacheById, _indicesServiceCacheById)
                    val _existingServiceCacheById: TableInfo = TableInfo.read(db, "service_cache_by_id")
                    if (!_infoServiceCacheById.equals(_existingServiceCacheById)) {
                        return RoomOpenHelper.ValidationResult(false, "service_cache_by_id(app.seedling.SeedlingCacheInfoById).\n Expected:\n" + _infoServiceCacheById + "\n Found:\n" + _existingServiceCacheById)
                    }
                    // Expected subDomain_service_cache_table: 13 columns, with id at key position
                    // 1.
                    val _columnsSubDomainServiceCacheTable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(13)
                    // The NOT NULL flag is false because the CREATE statement leaves NOT NULL off
                    // this INTEGER PRIMARY KEY. Adding NOT NULL on only one side breaks the
                    // comparison.
                    _columnsSubDomainServiceCacheTable.put("id", TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("subdomain", TableInfo.Column("subdomain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("cloud_status", TableInfo.Column("cloud_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("service_pkg_id", TableInfo.Column("service_pkg_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("service_pkg_version", TableInfo.Column("service_pkg_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("type", TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("host_pkg_name", TableInfo.Column("host_pkg_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("host_comp_name", TableInfo.Column("host_comp_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("min_host_version", TableInfo.Column("min_host_version", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // This column name must match the CREATE statement letter for letter; renaming
                    // it in one place only fails validation.
                    _columnsSubDomainServiceCacheTable.put("min_platform_ersion", TableInfo.Column("min_platform_ersion", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("brand_codes", TableInfo.Column("brand_codes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // create_time and random_time are the only NOT NULL columns besides subdomain
                    // and cloud_status; both default to 0 in the CREATE statement.
                    _columnsSubDomainServiceCacheTable.put("create_time", TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainServiceCacheTable.put("random_time", TableInfo.Column("random_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysSubDomainServiceCacheTable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesSubDomainServiceCacheTable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoSubDomainServiceCacheTable: TableInfo = TableInfo("subDomain_service_cache_table", _columnsSubDomainServiceCacheTable, _foreignKeysSubDomainServiceCacheTable, _indicesSubDomainServiceCacheTable)
                    val _existingSubDomainServiceCacheTable: TableInfo = TableInfo.read(db, "subDomain_service_cache_table")
                    if (!_infoSubDomainServiceCacheTable.equals(_existingSubDomainServiceCacheTable)) {
                        return RoomOpenHelper.ValidationResult(false, "subDomain_service_cache_table(com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity).\n Expected:\n" + _infoSubDomainServiceCacheTable + "\n Found:\n" + _existingSubDomainServiceCacheTable)
                    }
                    // Expected discovery_intent: 4 columns keyed by action, with update_time and
                    // frequency NOT NULL.
                    val _columnsDiscoveryIntent: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                    _columnsDiscoveryIntent.put("action", TableInfo.Column("action", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDiscoveryIntent.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDiscoveryIntent.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsDiscoveryIntent.put("frequency", TableInfo.Column("frequency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysDiscoveryIntent: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesDiscoveryIntent: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoDiscoveryIntent: TableInfo = TableInfo("discovery_intent", _columnsDiscoveryIntent, _foreignKeysDiscoveryIntent, _indicesDiscoveryIntent)
                    val _existingDiscoveryIntent: TableInfo = TableInfo.read(db, "discovery_intent")
                    if (!_infoDiscoveryIntent.equals(_existingDiscoveryIntent)) {
                        return RoomOpenHelper.ValidationResult(false, "discovery_intent(app.seedling.DiscoveryIntent).\n Expected:\n" + _infoDiscoveryIntent + "\n Found:\n" + _existingDiscoveryIntent)
                    }
                    // Expected card_service_intent_mapping: 4 columns keyed by id. domain, action
                    // and serviceId are nullable.
                    val _columnsCardServiceIntentMapping: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                    _columnsCardServiceIntentMapping.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCardServiceIntentMapping.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCardServiceIntentMapping.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsCardServiceIntentMapping.put("serviceId", TableInfo.Column("serviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysCardServiceIntentMapping: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesCardServiceIntentMapping: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoCardServiceIntentMapping: TableInfo = TableInfo("card_service_intent_mapping", _columnsCardServiceIntentMapping, _foreignKeysCardServiceIntentMapping, _indicesCardServiceIntentMapping)
                    val _existingCardServiceIntentMapping: TableInfo = TableInfo.read(db, "card_service_intent_mapping")
                    if (!_infoCardServiceIntentMapping.equals(_existingCardServiceIntentMapping)) {
                        return RoomOpenHelper.ValidationResult(false, "card_service_intent_mapping(app.seedling.ElleNo).\n Expected:\n" + _infoCardServiceIntentMapping + "\n Found:\n" + _existingCardServiceIntentMapping)
                    }
                    // Expected action_mapping: 4 columns, of which only id and min_os_ver are NOT
                    // NULL.
                    val _columnsActionMapping: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                    _columnsActionMapping.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsActionMapping.put("action_in", TableInfo.Column("action_in", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsActionMapping.put("action_out", TableInfo.Column("action_out", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsActionMapping.put("min_os_ver", TableInfo.Column("min_os_ver", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysActionMapping: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesActionMapping: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoActionMapping: TableInfo = TableInfo("action_mapping", _columnsActionMapping, _foreignKeysActionMapping, _indicesActionMapping)
                    val _existingActionMapping: TableInfo = TableInfo.read(db, "action_mapping")
                    if (!_infoActionMapping.equals(_existingActionMapping)) {
                        return RoomOpenHelper.ValidationResult(false, "action_mapping(app.seedling.ActionMapping).\n Expected:\n" + _infoActionMapping + "\n Found:\n" + _existingActionMapping)
                    }
                    // Expected negative_feedback_table: 11 columns. Key positions are service_id
                    // 1, service_instance_id 2 and feedback_reason 3. scene_id, listed between
                    // them, has position 0 because it is outside the key.
                    val _columnsNegativeFeedbackTable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(11)
                    _columnsNegativeFeedbackTable.put("service_id", TableInfo.Column("service_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("trace_id", TableInfo.Column("trace_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("scene_id", TableInfo.Column("scene_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("service_instance_id", TableInfo.Column("service_instance_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    // feedback_reason is the third key column, so it decides whether a new
                    // feedback for the same service instance adds a row or hits an existing one.
                    _columnsNegativeFeedbackTable.put("feedback_reason", TableInfo.Column("feedback_reason", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("expired_time", TableInfo.Column("expired_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("feedback_entry", TableInfo.Column("feedback_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("disable_entry", TableInfo.Column("disable_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNegativeFeedbackTable.put("intent_create_time", TableInfo.Column("intent_create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // extra is NOT NULL in both places; the CREATE statement gives it the default
                    // ''.
                    _columnsNegativeFeedbackTable.put("extra", TableInfo.Column("extra", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysNegativeFeedbackTable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesNegativeFeedbackTable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoNegativeFeedbackTable: TableInfo = TableInfo("negative_feedback_table", _columnsNegativeFeedbackTable, _foreignKeysNegativeFeedbackTable, _indicesNegativeFeedbackTable)
                    val _existingNegativeFeedbackTable: TableInfo = TableInfo.read(db, "negative_feedback_table")
                    if (!_infoNegativeFeedbackTable.equals(_existingNegativeFeedbackTable)) {
                        return RoomOpenHelper.ValidationResult(false, "negative_feedback_table(com.garsatia.server.repository.db.service_govern_db.entity.NegativeFeedBackEntity).\n Expected:\n" + _infoNegativeFeedbackTable + "\n Found:\n" + _existingNegativeFeedbackTable)
                    }
                    // Expected service_lifecycle_table: 9 columns, all NOT NULL.
                    val _columnsServiceLifecycleTable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
                    _columnsServiceLifecycleTable.put("service_id", TableInfo.Column("service_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    // scene_id is listed second but has key position 3. Positions follow PRIMARY
                    // KEY(service_id, service_instance_id, scene_id), not the order of the entries
                    // in this map.
                    _columnsServiceLifecycleTable.put("scene_id", TableInfo.Column("scene_id", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("service_instance_id", TableInfo.Column("service_instance_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("update_time", TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("click_count", TableInfo.Column("click_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("show_count", TableInfo.Column("show_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("policy_name", TableInfo.Column("policy_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceLifecycleTable.put("expire_time", TableInfo.Column("expire_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysServiceLifecycleTable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceLifecycleTable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoServiceLifecycleTable: TableInfo = TableInfo("service_lifecycle_table", _columnsServiceLifecycleTable, _foreignKeysServiceLifecycleTable, _indicesServiceLifecycleTable)
                    val _existingServiceLifecycleTable: TableInfo = TableInfo.read(db, "service_lifecycle_table")
                    if (!_infoServiceLifecycleTable.equals(_existingServiceLifecycleTable)) {
                        return RoomOpenHelper.ValidationResult(false, "service_lifecycle_table(com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity).\n Expected:\n" + _infoServiceLifecycleTable + "\n Found:\n" + _existingServiceLifecycleTable)
                    }
                    // Expected service_intent_mapping: the same four columns as
                    // card_service_intent_mapping, checked as a separate table.
                    val _columnsServiceIntentMapping: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
                    _columnsServiceIntentMapping.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceIntentMapping.put("domain", TableInfo.Column("domain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceIntentMapping.put("action", TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceIntentMapping.put("serviceId", TableInfo.Column("serviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysServiceIntentMapping: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceIntentMapping: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoServiceIntentMapping: TableInfo = TableInfo("service_intent_mapping", _columnsServiceIntentMapping, _foreignKeysServiceIntentMapping, _indicesServiceIntentMapping)
                    val _existingServiceIntentMapping: TableInfo = TableInfo.read(db, "service_intent_mapping")
                    if (!_infoServiceIntentMapping.equals(_existingServiceIntentMapping)) {
                        return RoomOpenHelper.ValidationResult(false, "service_intent_mapping(app.seedling.Mapping).\n Expected:\n" + _infoServiceIntentMapping + "\n Found:\n" + _existingServiceIntentMapping)
                    }
                    // Expected service_mapping: 5 columns keyed by action; the other four are
                    // nullable.
                    val _columnsServiceMapping: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
                    _columnsServiceMapping.put("action", TableInfo.Column("action", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceMapping.put("subDomain", TableInfo.Column("subDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceMapping.put("score", TableInfo.Column("score", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceMapping.put("serviceCategory", TableInfo.Column("serviceCategory", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceMapping.put("channelType", TableInfo.Column("channelType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysServiceMapping: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceMapping: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoServiceMapping: TableInfo = TableInfo("service_mapping", _columnsServiceMapping, _foreignKeysServiceMapping, _indicesServiceMapping)
                    val _existingServiceMapping: TableInfo = TableInfo.read(db, "service_mapping")
                    if (!_infoServiceMapping.equals(_existingServiceMapping)) {
                        return RoomOpenHelper.ValidationResult(false, "service_mapping(com.garsatia.server.repository.db.service_govern_db.entity.ServiceMapping).\n Expected:\n" + _infoServiceMapping + "\n Found:\n" + _existingServiceMapping)
                    }
                    // Reached only when all fifteen tables matched.
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            }, "dc179665ba90f8a63005459b7c222991", "b89107d0cf1e636df29a2326564e74bf")
        // The open helper's configuration takes the builder's context, the file name and the
        // callback built above. With a null name, the framework helper keeps the database in
        // memory.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        // The factory comes from the builder's configuration. It creates the
        // SupportSQLiteOpenHelper that calls back into RoomOpenHelper, and through it into the
        // delegate above.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * No shadow tables and no views, so both maps are empty. The fifteen names are the tables
     * whose changes reach observers. A table created above but left out of this list would change
     * without notifying anyone.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0),
            "decision_result","system_decision_result","scene_decision_result","shelf_decision_result","intent_cache","service_cache","service_cache_by_id","subDomain_service_cache_table","discovery_intent","card_service_intent_mapping","action_mapping","negative_feedback_table","service_lifecycle_table","service_intent_mapping","service_mapping")

    /**
     * Empties every table but keeps the schema, the identity row and the version.
     */
    override fun clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, since the
        // deletes, the checkpoint and VACUUM all touch the file.
        super.assertNotMainThread()
        // The writable connection is fetched before the transaction starts, because the finally
        // block uses it for the checkpoint and VACUUM.
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // Defers foreign-key checks until commit, so the order of the deletes inside the
            // transaction cannot fail on an intermediate state between intent_cache and
            // service_cache.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            _db.execSQL("DELETE FROM `decision_result`")
            _db.execSQL("DELETE FROM `system_decision_result`")
            _db.execSQL("DELETE FROM `scene_decision_result`")
            _db.execSQL("DELETE FROM `shelf_decision_result`")
            // Deleting intent_cache also removes service_cache rows through the cascade; the next
            // statement then removes any rows that remain.
            _db.execSQL("DELETE FROM `intent_cache`")
            _db.execSQL("DELETE FROM `service_cache`")
            _db.execSQL("DELETE FROM `service_cache_by_id`")
            _db.execSQL("DELETE FROM `subDomain_service_cache_table`")
            _db.execSQL("DELETE FROM `discovery_intent`")
            _db.execSQL("DELETE FROM `card_service_intent_mapping`")
            _db.execSQL("DELETE FROM `action_mapping`")
            _db.execSQL("DELETE FROM `negative_feedback_table`")
            _db.execSQL("DELETE FROM `service_lifecycle_table`")
            _db.execSQL("DELETE FROM `service_intent_mapping`")
            _db.execSQL("DELETE FROM `service_mapping`")
            // Only marks the transaction as successful; without this call, endTransaction rolls
            // every delete back.
            super.setTransactionSuccessful()
        } finally {
            // Runs even when a delete throws, so the transaction is never left open.
            super.endTransaction()
            // The FULL checkpoint copies the write-ahead log into the main file. The returned
            // cursor is closed at once, since only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection. When it does run, it shrinks the file
            // after the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Double-checked lazy creation, the same in all fourteen DAO getters. A fast unlocked read of
     * the volatile field returns the cached DAO; otherwise a second check under synchronized(this)
     * stops two first callers from each building one. The DAO receives this database, so it lasts
     * as long as this instance does.
     */
    override fun getActionMappingDao(): ActionMappingDao {
        if (_actionMappingDao != null) {
            return _actionMappingDao!!
        }
        synchronized(this) {
            if (_actionMappingDao == null) {
                _actionMappingDao = ActionMappingDaoImpl(this)
            }
            return _actionMappingDao!!
        }
    }

    /**
     * Same pattern for CardIntentMappingDaoImpl. After the first call, it returns without taking
     * the lock.
     */
    override fun getCardIntentMappingDao(): CardIntentMappingDao {
        if (_cardIntentMappingDao != null) {
            return _cardIntentMappingDao!!
        }
        synchronized(this) {
            if (_cardIntentMappingDao == null) {
                _cardIntentMappingDao = CardIntentMappingDaoImpl(this)
            }
            return _cardIntentMappingDao!!
        }
    }

    /**
     * Same pattern: builds DiscoveryIntentDaoImpl once, under the instance lock.
     */
    override fun getDiscoveryIntentDao(): DiscoveryIntentDao {
        if (_discoveryIntentDao != null) {
            return _discoveryIntentDao!!
        }
        synchronized(this) {
            if (_discoveryIntentDao == null) {
                _discoveryIntentDao = DiscoveryIntentDaoImpl(this)
            }
            return _discoveryIntentDao!!
        }
    }

    /**
     * Returns NegativeFeedBackDao, built as NegativeFeedbackDaoImpl on the first call.
     */
    override fun getNegativeFeedbackDao(): NegativeFeedBackDao {
        if (_negativeFeedbackDao != null) {
            return _negativeFeedbackDao!!
        }
        synchronized(this) {
            if (_negativeFeedbackDao == null) {
                _negativeFeedbackDao = NegativeFeedbackDaoImpl(this)
            }
            return _negativeFeedbackDao!!
        }
    }

    /**
     * Builds ServiceIntentMappingDaoImpl on the first call and returns it through the
     * ServiceIntentDao type.
     */
    override fun getServiceIntentMappingDao(): ServiceIntentDao {
        if (_serviceIntentMappingDao != null) {
            return _serviceIntentMappingDao!!
        }
        synchronized(this) {
            if (_serviceIntentMappingDao == null) {
                _serviceIntentMappingDao = ServiceIntentMappingDaoImpl(this)
            }
            return _serviceIntentMappingDao!!
        }
    }

    /**
     * Same pattern for SeedlingCacheInfoDaoImpl.
     */
    override fun getSeedlingCacheInfoDao(): SeedlingCacheInfoDao {
        if (_seedlingCacheInfoDao != null) {
            return _seedlingCacheInfoDao!!
        }
        synchronized(this) {
            if (_seedlingCacheInfoDao == null) {
                _seedlingCacheInfoDao = SeedlingCacheInfoDaoImpl(this)
            }
            return _seedlingCacheInfoDao!!
        }
    }

    /**
     * Same pattern for DecisionResultDaoImpl.
     */
    override fun getDecisionResultDao(): DecisionResultDao {
        if (_decisionResultDao != null) {
            return _decisionResultDao!!
        }
        synchronized(this) {
            if (_decisionResultDao == null) {
                _decisionResultDao = DecisionResultDaoImpl(this)
            }
            return _decisionResultDao!!
        }
    }

    /**
     * Builds SceneResultDaoImpl on the first call. The lock it takes is this database, the same
     * lock every other getter uses.
     */
    override fun getSceneDecisionResultDao(): SceneResultDao {
        if (_sceneDecisionResultDao != null) {
            return _sceneDecisionResultDao!!
        }
        synchronized(this) {
            if (_sceneDecisionResultDao == null) {
                _sceneDecisionResultDao = SceneResultDaoImpl(this)
            }
            return _sceneDecisionResultDao!!
        }
    }

    /**
     * Same pattern for SubdomainServiceDaoImpl.
     */
    override fun getSubdomainServiceDao(): SubdomainServiceDao {
        if (_subdomainServiceDao != null) {
            return _subdomainServiceDao!!
        }
        synchronized(this) {
            if (_subdomainServiceDao == null) {
                _subdomainServiceDao = SubdomainServiceDaoImpl(this)
            }
            return _subdomainServiceDao!!
        }
    }

    /**
     * Builds ServiceCacheDaoImpl on the first call and returns it as ServiceCacheDao.
     */
    override fun getServiceCacheByIdDao(): ServiceCacheDao {
        if (_serviceCacheByIdDao != null) {
            return _serviceCacheByIdDao!!
        }
        synchronized(this) {
            if (_serviceCacheByIdDao == null) {
                _serviceCacheByIdDao = ServiceCacheDaoImpl(this)
            }
            return _serviceCacheByIdDao!!
        }
    }

    /**
     * Builds ServiceLifeCycleRoomDao on the first call and returns it as ServiceLifeCycleDao.
     */
    override fun getServiceLifecycleDao(): ServiceLifeCycleDao {
        if (_serviceLifecycleDao != null) {
            return _serviceLifecycleDao!!
        }
        synchronized(this) {
            if (_serviceLifecycleDao == null) {
                _serviceLifecycleDao = ServiceLifeCycleRoomDao(this)
            }
            return _serviceLifecycleDao!!
        }
    }

    /**
     * Same pattern for SystemResultDaoImpl.
     */
    override fun getSystemDecisionResultDao(): SystemResultDao {
        if (_systemDecisionResultDao != null) {
            return _systemDecisionResultDao!!
        }
        synchronized(this) {
            if (_systemDecisionResultDao == null) {
                _systemDecisionResultDao = SystemResultDaoImpl(this)
            }
            return _systemDecisionResultDao!!
        }
    }

    /**
     * Same pattern for ServiceMappingDaoImpl.
     */
    override fun getServiceMappingDao(): ServiceMappingDao {
        if (_serviceMappingDao != null) {
            return _serviceMappingDao!!
        }
        synchronized(this) {
            if (_serviceMappingDao == null) {
                _serviceMappingDao = ServiceMappingDaoImpl(this)
            }
            return _serviceMappingDao!!
        }
    }

    /**
     * Same pattern for RawQueryDaoImpl, the last of the fourteen getters.
     */
    override fun getRawQueryDao(): RawQueryDao {
        if (_rawQueryDao != null) {
            return _rawQueryDao!!
        }
        synchronized(this) {
            if (_rawQueryDao == null) {
                _rawQueryDao = RawQueryDaoImpl(this)
            }
            return _rawQueryDao!!
        }
    }

    /**
     * Tells Room which type-converter classes each DAO needs. All fourteen DAOs map to an empty
     * list, so the builder is not required to supply any converter.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(ActionMappingDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(CardIntentMappingDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(DiscoveryIntentDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(NegativeFeedBackDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ServiceIntentDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SeedlingCacheInfoDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(DecisionResultDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SceneResultDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SubdomainServiceDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ServiceCacheDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ServiceLifeCycleDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SystemResultDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ServiceMappingDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(RawQueryDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are needed, which matches the empty list returned by
     * getAutoMigrations.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> =
        HashSet<Class<out AutoMigrationSpec>>()

    /**
     * No auto-migrations are declared. Moving an existing file from an older version to 30
     * therefore depends on migrations registered with the builder, or on its destructive fallback,
     * which runs dropAllTables above.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        ArrayList<Migration>()
}
