/*
 * Implements the abstract configuration database on Room: it builds the SQLite open helper, lazily
 * creates the single DAO and sets up change tracking for one table,
 * operation_widget_cloud_config_v2. When the file is opened, RoomOpenHelper calls into the
 * delegate: createAllTables on a fresh file, dropAllTables then createAllTables on a destructive
 * migration, onPreMigrate and onPostMigrate around migrations, and onValidateSchema to check the
 * table against the expected columns. onOpen then stores the handle and starts the invalidation
 * tracker, which reports writes on the tracked table to observers. clearAllTables empties that
 * table inside a transaction and then compacts the file.
 */
package com.oplus.ums.card.configuration.widget.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

/**
 * Silences the naming warning raised by the underscore in the class name.
 */
@Suppress("CLASS_NAME_INCORRECT")
class OperationWidgetConfigDatabase_Impl : OperationWidgetConfigDatabase() {
  /**
   * Built on the first call to getOperationWidgetConfigDao and reused after that; Kotlin's default
   * lazy mode is synchronized, so concurrent first calls share one instance, which is handed this
   * database to run its statements.
   */
  private val _operationWidgetConfigDao: Lazy<OperationWidgetConfigDao> = lazy {
    OperationWidgetConfigDaoImpl(this)
  }


    /**
     * Deletes every row of the single table only; room_master_table is left as is, so the stored
     * identity hash survives. assertNotMainThread throws on the main thread unless the builder
     * allowed main-thread queries.
     */
    public override fun clearAllTables() {
        super.assertNotMainThread()
        val _db = super.openHelper.writableDatabase
        try {
            // The transaction goes through the RoomDatabase methods rather than _db, so Room's
            // hooks around transactions run; if the delete throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the delete back.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `operation_widget_cloud_config_v2`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // After the transaction ends, a full WAL checkpoint moves the deleted rows out of the
            // log, and VACUUM runs when no transaction is open on the handle.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

  /**
   * RoomOpenHelper compares the identity hash stored in the file with the first hash argument to
   * decide whether the schema on disk matches; the second argument is the legacy hash Room also
   * accepts.
   */
  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // 5 is the schema version handed to Room; a file at another version goes through the
    // migrations in the config, or through dropAllTables when a destructive fallback is
    // configured.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(5) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // The primary key is type alone, so two rows with the same type cannot coexist;
        // cardMaintain is the only column allowed to hold NULL. Names, types and nullability here
        // must match onValidateSchema exactly, or the next open fails validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `operation_widget_cloud_config_v2` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL, `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `serviceId` TEXT NOT NULL, `skeletonPicPath` TEXT NOT NULL, `skeletonDarkPicPath` TEXT NOT NULL, `loadFailPicPath` TEXT NOT NULL, `loadFailDp` TEXT NOT NULL, `showTitle` INTEGER NOT NULL, `extras` TEXT NOT NULL, `cardCfgType` INTEGER NOT NULL, `preShowPkgName` TEXT NOT NULL, `preShowPkgMinVersion` TEXT NOT NULL, `priority` INTEGER NOT NULL, `cardMaintain` TEXT, PRIMARY KEY(`type`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row id 42 holds the identity hash, the same string passed as the first hash to
        // RoomOpenHelper, so a file created here passes the hash check on later opens; INSERT OR
        // REPLACE keeps one row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2aef7f5aa8c55c2bf5275d7cf267914c')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Runs only on a destructive migration: every stored configuration row is lost, and
        // createAllTables rebuilds the empty table afterwards.
        db.execSQL("DROP TABLE IF EXISTS `operation_widget_cloud_config_v2`")
        // The callbacks registered on the builder are told about the destructive migration after
        // the table is gone.
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_i: Int in _callbacks.indices) {
            _callbacks.get(_i).onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_i: Int in _callbacks.indices) {
            _callbacks.get(_i).onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // The handle is stored and the tracker initialized before callbacks run, so work an onOpen
        // callback starts sees an open, tracked database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks = mCallbacks
        if (_callbacks != null) {
          for (_i: Int in _callbacks.indices) {
            _callbacks.get(_i).onOpen(db)
          }
        }
      }

        public override fun onPreMigrate(db: SupportSQLiteDatabase) {
            // Removes any FTS sync triggers present before migration statements run.
            dropFtsSyncTriggers(db)
        }

        public override fun onPostMigrate(db: SupportSQLiteDatabase) {
        }

      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Expected shape of the table: 36 columns, each with name, SQL type, not-null flag,
        // primary key position (0 means not in the key) and no default value.
        val _columnsOperationWidgetCloudConfig: HashMap<String, TableInfo.Column> = HashMap(36)
        _columnsOperationWidgetCloudConfig.put("groupId", TableInfo.Column("groupId", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("groupTitle", TableInfo.Column("groupTitle", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("groupIcon", TableInfo.Column("groupIcon", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("groupOrder", TableInfo.Column("groupOrder",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Position 1 marks type as the first and only primary key column, matching PRIMARY
        // KEY(`type`).
        _columnsOperationWidgetCloudConfig.put("type", TableInfo.Column("type", "INTEGER", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("name", TableInfo.Column("name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("desc", TableInfo.Column("desc", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("preview", TableInfo.Column("preview", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("previewSw480", TableInfo.Column("previewSw480",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("size", TableInfo.Column("size", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("orderInGroup", TableInfo.Column("orderInGroup",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("packageName", TableInfo.Column("packageName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("componentName", TableInfo.Column("componentName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("category", TableInfo.Column("category", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("resizable", TableInfo.Column("resizable", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("operatingIcon", TableInfo.Column("operatingIcon",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("displayArea", TableInfo.Column("displayArea",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("minWidth", TableInfo.Column("minWidth", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("minHeight", TableInfo.Column("minHeight", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("loadingIcon", TableInfo.Column("loadingIcon",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("loadingBgIcon", TableInfo.Column("loadingBgIcon",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("reservedFlag", TableInfo.Column("reservedFlag",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("defaultSubscribed",
            TableInfo.Column("defaultSubscribed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("protocol", TableInfo.Column("protocol", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("serviceId", TableInfo.Column("serviceId", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("skeletonPicPath",
            TableInfo.Column("skeletonPicPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("skeletonDarkPicPath",
            TableInfo.Column("skeletonDarkPicPath", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("loadFailPicPath", TableInfo.Column("loadFailPicPath",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("loadFailDp", TableInfo.Column("loadFailDp", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("showTitle", TableInfo.Column("showTitle", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("extras", TableInfo.Column("extras", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("cardCfgType", TableInfo.Column("cardCfgType",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("preShowPkgName", TableInfo.Column("preShowPkgName",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("preShowPkgMinVersion",
            TableInfo.Column("preShowPkgMinVersion", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsOperationWidgetCloudConfig.put("priority", TableInfo.Column("priority", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull false matches the one column declared without NOT NULL in createAllTables.
        _columnsOperationWidgetCloudConfig.put("cardMaintain", TableInfo.Column("cardMaintain",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // No foreign keys and no indices are expected; an index present in the file would make the
        // comparison below fail.
        val _foreignKeysOperationWidgetCloudConfig: HashSet<TableInfo.ForeignKey> = HashSet(0)
        val _indicesOperationWidgetCloudConfig: HashSet<TableInfo.Index> = HashSet(0)
        val _infoOperationWidgetCloudConfig: TableInfo = TableInfo("operation_widget_cloud_config_v2",
            _columnsOperationWidgetCloudConfig, _foreignKeysOperationWidgetCloudConfig,
            _indicesOperationWidgetCloudConfig)
        // read loads the real columns, foreign keys and indices of the table from the open file.
        val _existingOperationWidgetCloudConfig: TableInfo =
            read(db, "operation_widget_cloud_config_v2")
        // Any difference, such as a changed type, changed nullability or a missing column, yields
        // a failed result whose message prints both tables, and Room then throws instead of
        // finishing the open.
        if (!_infoOperationWidgetCloudConfig.equals(_existingOperationWidgetCloudConfig)) {
          return RoomOpenHelper.ValidationResult(false, 
              "operation_widget_cloud_config_v2(com.oplus.ums.card.configuration.widget.data.OperationWidgetConfigPO).\n Expected:\n" +
              _infoOperationWidgetCloudConfig + "\n Found:\n" + _existingOperationWidgetCloudConfig)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "2aef7f5aa8c55c2bf5275d7cf267914c", "60f41e261e3e269fdb4342930aa4ec55")
    // File name and context come from the builder's config; a null name gives an in-memory
    // database.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // The factory in the config picks the concrete SQLite implementation behind the helper.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the table has no FTS shadow tables and no views depend on it, so
    // only writes to operation_widget_cloud_config_v2 are reported.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables,
        "operation_widget_cloud_config_v2")
  }

  /**
   * Every call returns the same lazily built instance.
   */
  public override fun getOperationWidgetConfigDao(): OperationWidgetConfigDao =
      _operationWidgetConfigDao.value

  /**
   * Maps the DAO class to an empty list: it needs no type converters from the builder.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(OperationWidgetConfigDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs and, below, no auto-migrations, so a version change relies on
   * migrations given to the builder or on a destructive fallback.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrationList: MutableList<Migration> = mutableListOf()
    return _autoMigrationList
  }
}
