/*
 * Implements PreviewDebugDatabase for Room: it creates, checks and opens the single
 * preview_debug_result table and hands out its DAO. createOpenHelper wraps a RoomOpenHelper
 * delegate at schema version 2 in a SupportSQLiteOpenHelper. On a new file the delegate creates
 * the tables; on an upgrade it runs migrations and then compares the table's shape. On every open
 * it records the database and starts invalidation tracking before user callbacks run.
 * clearAllTables empties the table and compacts the file. The DAO is created lazily, once per
 * database object, and holds a reference to this instance.
 */
package com.garsatia.server.repository.db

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
import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDaoImpl
import java.util.Collections

@Suppress("DEPRECATION")
class PreviewDebugDatabase_Impl : PreviewDebugDatabase() {
    /**
     * Cached DAO. It is volatile so that the unlocked fast path in getPreviewResultDao sees a DAO
     * assigned under the lock by another thread.
     */
    @Volatile
    @JvmField
    var _previewResultDao: PreviewResultDaoImpl? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate's version 2 is the target of MIGRATION_1_2. A version 1 file is upgraded
        // through that migration and then checked by onValidateSchema before the open succeeds.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
            RoomOpenHelper.Delegate(2) {
            override fun createAllTables(database: SupportSQLiteDatabase) {
                // The column list already includes card_configs, so a new file starts with the
                // shape a version 1 file reaches after MIGRATION_1_2. Any column change here must
                // also be made in onValidateSchema, or validation will fail on the next upgrade.
                database.execSQL("CREATE TABLE IF NOT EXISTS `preview_debug_result` (`serviceId` TEXT NOT NULL, `cardType` INTEGER NOT NULL, `size` TEXT, `score` REAL NOT NULL, `support_entry` INTEGER NOT NULL, `param` TEXT, `timestamp` INTEGER NOT NULL, `intentSrc` TEXT, `capabilityID` TEXT, `hostPackage` TEXT, `versionCode` INTEGER, `name` TEXT, `url` TEXT, `subDomain` TEXT, `domain` TEXT, `available` INTEGER NOT NULL, `isParamsSendToSeedling` INTEGER NOT NULL, `policyName` TEXT, `cannotFenroLia` INTEGER NOT NULL, `intentCategory` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `forceRebuildSeedling` INTEGER NOT NULL, `seedlingUiPolicy` INTEGER NOT NULL, `serviceCategory` INTEGER NOT NULL, `channelType` INTEGER NOT NULL, `rebootClean` INTEGER NOT NULL, `seedlingType` INTEGER NOT NULL, `useTemplate` INTEGER NOT NULL, `sortable` INTEGER NOT NULL, `seedlingCardOptions` TEXT, `businessData` TEXT, `intent_params` TEXT, `instanceId` INTEGER, `action` TEXT, `extInfo` TEXT, `location_type` INTEGER NOT NULL, `card_configs` TEXT, PRIMARY KEY(`serviceId`))")
                // room_master_table keeps one row with id 42. Its identity_hash is the same
                // literal passed as the first hash to RoomOpenHelper below, and Room compares the
                // two on open to detect a schema that does not match this code.
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps exactly one row with id 42, even when createAllTables
                // runs on a file where that row already exists.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '069dd2ef45a529d9788cf5325f798d89')")
            }

            // Only the data table is dropped. room_master_table stays, and its row is overwritten
            // the next time createAllTables runs.
            override fun dropAllTables(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `preview_debug_result`")
                // Every registered callback is told that the data was wiped.
                val _callbacks: List<RoomDatabase.Callback>? = this@PreviewDebugDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onDestructiveMigration(database)
                    }
                }
            }

            // Runs only for a newly created file, after createAllTables, and forwards to each
            // registered callback in list order. A null list means no callbacks were registered,
            // so the loop is skipped.
            override fun onCreate(database: SupportSQLiteDatabase) {
                val _callbacks: List<RoomDatabase.Callback>? = this@PreviewDebugDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onCreate(database)
                    }
                }
            }

            override fun onOpen(database: SupportSQLiteDatabase) {
                // The database is stored and the invalidation tracker initialised before the user
                // callbacks run. A callback's onOpen therefore already finds this instance wired
                // to the open file.
                this@PreviewDebugDatabase_Impl.mDatabase = database
                this@PreviewDebugDatabase_Impl.internalInitInvalidationTracker(database)
                val _callbacks: List<RoomDatabase.Callback>? = this@PreviewDebugDatabase_Impl.mCallbacks
                if (_callbacks != null) {
                    for (_callback: RoomDatabase.Callback in _callbacks) {
                        _callback.onOpen(database)
                    }
                }
            }

            // Nothing runs after a migration here; the resulting shape is checked only by
            // onValidateSchema.
            override fun onPostMigrate(database: SupportSQLiteDatabase) {
            }

            override fun onPreMigrate(database: SupportSQLiteDatabase) {
                // Removes Room's FTS content-sync triggers before migrations run. createAllTables
                // declares no FTS table, so this has an effect only if such triggers exist in the
                // file.
                dropFtsSyncTriggers(database)
            }

            override fun onValidateSchema(database: SupportSQLiteDatabase):
                    RoomOpenHelper.ValidationResult {
                // The initial capacity of 38 matches the 38 columns put below, one per column in
                // createAllTables.
                val _columnsPreviewDebugResult: HashMap<String, TableInfo.Column> = HashMap(38)
                _columnsPreviewDebugResult.put("serviceId", TableInfo.Column("serviceId",
                        "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("cardType", TableInfo.Column("cardType",
                        "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("size", TableInfo.Column("size", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("score", TableInfo.Column("score", "REAL",
                        true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("support_entry",
                        TableInfo.Column("support_entry", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("param", TableInfo.Column("param", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("timestamp",
                        TableInfo.Column("timestamp", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("intentSrc", TableInfo.Column("intentSrc", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("capabilityID",
                        TableInfo.Column("capabilityID", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("hostPackage",
                        TableInfo.Column("hostPackage", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("versionCode",
                        TableInfo.Column("versionCode", "INTEGER", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("name", TableInfo.Column("name", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("url", TableInfo.Column("url", "TEXT", false,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("subDomain",
                        TableInfo.Column("subDomain", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("domain", TableInfo.Column("domain", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("available",
                        TableInfo.Column("available", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("isParamsSendToSeedling",
                        TableInfo.Column("isParamsSendToSeedling", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("policyName",
                        TableInfo.Column("policyName", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("cannotFenroLia",
                        TableInfo.Column("cannotFenroLia", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("intentCategory",
                        TableInfo.Column("intentCategory", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("expireTime",
                        TableInfo.Column("expireTime", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("createTime",
                        TableInfo.Column("createTime", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("forceRebuildSeedling",
                        TableInfo.Column("forceRebuildSeedling", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("seedlingUiPolicy",
                        TableInfo.Column("seedlingUiPolicy", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("serviceCategory",
                        TableInfo.Column("serviceCategory", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("channelType",
                        TableInfo.Column("channelType", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("rebootClean",
                        TableInfo.Column("rebootClean", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("seedlingType",
                        TableInfo.Column("seedlingType", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("useTemplate",
                        TableInfo.Column("useTemplate", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("sortable",
                        TableInfo.Column("sortable", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("seedlingCardOptions",
                        TableInfo.Column("seedlingCardOptions", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("businessData",
                        TableInfo.Column("businessData", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("intent_params",
                        TableInfo.Column("intent_params", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("instanceId",
                        TableInfo.Column("instanceId", "INTEGER", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("action", TableInfo.Column("action", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("extInfo", TableInfo.Column("extInfo", "TEXT",
                        false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("location_type",
                        TableInfo.Column("location_type", "INTEGER", true, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                _columnsPreviewDebugResult.put("card_configs",
                        TableInfo.Column("card_configs", "TEXT", false, 0, null,
                                TableInfo.CREATED_FROM_ENTITY))
                // Empty sets mean the expected table has no foreign keys and no indices.
                val _foreignKeysPreviewDebugResult: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesPreviewDebugResult: HashSet<TableInfo.Index> = HashSet(0)
                val _infoPreviewDebugResult: TableInfo = TableInfo("preview_debug_result",
                        _columnsPreviewDebugResult, _foreignKeysPreviewDebugResult,
                        _indicesPreviewDebugResult)
                // TableInfo.read builds the same structure from the live file, so equals compares
                // the stored table column by column against the expected one.
                val _existingPreviewDebugResult: TableInfo =
                        TableInfo.read(database, "preview_debug_result")
                if (!_infoPreviewDebugResult.equals(_existingPreviewDebugResult)) {
                    // A mismatch returns false, and the message carries both the expected and the
                    // found shape. Room then refuses to finish the open rather than use a table
                    // whose layout differs from the entity.
                    return RoomOpenHelper.ValidationResult(false, "preview_debug_result(com.garsatia.server.repository.db.service_govern_db.entity.PreviewResultEntity).\n"
                            + " Expected:\n" + _infoPreviewDebugResult + "\n" + " Found:\n" +
                            _existingPreviewDebugResult)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "069dd2ef45a529d9788cf5325f798d89", "c2fe19ffb19a47810adc26fb75140b15")
        // The helper takes its file name from the builder's configuration and uses the
        // RoomOpenHelper callback built above. The factory in config decides which SQLite
        // implementation backs it.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
                SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * The shadow-table and view maps are empty, and preview_debug_result is the only tracked
     * table, so observers hear only about writes to that table.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
        HashMap<String, String>(0), HashMap<String, Set<String>>(0), "preview_debug_result")

    override fun clearAllTables() {
        // This throws when called on the main thread, unless the builder allowed main-thread
        // queries.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // The DELETE runs inside a Room transaction, so it counts only if
            // setTransactionSuccessful is reached.
            _db.execSQL("DELETE FROM `preview_debug_result`")
            super.setTransactionSuccessful()
        } finally {
            // endTransaction runs even if the DELETE throws, so the transaction is never left
            // open. The checkpoint and the VACUUM check then run in either case.
            super.endTransaction()
            // A full WAL checkpoint writes logged pages back into the main file before VACUUM
            // rebuilds it. The returned cursor is closed at once because only the side effect is
            // needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite refuses VACUUM inside a transaction. If a caller's outer transaction is still
            // open after the inner endTransaction, the VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Maps the DAO class to an empty list, meaning PreviewResultDao needs no type converters from
     * the builder.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(PreviewResultDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        // There are no auto-migration specs; the only upgrade path is the manual MIGRATION_1_2
        // added by PreviewDebugDatabase.
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // The list is empty, so Room adds no automatic migrations alongside the manual ones.
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        return _autoMigrations
    }

    override fun getPreviewResultDao(): PreviewResultDao {
        // The fast path returns the cached DAO without locking. Otherwise the lock on this
        // instance ensures that only one PreviewResultDaoImpl is created, even if several threads
        // make the first call at once. Every caller receives that same object.
        _previewResultDao?.let { return it }
        synchronized(this) {
            if (_previewResultDao == null) {
                _previewResultDao = PreviewResultDaoImpl(this)
            }
            return _previewResultDao!!
        }
    }
}
