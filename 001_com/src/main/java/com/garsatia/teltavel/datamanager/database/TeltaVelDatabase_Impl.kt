/*
 * Supplies the Room database machinery: an SQLite open helper that creates, drops and validates
 * the three tables service_enhanced_data, group_table and switch_table, an invalidation tracker
 * over the same tables, a bulk clear, and DAO implementations built on first use. When the file is
 * opened, RoomOpenHelper creates the tables through createAllTables on a new file and otherwise
 * checks them with onValidateSchema. onOpen then records the connection and starts invalidation
 * tracking before registered callbacks run. The table list has to stay the same across
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables.
 */
package com.garsatia.teltavel.datamanager.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import dao.GroupDao
import dao.GroupDaoImpl
import dao.ServiceEnhancedDao
import dao.ServiceEnhancedDaoImpl
import java.util.Collections

class TeltaVelDatabase_Impl : TeltaVelDatabase() {
    @Volatile
    @JvmField
    var serviceEnhancedDao : ServiceEnhancedDaoImpl? = null

    @Volatile
    @JvmField
    var groupDao : GroupDaoImpl? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) declares schema version 1. The first hash string passed after the delegate
        // must equal the one that createAllTables writes into room_master_table.
        val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
                public override fun createAllTables(_db: SupportSQLiteDatabase) {
                    // Columns without NOT NULL here must be declared nullable in onValidateSchema,
                    // and the NOT NULL ones non-null. serviceId is the only primary key column, so
                    // there is at most one row per serviceId.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `service_enhanced_data` (`serviceId` TEXT NOT NULL, `rankScore` REAL NOT NULL, `originServiceData` TEXT, `localSummary` TEXT, `remoteSummary` TEXT, `serviceSourceData` TEXT, `extraMap` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`serviceId`))")
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `group_table` (`groupName` TEXT NOT NULL, `des` TEXT NOT NULL, `timeSlice` TEXT NOT NULL, `score` TEXT NOT NULL, `decisionFlag` INTEGER NOT NULL, PRIMARY KEY(`groupName`))")
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `switch_table` (`switchName` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`switchName`))")
                    // INSERT OR REPLACE on the fixed id 42 keeps a single row holding the identity
                    // hash, even if this runs again.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ad4f1eb3339cf4bb95e4533637d87d5')")
                }

                // Drops only the three data tables; room_master_table is left in place. Each
                // registered callback is then told through onDestructiveMigration.
                public override fun dropAllTables(_db: SupportSQLiteDatabase) {
                    _db.execSQL("DROP TABLE IF EXISTS `service_enhanced_data`")
                    _db.execSQL("DROP TABLE IF EXISTS `group_table`")
                    _db.execSQL("DROP TABLE IF EXISTS `switch_table`")
                    // The loop is skipped when mCallbacks is null.
                    if (mCallbacks != null) {
                        for (_callback: RoomDatabase.Callback in mCallbacks!!) {
                            _callback.onDestructiveMigration(_db)
                        }
                    }
                }

                // Runs after createAllTables on a new file. Forwarding to each callback is how
                // TeltaVelDatabase.CreateCallback gets its one log line.
                public override fun onCreate(_db: SupportSQLiteDatabase) {
                    if (mCallbacks != null) {
                        for (_callback: RoomDatabase.Callback in mCallbacks!!) {
                            _callback.onCreate(_db)
                        }
                    }
                }

                public override fun onOpen(_db: SupportSQLiteDatabase) {
                    // mDatabase is set before internalInitInvalidationTracker so the tracker works
                    // on this connection. User callbacks run last, so they see a database that is
                    // ready for use.
                    mDatabase = _db
                    internalInitInvalidationTracker(_db)
                    if (mCallbacks != null) {
                        for (_callback: RoomDatabase.Callback in mCallbacks!!) {
                            _callback.onOpen(_db)
                        }
                    }
                }

                public override fun onPostMigrate(_db: SupportSQLiteDatabase) {
                }

                // Removes FTS sync triggers before any migration runs. This schema declares no FTS
                // tables.
                public override fun onPreMigrate(_db: SupportSQLiteDatabase) {
                    dropFtsSyncTriggers(_db)
                }

                // Reads each table's real columns, foreign keys and indices with TableInfo.read
                // and compares them to the expected description. The first mismatch returns false
                // with an Expected/Found message, and true needs all three tables to match.
                public override fun onValidateSchema(_db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                    val _columnsServiceEnhancedData: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
                    // The arguments are name, type, notNull, position in the primary key (1 for
                    // the key column, 0 for others) and a null default value.
                    _columnsServiceEnhancedData.put("serviceId",
                            TableInfo.Column("serviceId", "TEXT", true, 1, null, 1))
                    _columnsServiceEnhancedData.put("rankScore",
                            TableInfo.Column("rankScore", "REAL", true, 0, null, 1))
                    // The four summary and data columns pass false for notNull, matching their
                    // missing NOT NULL in createAllTables. Changing only one side makes validation
                    // fail.
                    _columnsServiceEnhancedData.put("originServiceData",
                            TableInfo.Column("originServiceData", "TEXT", false, 0, null, 1))
                    _columnsServiceEnhancedData.put("localSummary",
                            TableInfo.Column("localSummary", "TEXT", false, 0, null, 1))
                    _columnsServiceEnhancedData.put("remoteSummary",
                            TableInfo.Column("remoteSummary", "TEXT", false, 0, null, 1))
                    _columnsServiceEnhancedData.put("serviceSourceData",
                            TableInfo.Column("serviceSourceData", "TEXT", false, 0, null, 1))
                    _columnsServiceEnhancedData.put("extraMap",
                            TableInfo.Column("extraMap", "TEXT", true, 0, null, 1))
                    _columnsServiceEnhancedData.put("createdAt",
                            TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
                    _columnsServiceEnhancedData.put("updatedAt",
                            TableInfo.Column("updatedAt", "INTEGER", true, 0, null, 1))
                    // There are no foreign keys or indices. TableInfo equality also weighs these
                    // sets, so an index added in SQL but not listed here breaks validation.
                    val _foreignKeysServiceEnhancedData: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesServiceEnhancedData: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoServiceEnhancedData: TableInfo = TableInfo("service_enhanced_data", _columnsServiceEnhancedData, _foreignKeysServiceEnhancedData, _indicesServiceEnhancedData)
                    val _existingServiceEnhancedData: TableInfo = TableInfo.read(_db, "service_enhanced_data")
                    // A mismatch ends validation at this table, and the later tables are not
                    // checked. The message names the entity class and shows both schemas.
                    if (! _infoServiceEnhancedData.equals(_existingServiceEnhancedData)) {
                        return RoomOpenHelper.ValidationResult(false,
                                "service_enhanced_data(com.garsatia.teltavel.foundation.model.ServiceEnhancedData).\n" +
                                        " Expected:\n" + _infoServiceEnhancedData + "\n" +
                                        " Found:\n" + _existingServiceEnhancedData)
                    }
                    // Five entries for the five group_table columns. groupName is the only key
                    // column, at position 1.
                    val _columnsGroupTable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(5)
                    _columnsGroupTable.put("groupName", TableInfo.Column("groupName", "TEXT", true, 1, null, 1))
                    _columnsGroupTable.put("des", TableInfo.Column("des", "TEXT", true, 0, null, 1))
                    _columnsGroupTable.put("timeSlice", TableInfo.Column("timeSlice", "TEXT", true, 0, null, 1))
                    _columnsGroupTable.put("score", TableInfo.Column("score", "TEXT", true, 0, null, 1))
                    // decisionFlag is the only INTEGER column in group_table; the other four are
                    // TEXT.
                    _columnsGroupTable.put("decisionFlag",
                            TableInfo.Column("decisionFlag", "INTEGER", true, 0, null, 1))
                    val _foreignKeysGroupTable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesGroupTable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoGroupTable: TableInfo = TableInfo("group_table", _columnsGroupTable, _foreignKeysGroupTable, _indicesGroupTable)
                    val _existingGroupTable: TableInfo = TableInfo.read(_db, "group_table")
                    if (! _infoGroupTable.equals(_existingGroupTable)) {
                        return RoomOpenHelper.ValidationResult(false, "group_table(com.garsatia.teltavel.dataproducer.bean.GroupItem).\n" +
                                " Expected:\n" + _infoGroupTable + "\n" +
                                " Found:\n" + _existingGroupTable)
                    }
                    // switch_table has two non-null TEXT columns, and switchName is the key.
                    val _columnsSwitchTable: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(2)
                    _columnsSwitchTable.put("switchName",
                            TableInfo.Column("switchName", "TEXT", true, 1, null, 1))
                    _columnsSwitchTable.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
                    val _foreignKeysSwitchTable: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                    val _indicesSwitchTable: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                    val _infoSwitchTable: TableInfo = TableInfo("switch_table", _columnsSwitchTable, _foreignKeysSwitchTable, _indicesSwitchTable)
                    val _existingSwitchTable: TableInfo = TableInfo.read(_db, "switch_table")
                    if (! _infoSwitchTable.equals(_existingSwitchTable)) {
                        return RoomOpenHelper.ValidationResult(false, "switch_table(com.garsatia.teltavel.dataproducer.bean.SwitchBean).\n" +
                                " Expected:\n" + _infoSwitchTable + "\n" +
                                " Found:\n" + _existingSwitchTable)
                    }
                    // Reached only when all three tables matched.
                    return RoomOpenHelper.ValidationResult(true, null)
                }
            }, "6ad4f1eb3339cf4bb95e4533637d87d5", "c7bffce8cb9357e5af4f17665e3581aa")
        // Wraps the open callback with the builder's context and file name. The factory taken from
        // the config picks the SQLite implementation.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback)
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * Watches the three tables so that observers of queries on them are notified when they change.
     * The maps are empty because there are no shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this,
                _shadowTablesMap, _viewTables, "service_enhanced_data", "group_table",
                "switch_table")

    }

    public override fun clearAllTables() {
        // Throws when called on the main thread, because the deletes and VACUUM below block.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // The three DELETEs commit or roll back together. If one throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `service_enhanced_data`")
            _db.execSQL("DELETE FROM `group_table`")
            _db.execSQL("DELETE FROM `switch_table`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // This runs in finally, even after a failed delete. A full WAL checkpoint moves logged
            // pages into the main file. VACUUM cannot run inside a transaction, so it is skipped
            // when the caller still holds an outer one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }

    }

    /**
     * Each DAO maps to an empty list, so the builder does not have to supply any converter
     * instances.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(ServiceEnhancedDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(GroupDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are declared; each call returns a new empty set.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * No auto-migrations, so the spec map passed in is ignored and an empty list is returned.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * On the fast path the unlocked read returns the cached DAO. Otherwise the lock on this
     * database and the second null check make sure only one ServiceEnhancedDaoImpl is created.
     */
    override fun getServiceEnhancedDao(): ServiceEnhancedDao {
        if (serviceEnhancedDao != null) {
            return serviceEnhancedDao!!
        } else {
            synchronized(this) {
                if (serviceEnhancedDao == null) {
                    serviceEnhancedDao = ServiceEnhancedDaoImpl(this)
                }
                return serviceEnhancedDao!!
            }
        }
    }

    /**
     * Same pattern as getServiceEnhancedDao. Both share the lock on this object, so creating one
     * DAO briefly blocks creating the other.
     */
    override fun getGroupDao(): GroupDao {
        if (groupDao != null) {
            return groupDao!!
        } else {
            synchronized(this) {
                if (groupDao == null) {
                    groupDao = GroupDaoImpl(this)
                }
                return groupDao!!
            }
        }
    }
}
