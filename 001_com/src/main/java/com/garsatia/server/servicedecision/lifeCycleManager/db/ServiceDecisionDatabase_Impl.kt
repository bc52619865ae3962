/*
 * Implements the Room database for two tables: intent_decision_info, with a composite key of
 * intentId and serviceId, and reduce_recommend_service, keyed by service_id. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, opens and validates those tables, and it
 * tags schema version 1 with identity hashes. The invalidation tracker watches the same two
 * tables. dao() hands out one lazily created FenroLiaDaoImpl bound to this database.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.garsatia.server.servicedecision.lifeCycleManager.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.DatabaseConfiguration
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import fenrolia.dao.DecisionTypeConverter
import fenrolia.dao.FenroLiaDao
import fenrolia.dao.FenroLiaDaoImpl
import java.util.Collections

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATED_IDENTITY_EQUALS"])
public class ServiceDecisionDatabase_Impl : ServiceDecisionDatabase() {
    /**
     * Lazy creation means the DAO is built on the first dao() call and then reused, so every
     * caller shares the same FenroLiaDaoImpl.
     */
    private val _daoInstance: Lazy<FenroLiaDaoImpl> = lazy {
        FenroLiaDaoImpl(this)
    }

    public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
            RoomOpenHelper.Delegate(1) {
            public override fun createAllTables(db: SupportSQLiteDatabase) {
                // The primary key is (intentId, serviceId), so one intent may have one row per
                // service. A second insert with the same pair conflicts rather than adding a row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `intent_decision_info` (`intentId` INTEGER NOT NULL, `action` TEXT NOT NULL, `subdomain` TEXT NOT NULL, `policyName` TEXT NOT NULL, `serviceId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `decisionTime` INTEGER NOT NULL, PRIMARY KEY(`intentId`, `serviceId`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `reduce_recommend_service` (`service_id` TEXT NOT NULL, `reduce_time` INTEGER NOT NULL, PRIMARY KEY(`service_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Stores the identity hash in the fixed row 42 so that later opens can compare it
                // with the hash passed to RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '572b82422cc7982d0975079bd3ef80b1')")
            }

            public override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `intent_decision_info`")
                db.execSQL("DROP TABLE IF EXISTS `reduce_recommend_service`")
                // Registered callbacks are told about the destructive drop only after both tables
                // are gone.
                if (this@ServiceDecisionDatabase_Impl.mCallbacks != null) {
                    for (_callback: RoomDatabase.Callback in this@ServiceDecisionDatabase_Impl.mCallbacks)
                        _callback.onDestructiveMigration(db)
                }
            }

            public override fun onCreate(db: SupportSQLiteDatabase) {
                if (this@ServiceDecisionDatabase_Impl.mCallbacks != null) {
                    for (_callback: RoomDatabase.Callback in this@ServiceDecisionDatabase_Impl.mCallbacks)
                        _callback.onCreate(db)
                }
            }

            public override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase is set before the invalidation tracker is initialised and before user
                // callbacks run, so that both see an open database.
                this@ServiceDecisionDatabase_Impl.mDatabase = db
                this@ServiceDecisionDatabase_Impl.internalInitInvalidationTracker(db)
                if (this@ServiceDecisionDatabase_Impl.mCallbacks != null) {
                    for (_callback: RoomDatabase.Callback in this@ServiceDecisionDatabase_Impl.mCallbacks)
                        _callback.onOpen(db)
                }
            }

            // Removes any FTS sync triggers before migrations run. Neither table here is FTS, so
            // this mainly matters for generic consistency.
            public override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            public override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            // Builds the schema that the entities expect, reads the live schema with
            // TableInfo.read, and returns the first table that differs together with both
            // descriptions.
            public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsIntentDecisionInfo: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
                // The fourth argument is the column's position in the primary key: intentId is 1,
                // serviceId is 2, and 0 marks a column outside the key. This must match the
                // PRIMARY KEY order in createAllTables.
                _columnsIntentDecisionInfo.put("intentId", TableInfo.Column("intentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("subdomain", TableInfo.Column("subdomain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("policyName", TableInfo.Column("policyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("serviceId", TableInfo.Column("serviceId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsIntentDecisionInfo.put("decisionTime", TableInfo.Column("decisionTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysIntentDecisionInfo: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                val _indicesIntentDecisionInfo: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                val _infoIntentDecisionInfo: TableInfo = TableInfo("intent_decision_info", _columnsIntentDecisionInfo, _foreignKeysIntentDecisionInfo, _indicesIntentDecisionInfo)
                val _existingIntentDecisionInfo: TableInfo = TableInfo.read(db, "intent_decision_info")
                // A mismatch in a column type, nullability or key position fails validation. The
                // second table is then not checked.
                if (!_infoIntentDecisionInfo.equals(_existingIntentDecisionInfo)) {
                    return RoomOpenHelper.ValidationResult(false, "intent_decision_info(com.garsatia.server.servicedecision.lifeCycleManager.db.entity.IntentDecisionInfo).\n"
                            + " Expected:\n" + _infoIntentDecisionInfo + "\n"
                            + " Found:\n" + _existingIntentDecisionInfo)
                }
                // The entity named FenroLiaService maps to the reduce_recommend_service table,
                // with snake_case column names.
                val _columnsFenroLiaService: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(2)
                _columnsFenroLiaService.put("service_id", TableInfo.Column("service_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFenroLiaService.put("reduce_time", TableInfo.Column("reduce_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFenroLiaService: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
                val _indicesFenroLiaService: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                val _infoFenroLiaService: TableInfo = TableInfo("reduce_recommend_service", _columnsFenroLiaService, _foreignKeysFenroLiaService, _indicesFenroLiaService)
                val _existingFenroLiaService: TableInfo = TableInfo.read(db, "reduce_recommend_service")
                if (!_infoFenroLiaService.equals(_existingFenroLiaService)) {
                    return RoomOpenHelper.ValidationResult(false, "reduce_recommend_service(com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService).\n"
                            + " Expected:\n" + _infoFenroLiaService + "\n"
                            + " Found:\n" + _existingFenroLiaService)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "572b82422cc7982d0975079bd3ef80b1", "7528ca9e164b96740fbe7fc090a023d5")
        // The database file name and the open callback come from the DatabaseConfiguration. The
        // helper factory in that configuration decides which SQLite helper is used.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        // There are no FTS shadow tables or views, so only the two base tables drive change
        // notifications.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "intent_decision_info", "reduce_recommend_service")
    }

    /**
     * Must not run on the main thread, because assertNotMainThread rejects that case. Both DELETEs
     * share one transaction, so an exception leaves both tables untouched.
     */
    public override fun clearAllTables() {
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            _db.execSQL("DELETE FROM `intent_decision_info`")
            _db.execSQL("DELETE FROM `reduce_recommend_service`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // After the transaction ends, a full WAL checkpoint is attempted; VACUUM runs only
            // when no outer transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Declares DecisionTypeConverter as a converter class with no further required converters.
     * FenroLiaDao is also listed with an empty list.
     */
    public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(FenroLiaDao::class.java, Collections.emptyList())
        _typeConvertersMap.put(DecisionTypeConverter::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs are needed, so this set and the migration list below stay empty and
     * version changes rely on the builder configuration.
     */
    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Returns the lazily created DAO, so repeated calls return the same instance.
     */
    public override fun dao(): FenroLiaDao = _daoInstance.value
}
