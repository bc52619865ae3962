/*
 * Implements the Room database for the local repository. It declares ten SQLite tables and builds
 * the open helper that creates, drops, opens and checks them. It also hands out one lazily built
 * DAO object per DAO interface. createOpenHelper wires a RoomOpenHelper delegate that runs
 * createAllTables on a new file and dropAllTables on a destructive migration; it turns foreign
 * keys on in onOpen and, in onValidateSchema, compares each table's expected TableInfo with what
 * the file holds. createAllTables, dropAllTables, clearAllTables, createInvalidationTracker and
 * onValidateSchema each name the same ten tables, so a table that is added or renamed must be
 * changed in all five. The DAO accessors use this instance as their shared lock and keep their
 * results in the volatile fields, so each DAO is constructed at most once per database object.
 */
package com.garsatia.server.repository.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteOpenHelper

import com.garsatia.server.repository.db.service_govern_db.dao.OcsCacheDao
import com.garsatia.server.repository.db.service_govern_db.dao.OcsCacheDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryCursorDao
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryCursorDaoImpl


import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

import app.repository.dao.ApkInfoDao
import app.repository.dao.ApkInfoDaoImpl
import app.repository.dao.ApkServiceCacheDao
import app.repository.dao.ApkServiceCacheDaoImpl
import app.repository.dao.ApkServiceDao
import app.repository.dao.ApkServiceDaoImpl
import app.repository.dao.CardDao
import app.repository.dao.CardInfoDaoImpl
import app.repository.dao.DownloadDao
import app.repository.dao.DownloadInfoDaoImpl
import app.repository.dao.RepoInfoDao
import app.repository.dao.RepoInfoDaoImpl
import app.repository.dao.ServiceDao
import app.repository.dao.ServiceDaoImpl
import app.repository.dao.ServiceInfoDao
import app.repository.dao.ServiceInfoDaoImpl
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Concrete database returned to callers as LocalRepositoryDatabase. The schema lives inside
 * createOpenHelper, and the ten DAO accessors at the bottom each cache one implementation bound to
 * this instance.
 */
class LocalRepositoryDatabase_Impl : LocalRepositoryDatabase() {
    @JvmField
    @Volatile
    var _apkInfoDao: ApkInfoDaoImpl? = null

    @JvmField
    @Volatile
    var _apkServiceCacheDao: ApkServiceCacheDaoImpl? = null

    @JvmField
    @Volatile
    var _apkServiceDao: ApkServiceDaoImpl? = null

    @JvmField
    @Volatile
    var _cardDao: CardInfoDaoImpl? = null

    @JvmField
    @Volatile
    var _downloadDao: DownloadInfoDaoImpl? = null

    @JvmField
    @Volatile
    var _ocsCacheDao: OcsCacheDaoImpl? = null

    @JvmField
    @Volatile
    var _repoInfoDao: RepoInfoDaoImpl? = null

    @JvmField
    @Volatile
    var _rawQueryCursorDao: RawQueryCursorDaoImpl? = null

    @JvmField
    @Volatile
    var _serviceDao: ServiceDaoImpl? = null

    @JvmField
    @Volatile
    var _serviceInfoDao: ServiceInfoDaoImpl? = null

    /**
     * Empties every table while keeping the schema. The deletes run in one transaction, so they
     * either all take effect or none do, and the file is then compacted.
     */
    override fun clearAllTables() {
        // Room rejects the call on the main thread unless the configuration allows main-thread
        // queries, because ten deletes plus a VACUUM can block for a long time.
        super.assertNotMainThread()
        // The writable database is fetched once and reused for the deletes, the checkpoint and the
        // VACUUM, so all of them run on the same handle.
        val _db = openHelper.writableDatabase
        try {
            // The transaction is opened through RoomDatabase rather than directly on _db, so that
            // Room's own transaction bookkeeping and invalidation sync run around the deletes.
            super.beginTransaction()
            // Foreign key checks are postponed until commit, which makes the delete order below
            // irrelevant. repo_info references apk_info, and with immediate checks deleting a
            // referenced apk_info row first would fail. Deferred, both tables are empty by commit,
            // so no violation is left to report.
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            // These ten deletes must cover every table that createAllTables creates. A table
            // missing here would keep its rows after clearAllTables returns.
            _db.execSQL("DELETE FROM `service_info`")
            _db.execSQL("DELETE FROM `card_info`")
            _db.execSQL("DELETE FROM `repo_info`")
            _db.execSQL("DELETE FROM `apk_info`")
            _db.execSQL("DELETE FROM `seedling_info`")
            _db.execSQL("DELETE FROM `download_info`")
            _db.execSQL("DELETE FROM `service_entity`")
            _db.execSQL("DELETE FROM `apk_service`")
            _db.execSQL("DELETE FROM `apk_service_cache`")
            _db.execSQL("DELETE FROM `ocs_cache_table`")
            // If any DELETE throws, this line is skipped and endTransaction in the finally block
            // rolls back every delete made so far.
            super.setTransactionSuccessful()
        } finally {
            // Runs in finally so that the transaction is closed even on failure, before the
            // checkpoint and VACUUM that follow.
            super.endTransaction()
            // Runs the checkpoint query; vacuums only when no transaction is open
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside an open transaction. If a caller had already begun an
            // outer transaction, the data is still cleared but the file is not compacted. The FULL
            // checkpoint just before writes the WAL back into the main file first, and its cursor
            // is closed at once because its result is not used.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Lists the tables whose changes Room tracks to notify observers. Both maps are empty because
     * no shadow tables or views are declared. The order differs from clearAllTables, but only the
     * set of names matters, and it must match the ten created tables.
     */
    public override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(
            this,
            HashMap(0),
            HashMap(0),
            "service_info",
            "card_info",
            "apk_info",
            "repo_info",
            "seedling_info",
            "download_info",
            "service_entity",
            "apk_service",
            "apk_service_cache",
            "ocs_cache_table"
        )
    }

    /**
     * Builds the SQLite open helper. RoomOpenHelper wraps the schema delegate below and is set as
     * the callback of a SupportSQLite configuration. The factory from the Room configuration then
     * creates the actual helper, so opening, creating and migrating the file all pass through the
     * delegate.
     */
    public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(14) {
                // Runs on a fresh database file. IF NOT EXISTS keeps a second run from failing on
                // tables that already exist.
                override fun createAllTables(database: SupportSQLiteDatabase) {
                    // service_info is keyed by serviceId alone, so inserting a second row with the
                    // same serviceId conflicts with the first.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `service_info` (`serviceId` TEXT NOT NULL, `packageName` TEXT NOT NULL, `serviceCategory` INTEGER NOT NULL, `channelType` INTEGER NOT NULL, `supportActiveUpdate` INTEGER, `minActiveUpdateInterval` INTEGER, `supportType` INTEGER, `subDomain` TEXT, `brandCode` TEXT, `unPlatform` INTEGER NOT NULL, `supportFeatureControl` TEXT, `packageNameList` TEXT, PRIMARY KEY(`serviceId`))")
                    // card_info has a composite key, so one serviceId can have several rows, one
                    // per size. For example, (svc, 1) and (svc, 2) can both exist, but a second
                    // (svc, 2) conflicts.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `card_info` (`serviceId` TEXT NOT NULL, `size` INTEGER NOT NULL, `name` TEXT, `preview` TEXT, `darkPreview` TEXT, `desc` TEXT, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT, `componentName` TEXT, `category` INTEGER NOT NULL, `displayArea` INTEGER, `loadingIcon` TEXT, `loadingBgIcon` TEXT, `defaultSubscribed` INTEGER NOT NULL, `canSubscribed` INTEGER NOT NULL, `minHostVersion` INTEGER, `timestamp` INTEGER NOT NULL, `loadFailImage` TEXT, `loadFailDp` TEXT, `skeletonDarkImage` TEXT, `skeletonImage` TEXT, `settingUrl` TEXT, `settingUrlFluid` TEXT, `groupId` INTEGER, `groupTitle` TEXT, `groupIcon` TEXT, `groupOrder` INTEGER, PRIMARY KEY(`serviceId`, `size`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `apk_info` (`packageName` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL, PRIMARY KEY(`packageName`))")
                    // repo_info.packageName must name an existing apk_info row once foreign keys
                    // are on in onOpen. Inserting a repo_info row whose packageName has no
                    // apk_info row fails, and so does deleting an apk_info row that is still
                    // referenced, unless the checks are deferred as in clearAllTables.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `repo_info` (`hash` TEXT NOT NULL, `packageName` TEXT NOT NULL, `serviceId` TEXT, `versionCode` INTEGER, `path` TEXT, `signature` TEXT, `status` INTEGER, `parentPackage` TEXT, `isMain` INTEGER NOT NULL, `url` TEXT, `name` TEXT, `action` TEXT, `domain` TEXT, `platformVersion` INTEGER, `supportEntry` INTEGER, PRIMARY KEY(`hash`), FOREIGN KEY(`packageName`) REFERENCES `apk_info`(`packageName`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
                    // This index on the foreign key's child column is expected by onValidateSchema
                    // under this exact name. Renaming it here without renaming it there fails
                    // validation.
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_repo_info_packageName` ON `repo_info` (`packageName`)")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `seedling_info` (`serviceId` TEXT NOT NULL, `size` INTEGER NOT NULL, `cardType` INTEGER NOT NULL, `supportEntry` INTEGER NOT NULL, `supportSize` TEXT NOT NULL, `packageName` TEXT, `type` INTEGER NOT NULL, `full_card_info` TEXT, PRIMARY KEY(`serviceId`, `size`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `download_info` (`serviceId` TEXT NOT NULL, `versionCode` INTEGER, `hash` TEXT NOT NULL, `url` TEXT NOT NULL, `path` TEXT, `src` INTEGER, `validTime` INTEGER, PRIMARY KEY(`serviceId`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `service_entity` (`serviceId` TEXT NOT NULL, `name` TEXT, `url` TEXT NOT NULL, `versionCode` INTEGER NOT NULL, `configJson` TEXT, `cardConfigJson` TEXT, `packageName` TEXT, `updateTime` INTEGER NOT NULL, `action` TEXT NOT NULL, `domain` TEXT, `platformVersion` INTEGER NOT NULL, `supportEntry` INTEGER NOT NULL, `seedlingType` TEXT, `useTemplate` TEXT, `card_configs` TEXT, PRIMARY KEY(`serviceId`))")
                    // apk_service is keyed by key_name, not by its ServiceId or id columns, so
                    // rows may share a ServiceId as long as their key_name values differ.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `apk_service` (`ServiceId` TEXT NOT NULL, `id` TEXT NOT NULL, `key_name` TEXT NOT NULL, `name` TEXT NOT NULL, `version` TEXT NOT NULL, `versionCode` TEXT NOT NULL, `tags` TEXT NOT NULL, `description` TEXT NOT NULL, `invoke` TEXT NOT NULL, `caller` TEXT NOT NULL, `packageName` TEXT NOT NULL, PRIMARY KEY(`key_name`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `apk_service_cache` (`id` TEXT NOT NULL, `key_name` TEXT NOT NULL, `name` TEXT NOT NULL, `version` TEXT NOT NULL, `versionCode` TEXT NOT NULL, `tags` TEXT NOT NULL, `description` TEXT NOT NULL, `invoke` TEXT NOT NULL, `time` INTEGER NOT NULL, `capabilityId` TEXT NOT NULL, `capabilityVersion` INTEGER NOT NULL, `capabilityKey` TEXT NOT NULL, PRIMARY KEY(`key_name`))")
                    database.execSQL("CREATE TABLE IF NOT EXISTS `ocs_cache_table` (`pkgName` TEXT NOT NULL, `checkTime` INTEGER NOT NULL, PRIMARY KEY(`pkgName`))")
                    // Room's bookkeeping table is created alongside the entity tables but is not
                    // dropped by dropAllTables or emptied by clearAllTables.
                    database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // Writes the single row with id 42 that holds the same identity string passed
                    // to RoomOpenHelper below. INSERT OR REPLACE keeps exactly one row if this
                    // runs again, and Room compares this value on open to detect a schema that
                    // does not match this class.
                    database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7a7d8fff920b5d0dc027bbbf974e9877')")
                }

                // Used for destructive migration. It drops all ten entity tables and then lets
                // each registered callback react before createAllTables rebuilds them. The data is
                // lost, not moved.
                override fun dropAllTables(database: SupportSQLiteDatabase) {
                    database.execSQL("DROP TABLE IF EXISTS `service_info`")
                    database.execSQL("DROP TABLE IF EXISTS `card_info`")
                    database.execSQL("DROP TABLE IF EXISTS `apk_info`")
                    database.execSQL("DROP TABLE IF EXISTS `repo_info`")
                    database.execSQL("DROP TABLE IF EXISTS `seedling_info`")
                    database.execSQL("DROP TABLE IF EXISTS `download_info`")
                    database.execSQL("DROP TABLE IF EXISTS `service_entity`")
                    database.execSQL("DROP TABLE IF EXISTS `apk_service`")
                    database.execSQL("DROP TABLE IF EXISTS `apk_service_cache`")
                    database.execSQL("DROP TABLE IF EXISTS `ocs_cache_table`")
                    // The callback list may be null when none were registered. Copying it to a
                    // local allows a smart-cast null check before the loop.
                    val callbacks = mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            callback.onDestructiveMigration(database)
                        }
                    }
                }

                // Called after createAllTables on a new file. It only forwards to the registered
                // callbacks, so any seed data must come from them.
                override fun onCreate(database: SupportSQLiteDatabase) {
                    val callbacks = mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            callback.onCreate(database)
                        }
                    }
                }

                // Runs on every open. mDatabase is set first and the invalidation tracker is
                // initialised before the user callbacks, so callbacks that query or observe tables
                // see a ready database.
                override fun onOpen(database: SupportSQLiteDatabase) {
                    mDatabase = database
                    database.execSQL("PRAGMA foreign_keys = ON")
                    internalInitInvalidationTracker(database)
                    val callbacks = mCallbacks
                    if (callbacks != null) {
                        for (callback in callbacks) {
                            callback.onOpen(database)
                        }
                    }
                }

                // Nothing needs to happen before migrations run, so this hook is left empty.
                override fun onPreMigrate(database: SupportSQLiteDatabase) {
                }

                // After migrations, this removes any FTS sync triggers Room had installed, so
                // stale triggers do not remain on the migrated tables.
                override fun onPostMigrate(database: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(database)
                }

                // Checks the opened file against the schema this class expects, one table at a
                // time. For each table it builds an expected TableInfo, reads the real one with
                // TableInfo.read and compares them. The first mismatch returns a failure naming
                // the table with both descriptions, and success is returned only after all ten
                // match.
                override fun onValidateSchema(database: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    // Capacity 12 matches the twelve columns of service_info, eleven put here and
                    // the last after them.
                    val columnsServiceInfo = HashMap<String, TableInfo.Column>(12)
                    // Column arguments are name, type affinity, not-null flag, primary key
                    // position (0 when the column is not in the key), default value and origin.
                    // serviceId is position 1 because it is the only key column.
                    columnsServiceInfo["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, 1)
                    columnsServiceInfo["packageName"] =
                        TableInfo.Column("packageName", "TEXT", true, 0, null, 1)
                    columnsServiceInfo["serviceCategory"] =
                        TableInfo.Column("serviceCategory", "INTEGER", true, 0, null, 1)
                    columnsServiceInfo["channelType"] =
                        TableInfo.Column("channelType", "INTEGER", true, 0, null, 1)
                    columnsServiceInfo["supportActiveUpdate"] =
                        TableInfo.Column("supportActiveUpdate", "INTEGER", false, 0, null, 1)
                    columnsServiceInfo["minActiveUpdateInterval"] =
                        TableInfo.Column("minActiveUpdateInterval", "INTEGER", false, 0, null, 1)
                    columnsServiceInfo["supportType"] =
                        TableInfo.Column("supportType", "INTEGER", false, 0, null, 1)
                    columnsServiceInfo["subDomain"] =
                        TableInfo.Column("subDomain", "TEXT", false, 0, null, 1)
                    columnsServiceInfo["brandCode"] =
                        TableInfo.Column("brandCode", "TEXT", false, 0, null, 1)
                    columnsServiceInfo["unPlatform"] =
                        TableInfo.Column("unPlatform", "INTEGER", true, 0, null, 1)
                    columnsServiceInfo["supportFeatureControl"] =
                        TableInfo.Column("supportFeatureControl", "TEXT", false, 0, null, 1)
                    columnsServiceInfo["packageNameList"] =
                        TableInfo.Column("packageNameList", "TEXT", false, 0, null, 1)
                    // Empty sets still take part in the comparison. A foreign key or index found
                    // on service_info in the file makes it unequal to the expected info.
                    val foreignKeysServiceInfo = HashSet<TableInfo.ForeignKey>(0)
                    val indicesServiceInfo: Set<TableInfo.Index> = HashSet(0)
                    val expectedServiceInfo =
                        TableInfo("service_info",
                            columnsServiceInfo,
                            foreignKeysServiceInfo,
                            indicesServiceInfo)
                    val foundServiceInfo =
                        TableInfo.read(database, "service_info")
                    // A mismatch here, for example a nullable column made NOT NULL by a
                    // hand-written migration, stops the open with this message instead of letting
                    // DAOs run against the wrong layout.
                    if (!expectedServiceInfo.equals(foundServiceInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "service_info(com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo).\n Expected:\n" + expectedServiceInfo + "\n Found:\n" + foundServiceInfo)
                    }
                    // card_info expects 27 columns, matching the CREATE TABLE statement above. A
                    // column added there must also be added here.
                    val columnsCardInfo = HashMap<String, TableInfo.Column>(27)
                    columnsCardInfo["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, 1)
                    // size is primary key position 2 because it comes second in PRIMARY
                    // KEY(serviceId, size), after serviceId at position 1.
                    columnsCardInfo["size"] =
                        TableInfo.Column("size", "INTEGER", true, 2, null, 1)
                    columnsCardInfo["name"] =
                        TableInfo.Column("name", "TEXT", false, 0, null, 1)
                    columnsCardInfo["preview"] =
                        TableInfo.Column("preview", "TEXT", false, 0, null, 1)
                    columnsCardInfo["darkPreview"] =
                        TableInfo.Column("darkPreview", "TEXT", false, 0, null, 1)
                    columnsCardInfo["desc"] =
                        TableInfo.Column("desc", "TEXT", false, 0, null, 1)
                    columnsCardInfo["orderInGroup"] =
                        TableInfo.Column("orderInGroup", "INTEGER", true, 0, null, 1)
                    columnsCardInfo["packageName"] =
                        TableInfo.Column("packageName", "TEXT", false, 0, null, 1)
                    columnsCardInfo["componentName"] =
                        TableInfo.Column("componentName", "TEXT", false, 0, null, 1)
                    columnsCardInfo["category"] =
                        TableInfo.Column("category", "INTEGER", true, 0, null, 1)
                    columnsCardInfo["displayArea"] =
                        TableInfo.Column("displayArea", "INTEGER", false, 0, null, 1)
                    columnsCardInfo["loadingIcon"] =
                        TableInfo.Column("loadingIcon", "TEXT", false, 0, null, 1)
                    columnsCardInfo["loadingBgIcon"] =
                        TableInfo.Column("loadingBgIcon", "TEXT", false, 0, null, 1)
                    columnsCardInfo["defaultSubscribed"] =
                        TableInfo.Column("defaultSubscribed", "INTEGER", true, 0, null, 1)
                    columnsCardInfo["canSubscribed"] =
                        TableInfo.Column("canSubscribed", "INTEGER", true, 0, null, 1)
                    columnsCardInfo["minHostVersion"] =
                        TableInfo.Column("minHostVersion", "INTEGER", false, 0, null, 1)
                    columnsCardInfo["timestamp"] =
                        TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1)
                    columnsCardInfo["loadFailImage"] =
                        TableInfo.Column("loadFailImage", "TEXT", false, 0, null, 1)
                    columnsCardInfo["loadFailDp"] =
                        TableInfo.Column("loadFailDp", "TEXT", false, 0, null, 1)
                    columnsCardInfo["skeletonDarkImage"] =
                        TableInfo.Column("skeletonDarkImage", "TEXT", false, 0, null, 1)
                    columnsCardInfo["skeletonImage"] =
                        TableInfo.Column("skeletonImage", "TEXT", false, 0, null, 1)
                    columnsCardInfo["settingUrl"] =
                        TableInfo.Column("settingUrl", "TEXT", false, 0, null, 1)
                    columnsCardInfo["settingUrlFluid"] =
                        TableInfo.Column("settingUrlFluid", "TEXT", false, 0, null, 1)
                    columnsCardInfo["groupId"] =
                        TableInfo.Column("groupId", "INTEGER", false, 0, null, 1)
                    columnsCardInfo["groupTitle"] =
                        TableInfo.Column("groupTitle", "TEXT", false, 0, null, 1)
                    columnsCardInfo["groupIcon"] =
                        TableInfo.Column("groupIcon", "TEXT", false, 0, null, 1)
                    columnsCardInfo["groupOrder"] =
                        TableInfo.Column("groupOrder", "INTEGER", false, 0, null, 1)
                    val foreignKeysCardInfo = HashSet<TableInfo.ForeignKey>(0)
                    val indicesCardInfo: Set<TableInfo.Index> = HashSet(0)
                    val expectedCardInfo =
                        TableInfo("card_info",
                            columnsCardInfo,
                            foreignKeysCardInfo,
                            indicesCardInfo)
                    val foundCardInfo =
                        TableInfo.read(database, "card_info")
                    if (!expectedCardInfo.equals(foundCardInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "card_info(com.garsatia.server.repository.db.local_respository_db.entity.CardInfo).\n Expected:\n" + expectedCardInfo + "\n Found:\n" + foundCardInfo)
                    }
                    // apk_info has only five columns, all NOT NULL. Its packageName is the column
                    // that repo_info's foreign key points at.
                    val columnsApkInfo = HashMap<String, TableInfo.Column>(5)
                    columnsApkInfo["packageName"] =
                        TableInfo.Column("packageName", "TEXT", true, 1, null, 1)
                    columnsApkInfo["updateTime"] =
                        TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1)
                    columnsApkInfo["enabled"] =
                        TableInfo.Column("enabled", "INTEGER", true, 0, null, 1)
                    columnsApkInfo["versionCode"] =
                        TableInfo.Column("versionCode", "INTEGER", true, 0, null, 1)
                    columnsApkInfo["versionName"] =
                        TableInfo.Column("versionName", "TEXT", true, 0, null, 1)
                    val foreignKeysApkInfo = HashSet<TableInfo.ForeignKey>(0)
                    val indicesApkInfo: Set<TableInfo.Index> = HashSet(0)
                    val expectedApkInfo =
                        TableInfo("apk_info",
                            columnsApkInfo,
                            foreignKeysApkInfo,
                            indicesApkInfo)
                    val foundApkInfo =
                        TableInfo.read(database, "apk_info")
                    if (!expectedApkInfo.equals(foundApkInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "apk_info(com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo).\n Expected:\n" + expectedApkInfo + "\n Found:\n" + foundApkInfo)
                    }
                    // Capacity 15 covers the fourteen columns put directly plus supportEntry
                    // after them.
                    val columnsRepoInfo = HashMap<String, TableInfo.Column>(15)
                    columnsRepoInfo["hash"] =
                        TableInfo.Column("hash", "TEXT", true, 1, null, 1)
                    columnsRepoInfo["packageName"] =
                        TableInfo.Column("packageName", "TEXT", true, 0, null, 1)
                    columnsRepoInfo["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["versionCode"] =
                        TableInfo.Column("versionCode", "INTEGER", false, 0, null, 1)
                    columnsRepoInfo["path"] =
                        TableInfo.Column("path", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["signature"] =
                        TableInfo.Column("signature", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["status"] =
                        TableInfo.Column("status", "INTEGER", false, 0, null, 1)
                    columnsRepoInfo["parentPackage"] =
                        TableInfo.Column("parentPackage", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["isMain"] =
                        TableInfo.Column("isMain", "INTEGER", true, 0, null, 1)
                    columnsRepoInfo["url"] =
                        TableInfo.Column("url", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["name"] =
                        TableInfo.Column("name", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["action"] =
                        TableInfo.Column("action", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["domain"] =
                        TableInfo.Column("domain", "TEXT", false, 0, null, 1)
                    columnsRepoInfo["platformVersion"] =
                        TableInfo.Column("platformVersion", "INTEGER", false, 0, null, 1)
                    columnsRepoInfo["supportEntry"] =
                        TableInfo.Column("supportEntry", "INTEGER", false, 0, null, 1)
                    // The foreign key arguments are the referenced table, the ON DELETE action,
                    // the ON UPDATE action, the child columns and the parent columns. Both actions
                    // must stay NO ACTION to match the CREATE TABLE clause.
                    val foreignKeysRepoInfo = HashSet<TableInfo.ForeignKey>(1)
                    foreignKeysRepoInfo.add(TableInfo.ForeignKey("apk_info",
                        "NO ACTION",
                        "NO ACTION",
                        Arrays.asList("packageName"),
                        Arrays.asList("packageName")))
                    // Index arguments are name, unique flag, columns and sort orders. The index is
                    // non-unique, so many repo_info rows may share one packageName.
                    val indicesRepoInfo = HashSet<TableInfo.Index>(1)
                    indicesRepoInfo.add(TableInfo.Index("index_repo_info_packageName",
                        false,
                        Arrays.asList("packageName"),
                        Arrays.asList("ASC")))
                    val expectedRepoInfo =
                        TableInfo("repo_info",
                            columnsRepoInfo,
                            foreignKeysRepoInfo,
                            indicesRepoInfo)
                    val foundRepoInfo =
                        TableInfo.read(database, "repo_info")
                    if (!expectedRepoInfo.equals(foundRepoInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "repo_info(com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo).\n Expected:\n" + expectedRepoInfo + "\n Found:\n" + foundRepoInfo)
                    }
                    // seedling_info uses the same composite (serviceId, size) key as card_info, so
                    // position 2 again goes to size.
                    val columnsSeedlingInfo = HashMap<String, TableInfo.Column>(8)
                    columnsSeedlingInfo["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, 1)
                    columnsSeedlingInfo["size"] =
                        TableInfo.Column("size", "INTEGER", true, 2, null, 1)
                    columnsSeedlingInfo["cardType"] =
                        TableInfo.Column("cardType", "INTEGER", true, 0, null, 1)
                    columnsSeedlingInfo["supportEntry"] =
                        TableInfo.Column("supportEntry", "INTEGER", true, 0, null, 1)
                    columnsSeedlingInfo["supportSize"] =
                        TableInfo.Column("supportSize", "TEXT", true, 0, null, 1)
                    columnsSeedlingInfo["packageName"] =
                        TableInfo.Column("packageName", "TEXT", false, 0, null, 1)
                    columnsSeedlingInfo["type"] =
                        TableInfo.Column("type", "INTEGER", true, 0, null, 1)
                    columnsSeedlingInfo["full_card_info"] =
                        TableInfo.Column("full_card_info", "TEXT", false, 0, null, 1)
                    val foreignKeysSeedlingInfo = HashSet<TableInfo.ForeignKey>(0)
                    val indicesSeedlingInfo: Set<TableInfo.Index> = HashSet(0)
                    val expectedSeedlingInfo =
                        TableInfo("seedling_info",
                            columnsSeedlingInfo,
                            foreignKeysSeedlingInfo,
                            indicesSeedlingInfo)
                    val foundSeedlingInfo =
                        TableInfo.read(database, "seedling_info")
                    if (!expectedSeedlingInfo.equals(foundSeedlingInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "seedling_info(com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo).\n Expected:\n" + expectedSeedlingInfo + "\n Found:\n" + foundSeedlingInfo)
                    }
                    // download_info keeps one row per serviceId. hash and url are required, while
                    // versionCode, path, src and validTime may be null.
                    val columnsDownloadInfo = HashMap<String, TableInfo.Column>(7)
                    columnsDownloadInfo["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, 1)
                    columnsDownloadInfo["versionCode"] =
                        TableInfo.Column("versionCode", "INTEGER", false, 0, null, 1)
                    columnsDownloadInfo["hash"] =
                        TableInfo.Column("hash", "TEXT", true, 0, null, 1)
                    columnsDownloadInfo["url"] =
                        TableInfo.Column("url", "TEXT", true, 0, null, 1)
                    columnsDownloadInfo["path"] =
                        TableInfo.Column("path", "TEXT", false, 0, null, 1)
                    columnsDownloadInfo["src"] =
                        TableInfo.Column("src", "INTEGER", false, 0, null, 1)
                    columnsDownloadInfo["validTime"] =
                        TableInfo.Column("validTime", "INTEGER", false, 0, null, 1)
                    val foreignKeysDownloadInfo = HashSet<TableInfo.ForeignKey>(0)
                    val indicesDownloadInfo: Set<TableInfo.Index> = HashSet(0)
                    val expectedDownloadInfo =
                        TableInfo("download_info",
                            columnsDownloadInfo,
                            foreignKeysDownloadInfo,
                            indicesDownloadInfo)
                    val foundDownloadInfo =
                        TableInfo.read(database, "download_info")
                    if (!expectedDownloadInfo.equals(foundDownloadInfo)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "download_info(com.garsatia.server.repository.db.local_respository_db.entity.DownloadInfo).\n Expected:\n" + expectedDownloadInfo + "\n Found:\n" + foundDownloadInfo)
                    }
                    // service_entity requires url, versionCode, updateTime, action,
                    // platformVersion and supportEntry. A row read back from a file where any of
                    // these allow NULL fails this check.
                    val columnsServiceEntity = HashMap<String, TableInfo.Column>(15)
                    columnsServiceEntity["serviceId"] =
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, 1)
                    columnsServiceEntity["name"] =
                        TableInfo.Column("name", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["url"] =
                        TableInfo.Column("url", "TEXT", true, 0, null, 1)
                    columnsServiceEntity["versionCode"] =
                        TableInfo.Column("versionCode", "INTEGER", true, 0, null, 1)
                    columnsServiceEntity["configJson"] =
                        TableInfo.Column("configJson", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["cardConfigJson"] =
                        TableInfo.Column("cardConfigJson", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["packageName"] =
                        TableInfo.Column("packageName", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["updateTime"] =
                        TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1)
                    columnsServiceEntity["action"] =
                        TableInfo.Column("action", "TEXT", true, 0, null, 1)
                    columnsServiceEntity["domain"] =
                        TableInfo.Column("domain", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["platformVersion"] =
                        TableInfo.Column("platformVersion", "INTEGER", true, 0, null, 1)
                    columnsServiceEntity["supportEntry"] =
                        TableInfo.Column("supportEntry", "INTEGER", true, 0, null, 1)
                    columnsServiceEntity["seedlingType"] =
                        TableInfo.Column("seedlingType", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["useTemplate"] =
                        TableInfo.Column("useTemplate", "TEXT", false, 0, null, 1)
                    columnsServiceEntity["card_configs"] =
                        TableInfo.Column("card_configs", "TEXT", false, 0, null, 1)
                    val foreignKeysServiceEntity = HashSet<TableInfo.ForeignKey>(0)
                    val indicesServiceEntity: Set<TableInfo.Index> = HashSet(0)
                    val expectedServiceEntity =
                        TableInfo("service_entity",
                            columnsServiceEntity,
                            foreignKeysServiceEntity,
                            indicesServiceEntity)
                    val foundServiceEntity =
                        TableInfo.read(database, "service_entity")
                    if (!expectedServiceEntity.equals(foundServiceEntity)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "service_entity(com.garsatia.server.repository.db.local_respository_db.entity.ServiceEntity).\n Expected:\n" + expectedServiceEntity + "\n Found:\n" + foundServiceEntity)
                    }
                    // Map keys and names must match the file's column names exactly, including the
                    // capital S in ServiceId. Only key_name has a nonzero primary key position.
                    val columnsApkService = HashMap<String, TableInfo.Column>(11)
                    columnsApkService["ServiceId"] =
                        TableInfo.Column("ServiceId", "TEXT", true, 0, null, 1)
                    columnsApkService["id"] =
                        TableInfo.Column("id", "TEXT", true, 0, null, 1)
                    columnsApkService["key_name"] =
                        TableInfo.Column("key_name", "TEXT", true, 1, null, 1)
                    columnsApkService["name"] =
                        TableInfo.Column("name", "TEXT", true, 0, null, 1)
                    columnsApkService["version"] =
                        TableInfo.Column("version", "TEXT", true, 0, null, 1)
                    columnsApkService["versionCode"] =
                        TableInfo.Column("versionCode", "TEXT", true, 0, null, 1)
                    columnsApkService["tags"] =
                        TableInfo.Column("tags", "TEXT", true, 0, null, 1)
                    columnsApkService["description"] =
                        TableInfo.Column("description", "TEXT", true, 0, null, 1)
                    columnsApkService["invoke"] =
                        TableInfo.Column("invoke", "TEXT", true, 0, null, 1)
                    columnsApkService["caller"] =
                        TableInfo.Column("caller", "TEXT", true, 0, null, 1)
                    columnsApkService["packageName"] =
                        TableInfo.Column("packageName", "TEXT", true, 0, null, 1)
                    val foreignKeysApkService = HashSet<TableInfo.ForeignKey>(0)
                    val indicesApkService: Set<TableInfo.Index> = HashSet(0)
                    val expectedApkService = TableInfo("apk_service",
                        columnsApkService,
                        foreignKeysApkService,
                        indicesApkService)
                    val foundApkService =
                        TableInfo.read(database, "apk_service")
                    if (!expectedApkService.equals(foundApkService)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "apk_service(com.garsatia.server.repository.db.local_respository_db.entity.ApkServiceEntity).\n Expected:\n" + expectedApkService + "\n Found:\n" + foundApkService)
                    }
                    // apk_service_cache expects twelve NOT NULL columns keyed by key_name, like
                    // apk_service, but with time and capability columns in place of caller,
                    // packageName and ServiceId.
                    val columnsApkServiceCache = HashMap<String, TableInfo.Column>(12)
                    columnsApkServiceCache["id"] =
                        TableInfo.Column("id", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["key_name"] =
                        TableInfo.Column("key_name", "TEXT", true, 1, null, 1)
                    columnsApkServiceCache["name"] =
                        TableInfo.Column("name", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["version"] =
                        TableInfo.Column("version", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["versionCode"] =
                        TableInfo.Column("versionCode", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["tags"] =
                        TableInfo.Column("tags", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["description"] =
                        TableInfo.Column("description", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["invoke"] =
                        TableInfo.Column("invoke", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["time"] =
                        TableInfo.Column("time", "INTEGER", true, 0, null, 1)
                    columnsApkServiceCache["capabilityId"] =
                        TableInfo.Column("capabilityId", "TEXT", true, 0, null, 1)
                    columnsApkServiceCache["capabilityVersion"] =
                        TableInfo.Column("capabilityVersion", "INTEGER", true, 0, null, 1)
                    columnsApkServiceCache["capabilityKey"] =
                        TableInfo.Column("capabilityKey", "TEXT", true, 0, null, 1)
                    val foreignKeysApkServiceCache = HashSet<TableInfo.ForeignKey>(0)
                    val indicesApkServiceCache: Set<TableInfo.Index> = HashSet(0)
                    val expectedApkServiceCache =
                        TableInfo("apk_service_cache",
                            columnsApkServiceCache,
                            foreignKeysApkServiceCache,
                            indicesApkServiceCache)
                    val foundApkServiceCache =
                        TableInfo.read(database, "apk_service_cache")
                    if (!expectedApkServiceCache.equals(foundApkServiceCache)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "apk_service_cache(com.garsatia.server.repository.db.local_respository_db.entity.ApkServiceCacheEntity).\n Expected:\n" + expectedApkServiceCache + "\n Found:\n" + foundApkServiceCache)
                    }
                    // ocs_cache_table holds one checkTime per pkgName, the primary key.
                    val columnsOcsCacheTable = HashMap<String, TableInfo.Column>(2)
                    columnsOcsCacheTable["pkgName"] =
                        TableInfo.Column("pkgName", "TEXT", true, 1, null, 1)
                    columnsOcsCacheTable["checkTime"] =
                        TableInfo.Column("checkTime", "INTEGER", true, 0, null, 1)
                    val foreignKeysOcsCacheTable = HashSet<TableInfo.ForeignKey>(0)
                    val indicesOcsCacheTable: Set<TableInfo.Index> = HashSet(0)
                    val expectedOcsCacheTable =
                        TableInfo("ocs_cache_table",
                            columnsOcsCacheTable,
                            foreignKeysOcsCacheTable,
                            indicesOcsCacheTable)
                    val foundOcsCacheTable =
                        TableInfo.read(database, "ocs_cache_table")
                    if (!expectedOcsCacheTable.equals(foundOcsCacheTable)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "ocs_cache_table(com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData).\n Expected:\n" + expectedOcsCacheTable + "\n Found:\n" + foundOcsCacheTable)
                    }
                    // Reached only when all ten tables matched. A null message signals no error.
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            },
            "7a7d8fff920b5d0dc027bbbf974e9877",
            "adc11a95c7c8481094c8c4e3243e18e6"
        )
        // The file name comes from the Room configuration. The open helper callback that will
        // create, migrate and validate it is the RoomOpenHelper built above.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        // The factory supplied in the configuration builds the final helper, so the SQLite
        // implementation can be swapped through configuration without changing this class.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * No automatic migrations are declared, so version changes depend only on migrations
     * registered through the database builder or on destructive migration.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    /**
     * An empty set means the builder does not have to be given any AutoMigrationSpec instances.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet<Class<out AutoMigrationSpec>>()
    }

    /**
     * Maps every DAO interface to the type converters it needs. Each list is empty, so no
     * converter has to be registered on the builder for any of the ten DAOs.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        typeConvertersMap[ApkInfoDao::class.java] = Collections.emptyList()
        typeConvertersMap[RepoInfoDao::class.java] = Collections.emptyList()
        typeConvertersMap[CardDao::class.java] = Collections.emptyList()
        typeConvertersMap[ServiceInfoDao::class.java] = Collections.emptyList()
        typeConvertersMap[RawQueryCursorDao::class.java] = Collections.emptyList()
        typeConvertersMap[DownloadDao::class.java] = Collections.emptyList()
        typeConvertersMap[ServiceDao::class.java] = Collections.emptyList()
        typeConvertersMap[ApkServiceDao::class.java] = Collections.emptyList()
        typeConvertersMap[ApkServiceCacheDao::class.java] = Collections.emptyList()
        typeConvertersMap[OcsCacheDao::class.java] = Collections.emptyList()
        return typeConvertersMap
    }

    /**
     * Double-checked lazy creation. The unlocked check returns the cached DAO cheaply once it
     * exists. On first use, threads race into the synchronized block, which re-checks, so if two
     * threads both saw null, only the first builds ApkInfoDaoImpl and the second returns that same
     * object.
     */
    override fun apkInfoDao(): ApkInfoDao {
        if (_apkInfoDao != null) {
            return _apkInfoDao!!
        } else {
            synchronized(this) {
                if (_apkInfoDao == null) {
                    _apkInfoDao = ApkInfoDaoImpl(this)
                }
                return _apkInfoDao!!
            }
        }
    }

    /**
     * Same lazy pattern as apkInfoDao. It also synchronizes on this database, so first-time
     * creation of different DAOs is serialized, not just of the same one.
     */
    override fun apkServiceCacheDao(): ApkServiceCacheDao {
        if (_apkServiceCacheDao != null) {
            return _apkServiceCacheDao!!
        } else {
            synchronized(this) {
                if (_apkServiceCacheDao == null) {
                    _apkServiceCacheDao = ApkServiceCacheDaoImpl(this)
                }
                return _apkServiceCacheDao!!
            }
        }
    }

    /**
     * Builds ApkServiceDaoImpl once, bound to this database, and returns the cached instance
     * afterwards.
     */
    override fun apkServiceDao(): ApkServiceDao {
        if (_apkServiceDao != null) {
            return _apkServiceDao!!
        } else {
            synchronized(this) {
                if (_apkServiceDao == null) {
                    _apkServiceDao = ApkServiceDaoImpl(this)
                }
                return _apkServiceDao!!
            }
        }
    }

    /**
     * The CardDao interface is backed by CardInfoDaoImpl, whose name differs from the interface.
     * The cached field holds the implementation type.
     */
    override fun cardDao(): CardDao {
        if (_cardDao != null) {
            return _cardDao!!
        } else {
            synchronized(this) {
                if (_cardDao == null) {
                    _cardDao = CardInfoDaoImpl(this)
                }
                return _cardDao!!
            }
        }
    }

    /**
     * The DownloadDao interface is backed by DownloadInfoDaoImpl, created on first call and cached
     * in _downloadDao.
     */
    override fun downloadDao(): DownloadDao {
        if (_downloadDao != null) {
            return _downloadDao!!
        } else {
            synchronized(this) {
                if (_downloadDao == null) {
                    _downloadDao = DownloadInfoDaoImpl(this)
                }
                return _downloadDao!!
            }
        }
    }

    /**
     * Returns the OcsCacheDao implementation, built once under the database lock like the other
     * DAOs.
     */
    override fun ocsCacheDao(): OcsCacheDao {
        if (_ocsCacheDao != null) {
            return _ocsCacheDao!!
        } else {
            synchronized(this) {
                if (_ocsCacheDao == null) {
                    _ocsCacheDao = OcsCacheDaoImpl(this)
                }
                return _ocsCacheDao!!
            }
        }
    }

    /**
     * Returns the RepoInfoDao implementation, cached after first creation. Its writes are subject
     * to the foreign key on apk_info enabled in onOpen.
     */
    override fun repoInfoDao(): RepoInfoDao {
        if (_repoInfoDao != null) {
            return _repoInfoDao!!
        } else {
            synchronized(this) {
                if (_repoInfoDao == null) {
                    _repoInfoDao = RepoInfoDaoImpl(this)
                }
                return _repoInfoDao!!
            }
        }
    }

    /**
     * Returns RawQueryCursorDaoImpl, created once with this database as its argument and cached
     * like the other DAOs.
     */
    override fun rawQueryCursorDao(): RawQueryCursorDao {
        if (_rawQueryCursorDao != null) {
            return _rawQueryCursorDao!!
        } else {
            synchronized(this) {
                if (_rawQueryCursorDao == null) {
                    _rawQueryCursorDao = RawQueryCursorDaoImpl(this)
                }
                return _rawQueryCursorDao!!
            }
        }
    }

    /**
     * Returns the ServiceDao implementation, built once under the shared lock.
     */
    override fun serviceDao(): ServiceDao {
        if (_serviceDao != null) {
            return _serviceDao!!
        } else {
            synchronized(this) {
                if (_serviceDao == null) {
                    _serviceDao = ServiceDaoImpl(this)
                }
                return _serviceDao!!
            }
        }
    }

    /**
     * Last of the ten accessors. Like the others, it returns the same ServiceInfoDaoImpl object
     * for the lifetime of this database instance.
     */
    override fun serviceInfoDao(): ServiceInfoDao {
        if (_serviceInfoDao != null) {
            return _serviceInfoDao!!
        } else {
            synchronized(this) {
                if (_serviceInfoDao == null) {
                    _serviceInfoDao = ServiceInfoDaoImpl(this)
                }
                return _serviceInfoDao!!
            }
        }
    }
}
