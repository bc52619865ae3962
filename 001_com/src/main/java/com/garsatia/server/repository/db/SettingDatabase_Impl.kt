/*
 * Builds and checks the SQLite schema behind SettingDatabase with Room, then hands out one lazily
 * made DAO per table group. createOpenHelper wires a RoomOpenHelper delegate into the SQLite open
 * helper from the configuration. The delegate creates the five tables for a new file, drops them
 * on a destructive fallback, and compares each live table to its expected shape after migrations.
 * Once open, onOpen stores the database and starts the invalidation tracker over the same five
 * table names. clearAllTables empties those tables in one transaction, and the DAO getters share
 * double-checked locking on this object.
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
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDao
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.DomainCloudDao
import com.garsatia.server.repository.db.service_govern_db.dao.DomainCloudDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.NordeViaDao
import com.garsatia.server.repository.db.service_govern_db.dao.NordeViaDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDaoImpl
import com.garsatia.server.repository.db.service_govern_db.dao.SubDomainDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubDomainDaoImpl
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class SettingDatabase_Impl : SettingDatabase() {
    @Volatile
    @JvmField
    var _serviceSwitchDao: ServiceSwitchDaoImpl? = null

    /**
     * Cached DAO for getSubdomainDao, set lazily under the same volatile pattern as
     * _serviceSwitchDao.
     */
    @Volatile
    @JvmField
    var _subdomainDao: SubDomainDaoImpl? = null

    /**
     * Cached DAO for getNordeViaDao, set lazily under the same volatile pattern.
     */
    @Volatile
    @JvmField
    var _nordeViaDao: NordeViaDaoImpl? = null

    /**
     * Cached DAO for getDomainCloudDao, set lazily under the same volatile pattern.
     */
    @Volatile
    @JvmField
    var _domainCloudDao: DomainCloudDaoImpl? = null

    /**
     * Cached DAO for getBrandIconDao, set lazily under the same volatile pattern.
     */
    @Volatile
    @JvmField
    var _brandIconDao: BrandIconDaoImpl? = null

    /**
     * Called when Room first needs the open helper. The file name and the SQLite factory both come
     * from config, so a named file and an unnamed in-memory database use the same schema code
     * below.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The first string after the delegate is the identity hash checked against
        // room_master_table when an existing file opens, and the second is also accepted there as
        // a legacy value. The literal written in createAllTables must stay equal to the first
        // string, or opening a freshly created file fails.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config,
            object : RoomOpenHelper.Delegate(7) {
                // Runs for a new file and after dropAllTables. IF NOT EXISTS matters for
                // room_master_table, which dropAllTables leaves in place.
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `fluid_cloud` (`serviceId` TEXT NOT NULL, `supportEntry` INTEGER NOT NULL, `serviceType` INTEGER NOT NULL, `icon` TEXT, `name` TEXT, `closeEntry` INTEGER NOT NULL, `serviceSwitch` INTEGER NOT NULL, `deleteLabel` INTEGER NOT NULL, `settingUrl` TEXT, `versionCode` INTEGER NOT NULL, `isThirdType` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `domain_cloud_entity` (`sub_domain` TEXT NOT NULL, `domain` TEXT NOT NULL, PRIMARY KEY(`sub_domain`))")
                    // Composite key: the pair (sub_domain, brand_code) must be unique. Rows
                    // ("a","x") and ("a","y") can coexist, but a second ("a","x") conflicts.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `service_switch_entity` (`sub_domain` TEXT NOT NULL, `brand_code` TEXT NOT NULL, `domain` TEXT, `support_type` INTEGER NOT NULL, `brand_switch` INTEGER NOT NULL, `sub_domain_switch` INTEGER NOT NULL, `domain_switch` INTEGER NOT NULL, `close_entry` INTEGER NOT NULL, `support_entry` INTEGER NOT NULL, `type_flag` INTEGER NOT NULL, `subdomain_enable` INTEGER NOT NULL, PRIMARY KEY(`sub_domain`, `brand_code`))")
                    // Uses the same (sub_domain, brand_code) composite key as
                    // service_switch_entity, so the two tables can be matched row for row on that
                    // pair.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `subdomain_table` (`sub_domain` TEXT NOT NULL, `brand_code` TEXT NOT NULL, `service_pkg_id` TEXT, `service_pkg_version` INTEGER NOT NULL, `type` TEXT, `host_pkg_name` TEXT, `host_comp_name` TEXT, `min_host_version` INTEGER, `min_platform_ersion` INTEGER, `create_time` INTEGER NOT NULL, `random_time` INTEGER NOT NULL, `cloud_status` INTEGER NOT NULL, `support_type` INTEGER NOT NULL, `enable` INTEGER NOT NULL, `brand_name` TEXT, `brand_icon` TEXT, `valid_time` INTEGER NOT NULL, `appType` INTEGER, `appPkg` TEXT, `appInstall` INTEGER, `support_entry` INTEGER NOT NULL, `brandDesc` TEXT, PRIMARY KEY(`sub_domain`, `brand_code`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `brand_icon_table` (`brand_code` TEXT NOT NULL, `cloud_url` TEXT NOT NULL, `local_url` TEXT, PRIMARY KEY(`brand_code`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    // INSERT OR REPLACE keeps at most one row with this id. Rerunning after a
                    // destructive drop overwrites the stored hash instead of failing on the
                    // primary key.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '780b7aebd77c97871e2b32bfc99e2014')")
                }

                // Used on a destructive fallback. It removes only the five entity tables, not
                // room_master_table, and then notifies each registered callback. Drop order does
                // not matter because the schema declares no foreign keys.
                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `fluid_cloud`")
                    db.execSQL("DROP TABLE IF EXISTS `domain_cloud_entity`")
                    db.execSQL("DROP TABLE IF EXISTS `service_switch_entity`")
                    db.execSQL("DROP TABLE IF EXISTS `subdomain_table`")
                    db.execSQL("DROP TABLE IF EXISTS `brand_icon_table`")
                    // mCallbacks is null when no callback was added to the builder, which is why
                    // it is checked here and again in onCreate and onOpen.
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onDestructiveMigration(db)
                        }
                    }
                }

                // Runs only after createAllTables for a brand new file, so callbacks here see
                // empty tables.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onCreate(db)
                        }
                    }
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    // Stores the opened handle before the tracker is set up on it and before user
                    // onOpen callbacks run, so code they trigger finds the database already
                    // recorded.
                    mDatabase = db
                    // Prepares the invalidation tracker on this connection so it can watch the
                    // five tables listed in createInvalidationTracker.
                    internalInitInvalidationTracker(db)
                    val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                    if (_callbacks != null) {
                        for (_callback in _callbacks) {
                            _callback.onOpen(db)
                        }
                    }
                }

                // Removes Room's FTS content-sync triggers before any migration runs. The tracker
                // here lists no shadow tables, so normally there are none to drop.
                override fun onPreMigrate(db: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(db)
                }

                // Nothing to restore after migrating, because the schema has no FTS tables or
                // views.
                override fun onPostMigrate(db: SupportSQLiteDatabase) {
                }

                // Runs after migrations. It compares each of the five tables as SQLite reports it
                // with the shape declared here and returns at the first mismatch, so a report
                // names one table even when several differ. A false result makes RoomOpenHelper
                // refuse to open the database.
                override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    // The capacity of 11 equals the number of columns added below. The fourth
                    // Column argument is the column's position in the primary key, with 0 meaning
                    // it is not part of the key; only serviceId has 1, matching PRIMARY
                    // KEY(`serviceId`).
                    val _columnsNordeVia: HashMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(11)
                    // The third argument must match NOT NULL in the CREATE statement. It is true
                    // for serviceId and false for icon, name and settingUrl, so a live column that
                    // differs in this respect fails validation.
                    _columnsNordeVia.put("serviceId",
                        TableInfo.Column("serviceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("supportEntry",
                        TableInfo.Column("supportEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("serviceType",
                        TableInfo.Column("serviceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("icon",
                        TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("name",
                        TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("closeEntry",
                        TableInfo.Column("closeEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("serviceSwitch",
                        TableInfo.Column("serviceSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("deleteLabel",
                        TableInfo.Column("deleteLabel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("settingUrl",
                        TableInfo.Column("settingUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("versionCode",
                        TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    _columnsNordeVia.put("isThirdType",
                        TableInfo.Column("isThirdType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    // No foreign keys or indices are expected here, so both sets stay empty.
                    val _foreignKeysNordeVia: HashSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                    val _indicesNordeVia: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoNordeVia: TableInfo = TableInfo("fluid_cloud", _columnsNordeVia,
                        _foreignKeysNordeVia, _indicesNordeVia)
                    // Reads column names, types, nullability and key positions from the live file.
                    // The check therefore reflects what the file really holds, not what
                    // createAllTables would build.
                    val _existingNordeVia: TableInfo =
                        TableInfo.read(db, "fluid_cloud")
                    // On a mismatch the message carries both descriptions, expected first and then
                    // found, so the differing column can be spotted.
                    if (!_infoNordeVia.equals(_existingNordeVia)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "fluid_cloud(com.garsatia.server.repository.entry.NordeViaEntity).\n"
                                    + " Expected:\n" + _infoNordeVia + "\n" +
                                    " Found:\n" + _existingNordeVia)
                    }
                    // domain_cloud_entity has two NOT NULL text columns, and sub_domain alone
                    // forms the key (position 1).
                    val _columnsDomainCloudEntity: HashMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(2)
                    _columnsDomainCloudEntity.put("sub_domain",
                        TableInfo.Column("sub_domain", "TEXT", true, 1, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsDomainCloudEntity.put("domain",
                        TableInfo.Column("domain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysDomainCloudEntity: HashSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                    val _indicesDomainCloudEntity: HashSet<TableInfo.Index> =
                        HashSet<TableInfo.Index>(0)
                    val _infoDomainCloudEntity: TableInfo = TableInfo("domain_cloud_entity",
                        _columnsDomainCloudEntity, _foreignKeysDomainCloudEntity,
                        _indicesDomainCloudEntity)
                    val _existingDomainCloudEntity: TableInfo =
                        TableInfo.read(db, "domain_cloud_entity")
                    if (!_infoDomainCloudEntity.equals(_existingDomainCloudEntity)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "domain_cloud_entity(com.garsatia.server.repository.db.service_govern_db.entity.DomainCloudEntity).\n"
                                    + " Expected:\n" + _infoDomainCloudEntity + "\n" +
                                    " Found:\n" + _existingDomainCloudEntity)
                    }
                    // service_switch_entity has 11 columns. sub_domain at key position 1 and
                    // brand_code at position 2 must follow the order in PRIMARY KEY(`sub_domain`,
                    // `brand_code`), because key positions are part of each compared column.
                    val _columnsServiceSwitchEntity: HashMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(11)
                    _columnsServiceSwitchEntity.put("sub_domain",
                        TableInfo.Column("sub_domain", "TEXT", true, 1, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("brand_code",
                        TableInfo.Column("brand_code", "TEXT", true, 2, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("domain",
                        TableInfo.Column("domain", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("support_type",
                        TableInfo.Column("support_type", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("brand_switch",
                        TableInfo.Column("brand_switch", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("sub_domain_switch",
                        TableInfo.Column("sub_domain_switch", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("domain_switch",
                        TableInfo.Column("domain_switch", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("close_entry",
                        TableInfo.Column("close_entry", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("support_entry",
                        TableInfo.Column("support_entry", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("type_flag",
                        TableInfo.Column("type_flag", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsServiceSwitchEntity.put("subdomain_enable",
                        TableInfo.Column("subdomain_enable", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysServiceSwitchEntity: HashSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceSwitchEntity: HashSet<TableInfo.Index> =
                        HashSet<TableInfo.Index>(0)
                    val _infoServiceSwitchEntity: TableInfo = TableInfo("service_switch_entity",
                        _columnsServiceSwitchEntity, _foreignKeysServiceSwitchEntity,
                        _indicesServiceSwitchEntity)
                    val _existingServiceSwitchEntity: TableInfo =
                        TableInfo.read(db, "service_switch_entity")
                    if (!_infoServiceSwitchEntity.equals(_existingServiceSwitchEntity)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "service_switch_entity(com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity).\n"
                                    + " Expected:\n" + _infoServiceSwitchEntity + "\n" +
                                    " Found:\n" + _existingServiceSwitchEntity)
                    }
                    // subdomain_table has 22 columns and the same composite key as
                    // service_switch_entity. min_host_version, min_platform_ersion, appType and
                    // appInstall are INTEGER but nullable, so they must lack NOT NULL both here
                    // and in the CREATE statement.
                    val _columnsSubDomainEntity: HashMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(22)
                    _columnsSubDomainEntity.put("sub_domain",
                        TableInfo.Column("sub_domain", "TEXT", true, 1, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("brand_code",
                        TableInfo.Column("brand_code", "TEXT", true, 2, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("service_pkg_id",
                        TableInfo.Column("service_pkg_id", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("service_pkg_version",
                        TableInfo.Column("service_pkg_version", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("type",
                        TableInfo.Column("type", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("host_pkg_name",
                        TableInfo.Column("host_pkg_name", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("host_comp_name",
                        TableInfo.Column("host_comp_name", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("min_host_version",
                        TableInfo.Column("min_host_version", "INTEGER", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("min_platform_ersion",
                        TableInfo.Column("min_platform_ersion", "INTEGER", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("create_time",
                        TableInfo.Column("create_time", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("random_time",
                        TableInfo.Column("random_time", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("cloud_status",
                        TableInfo.Column("cloud_status", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("support_type",
                        TableInfo.Column("support_type", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("enable",
                        TableInfo.Column("enable", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("brand_name",
                        TableInfo.Column("brand_name", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("brand_icon",
                        TableInfo.Column("brand_icon", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("valid_time",
                        TableInfo.Column("valid_time", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("appType",
                        TableInfo.Column("appType", "INTEGER", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("appPkg",
                        TableInfo.Column("appPkg", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("appInstall",
                        TableInfo.Column("appInstall", "INTEGER", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("support_entry",
                        TableInfo.Column("support_entry", "INTEGER", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsSubDomainEntity.put("brandDesc",
                        TableInfo.Column("brandDesc", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysSubDomainEntity: HashSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                    val _indicesSubDomainEntity: HashSet<TableInfo.Index> =
                        HashSet<TableInfo.Index>(0)
                    val _infoSubDomainEntity: TableInfo =
                        TableInfo("subdomain_table", _columnsSubDomainEntity,
                            _foreignKeysSubDomainEntity, _indicesSubDomainEntity)
                    val _existingSubDomainEntity: TableInfo =
                        TableInfo.read(db, "subdomain_table")
                    if (!_infoSubDomainEntity.equals(_existingSubDomainEntity)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "subdomain_table(com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity).\n"
                                    + " Expected:\n" + _infoSubDomainEntity + "\n" +
                                    " Found:\n" + _existingSubDomainEntity)
                    }
                    // brand_icon_table: brand_code is the only key column, cloud_url must be set,
                    // and local_url may be null.
                    val _columnsBrandIconEntity: HashMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(3)
                    _columnsBrandIconEntity.put("brand_code",
                        TableInfo.Column("brand_code", "TEXT", true, 1, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsBrandIconEntity.put("cloud_url",
                        TableInfo.Column("cloud_url", "TEXT", true, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    _columnsBrandIconEntity.put("local_url",
                        TableInfo.Column("local_url", "TEXT", false, 0, null,
                            TableInfo.CREATED_FROM_ENTITY))
                    val _foreignKeysBrandIconEntity: HashSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                    val _indicesBrandIconEntity: HashSet<TableInfo.Index> =
                        HashSet<TableInfo.Index>(0)
                    val _infoBrandIconEntity: TableInfo = TableInfo("brand_icon_table",
                        _columnsBrandIconEntity, _foreignKeysBrandIconEntity,
                        _indicesBrandIconEntity)
                    val _existingBrandIconEntity: TableInfo =
                        TableInfo.read(db, "brand_icon_table")
                    if (!_infoBrandIconEntity.equals(_existingBrandIconEntity)) {
                        return RoomOpenHelper.ValidationResult(false,
                            "brand_icon_table(com.garsatia.server.repository.db.service_govern_db.entity.BrandIconEntity).\n"
                                    + " Expected:\n" + _infoBrandIconEntity + "\n" +
                                    " Found:\n" + _existingBrandIconEntity)
                    }
                    // Reached only when all five tables match.
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            }, "780b7aebd77c97871e2b32bfc99e2014",
            "1b2f75cd6887fc4e0541ca300424c077")
        // The open helper receives the file name from config and the RoomOpenHelper callback. That
        // callback enforces version 7 and the identity hash every time the file is opened.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        // The factory from config picks the concrete SQLite implementation. The helper is returned
        // unopened, and the file opens on the first readable or writable access.
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * The two empty maps mean there are no shadow tables and no views. Only the five names passed
     * here are watched, so a new table must be added to this list for observers to hear of its
     * writes.
     */
    public override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0),
            "fluid_cloud","domain_cloud_entity","service_switch_entity","subdomain_table","brand_icon_table")

    /**
     * Empties every entity table but keeps the schema and room_master_table, so the file still
     * passes validation on the next open.
     */
    public override fun clearAllTables() {
        // Throws when called on the main thread, unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // Using super rather than _db lets Room's invalidation tracker take part in the
            // transaction, so observers of these tables can be refreshed once it ends.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `fluid_cloud`")
            _db.execSQL("DELETE FROM `domain_cloud_entity`")
            _db.execSQL("DELETE FROM `service_switch_entity`")
            _db.execSQL("DELETE FROM `subdomain_table`")
            _db.execSQL("DELETE FROM `brand_icon_table`")
            // If any DELETE throws, this line is skipped and endTransaction rolls back all five
            // deletes. The tables are never left half cleared, although the finally block still
            // runs.
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Flush the WAL; vacuum only once no outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Double-checked lazy creation. The unsynchronized read returns an existing DAO cheaply, and
     * only early callers take the lock on this database. The second null check inside the lock
     * stops two threads that both saw null from each building a ServiceSwitchDaoImpl.
     */
    public override fun getServiceSwitchDao(): ServiceSwitchDao {
        if (_serviceSwitchDao != null) {
            return _serviceSwitchDao!!
        } else {
            synchronized(this) {
                if (_serviceSwitchDao == null) {
                    _serviceSwitchDao = ServiceSwitchDaoImpl(this)
                }
                // Read inside the lock after the assignment above, so it cannot be null here.
                return _serviceSwitchDao!!
            }
        }
    }

    public override fun getSubdomainDao(): SubDomainDao {
        if (_subdomainDao != null) {
            return _subdomainDao!!
        } else {
            synchronized(this) {
                // Same pattern as getServiceSwitchDao: at most one SubDomainDaoImpl per database
                // instance.
                if (_subdomainDao == null) {
                    _subdomainDao = SubDomainDaoImpl(this)
                }
                return _subdomainDao!!
            }
        }
    }

    public override fun getNordeViaDao(): NordeViaDao {
        if (_nordeViaDao != null) {
            return _nordeViaDao!!
        } else {
            synchronized(this) {
                // Same pattern: at most one NordeViaDaoImpl per database instance.
                if (_nordeViaDao == null) {
                    _nordeViaDao = NordeViaDaoImpl(this)
                }
                return _nordeViaDao!!
            }
        }
    }

    /**
     * Same locking as getServiceSwitchDao. Every DAO getter shares the monitor on this object, so
     * creating one DAO briefly blocks creation of the others.
     */
    public override fun getDomainCloudDao(): DomainCloudDao {
        if (_domainCloudDao != null) {
            return _domainCloudDao!!
        } else {
            synchronized(this) {
                if (_domainCloudDao == null) {
                    _domainCloudDao = DomainCloudDaoImpl(this)
                }
                return _domainCloudDao!!
            }
        }
    }

    /**
     * Same locking as the other getters, so there is at most one BrandIconDaoImpl per database
     * instance.
     */
    public override fun getBrandIconDao(): BrandIconDao {
        if (_brandIconDao != null) {
            return _brandIconDao!!
        } else {
            synchronized(this) {
                if (_brandIconDao == null) {
                    _brandIconDao = BrandIconDaoImpl(this)
                }
                return _brandIconDao!!
            }
        }
    }

    /**
     * Maps each DAO interface to the type converters it needs. Every list is empty, so no
     * converter instances need to be supplied to the builder for these DAOs.
     */
    public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
                List<Class<*>>>()
        _typeConvertersMap.put(NordeViaDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(DomainCloudDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(ServiceSwitchDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(SubDomainDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(BrandIconDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * Empty set: no auto-migration needs a spec class supplied at build time.
     */
    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns no auto-migrations. Upgrading a file from an older version to 7 therefore depends on
     * migrations given to the builder, or on a destructive fallback that calls dropAllTables.
     */
    public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
            List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }
}
