/*
 * Implements the cache database on top of Room by building the SQLite open helper and handing out
 * one shared DAO. The helper's delegate creates, drops and validates the single CacheDataEntity
 * table and forwards create, open and destructive-migration events to any registered callbacks.
 * Its schema version 3 matches the @Database annotation, and the identity hash written to
 * room_master_table is checked against the expected one when the database opens. clearAllTables
 * empties the table, then checkpoints the WAL and vacuums the file.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
import com.oplus.pantanal.ums.cardservice.valueobject.cachemanager.CacheDataDaoImpl

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class CacheDataDatabase_Impl : CacheDataDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still produce a single DAO
   * bound to this database.
   */
  private val _cacheDataDao: Lazy<CacheDataDao> = lazy {
    CacheDataDaoImpl(this)
  }


  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(3) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        // The composite key of cardIndex, cardType and hostId allows one row per card per host;
        // uiData is raw bytes and may not be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CacheDataEntity` (`cardIndex` INTEGER NOT NULL, `cardType` INTEGER NOT NULL, `hostId` INTEGER NOT NULL, `uiData` BLOB NOT NULL, PRIMARY KEY(`cardIndex`, `cardType`, `hostId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id keeps exactly one identity row, overwriting any
        // earlier one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '08bbc8dba02e4d050d919474a46b2d16')")
      }

      // Called for destructive migration; callbacks are told only after the table is gone.
      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `CacheDataEntity`")
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onDestructiveMigration(db)
          }
        }
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onCreate(db)
          }
        }
      }

      // Stores the connection and starts change tracking before user callbacks run, so callbacks
      // get a ready database.
      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        if (mCallbacks != null) {
          for (_i in mCallbacks!!.indices) {
            mCallbacks!![_i].onOpen(db)
          }
        }
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        dropFtsSyncTriggers(db)
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      // Builds the expected table from the entity and compares it with the shape read from disk.
      public override fun onValidateSchema(db: SupportSQLiteDatabase):
          RoomOpenHelper.ValidationResult {
        val _columnsCacheDataEntity: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(4)
        // The fourth argument is the primary-key position: cardIndex 1, cardType 2, hostId 3, and
        // uiData 0 because it is outside the key.
        _columnsCacheDataEntity.put("cardIndex", Column("cardIndex", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheDataEntity.put("cardType", Column("cardType", "INTEGER", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheDataEntity.put("hostId", Column("hostId", "INTEGER", true, 3, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCacheDataEntity.put("uiData", Column("uiData", "BLOB", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCacheDataEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesCacheDataEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoCacheDataEntity: TableInfo = TableInfo("CacheDataEntity", _columnsCacheDataEntity,
            _foreignKeysCacheDataEntity, _indicesCacheDataEntity)
        val _existingCacheDataEntity: TableInfo = read(db, "CacheDataEntity")
        // Any difference makes the result invalid and reports both shapes; for example, an on-disk
        // uiData column that allowed NULL would fail this check.
        if (!_infoCacheDataEntity.equals(_existingCacheDataEntity)) {
          return RoomOpenHelper.ValidationResult(false, """
              CacheDataEntity(com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CacheDataEntity).
               Expected:
              ${_infoCacheDataEntity}
               Found:
              ${_existingCacheDataEntity}""".trimIndent())
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "08bbc8dba02e4d050d919474a46b2d16", "f460c9622b5d34b2b169becd76d2ae84")
    // Passes the configured name through; a null name gives an in-memory database.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * There are no views or shadow tables, so both maps are empty and only CacheDataEntity is
   * watched.
   */
  public override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
      HashMap<String, String>(0), HashMap<String, Set<String>>(0), "CacheDataEntity")

  /**
   * Throws if called on the main thread; the finally block ends the transaction even when the
   * delete fails.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `CacheDataEntity`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      if (!_db.inTransaction()) _db.execSQL("VACUUM")
    }
  }

  /**
   * The DAO needs no type converters, so its list is empty.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
        List<Class<*>>>()
    _typeConvertersMap.put(CacheDataDao::class.java, emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto migrations are declared, so upgrades from older versions depend on how the builder is
   * configured.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Every call returns the same lazily created DAO.
   */
  public override fun getCacheDataDao(): CacheDataDao = _cacheDataDao.value
}
