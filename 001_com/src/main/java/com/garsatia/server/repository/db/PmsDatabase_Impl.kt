/*
 * Implements PmsDatabase on Room's open-helper machinery for its single install_info table.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks run as the file is created,
 * opened, migrated or rebuilt. createAllTables writes the table and an identity hash into
 * room_master_table, the same hash string is passed to RoomOpenHelper, and onValidateSchema
 * compares the table on disk with the expected columns. onOpen stores the connection and starts
 * the invalidation tracker on install_info, clearAllTables empties the table, and the
 * InstallInfoDao is built lazily against this database.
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
import app.install.dao.InstallInfoDao
import app.install.dao.InstallInfoDaoImpl

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
public class PmsDatabase_Impl : PmsDatabase() {
  /**
   * lazy in its default synchronized mode builds InstallInfoDaoImpl once per database, so every
   * getInstallInfoDao call returns the same DAO, even when the first calls are concurrent.
   */
  private val installInfoDao: Lazy<InstallInfoDao> = lazy {
    InstallInfoDaoImpl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 1 given to Delegate is the schema version and matches version = 1 in the @Database
    // annotation on PmsDatabase.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // Runs only for a new, empty file. hash is the primary key, and installStatus is the only
        // other NOT NULL column, so an insert that leaves it out fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `install_info` (`hash` TEXT NOT NULL, `url` TEXT, `serviceId` TEXT, `name` TEXT, `icons` TEXT, `version` TEXT, `versionCode` INTEGER, `runType` TEXT, `permissions` TEXT, `supportEntry` INTEGER, `installPath` TEXT, `userDataPath` TEXT, `installStatus` INTEGER NOT NULL, `lastUpdateTime` INTEGER, `lastUsedTime` INTEGER, PRIMARY KEY(`hash`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE under a fixed id keeps room_master_table at one row, holding the same
        // hash string that RoomOpenHelper is given below.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9d68b7ea60c16fa0d09a494542815b75')")
      }

      // Drops install_info, then tells each registered callback about a destructive migration; the
      // null check covers a database built with no callbacks.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `install_info`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      // mDatabase is assigned before the invalidation tracker is initialised on it, and user
      // onOpen callbacks run last, once both are in place.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
      }

      // Runs after migrations and removes any Room FTS sync triggers left in the file.
      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      // Checks each expected column's name, type, NOT NULL flag and primary key position against
      // what TableInfo.read finds. Only hash has position 1, and all other columns have 0. For
      // example, a file whose installStatus column allows NULL no longer equals the expected
      // table, so validation fails.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsInstallInfo: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(15)
        _columnsInstallInfo.put("hash", TableInfo.Column("hash", "TEXT", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("url", TableInfo.Column("url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("serviceId", TableInfo.Column("serviceId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("icons", TableInfo.Column("icons", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("version", TableInfo.Column("version", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("versionCode", TableInfo.Column("versionCode", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("runType", TableInfo.Column("runType", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("permissions", TableInfo.Column("permissions", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("supportEntry", TableInfo.Column("supportEntry", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("installPath", TableInfo.Column("installPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("userDataPath", TableInfo.Column("userDataPath", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("installStatus", TableInfo.Column("installStatus", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("lastUpdateTime", TableInfo.Column("lastUpdateTime", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsInstallInfo.put("lastUsedTime", TableInfo.Column("lastUsedTime", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysInstallInfo: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesInstallInfo: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoInstallInfo: TableInfo = TableInfo("install_info", _columnsInstallInfo,
            _foreignKeysInstallInfo, _indicesInstallInfo)
        val _existingInstallInfo: TableInfo = TableInfo.read(db, "install_info")
        if (!_infoInstallInfo.equals(_existingInstallInfo)) {
          // A false result makes RoomOpenHelper refuse the open, with this text showing the
          // expected and found table shapes.
          return RoomOpenHelper.ValidationResult(false, "install_info(app.install.InstallInfo).\n" + " Expected:\n" + _infoInstallInfo + "\n" + " Found:\n" + _existingInstallInfo)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "9d68b7ea60c16fa0d09a494542815b75", "890aae2631bf199508affdecf05bcfa4")
    // The file name and context come from Room's configuration, and the callback is the
    // RoomOpenHelper above, so every create, upgrade and open of the file passes through the
    // delegate.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
        .callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * Only install_info is observed; there are no shadow or view tables to map.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "install_info")
  }

  /**
   * assertNotMainThread lets this run on the main thread only where main-thread queries are
   * allowed. Rows are deleted inside a transaction. After it ends, a full WAL checkpoint runs,
   * then VACUUM shrinks the file; VACUUM is skipped while an outer transaction is still open on
   * this connection, since SQLite cannot VACUUM inside a transaction.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `install_info`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * InstallInfoDao needs no type converters, so its entry maps to an empty list.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(InstallInfoDao::class.java, emptyList())
    return _typeConvertersMap
  }

  /**
   * There are no auto-migration specs and no auto-migrations, so both this set and the list below
   * are empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getInstallInfoDao(): InstallInfoDao = installInfoDao.value
}
