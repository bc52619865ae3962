/*
 * Supplies the Room plumbing for the card database: an open helper that creates, validates and
 * drops the card table, an invalidation tracker that watches it, and a lazily built DAO.
 * RoomOpenHelper uses the identity hash and onValidateSchema to reject a file whose card table
 * differs from the entity. Callbacks registered on the builder are forwarded on create, open and
 * destructive migration. clearAllTables deletes every row and then compacts the file.
 */
package com.oplus.ums.dynamic.manager.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class UServiceCardDatabase_Impl : UServiceCardDatabase() {
  /**
   * Built once, on the first uServiceCardDao call, and shared after that.
   */
  private val _uServiceCardDao: Lazy<UServiceCardDao> = lazy {
    UServiceCardDaoImpl(this)
  }

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object :
        RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // The columns mirror UServiceCardEntity; IF NOT EXISTS makes a second run harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS `u_service_card_info` (`service_id` TEXT NOT NULL, `seedling_card_id` TEXT NOT NULL, `launch_time` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores this schema's identity hash, which RoomOpenHelper checks on later opens to detect
        // a changed schema.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e54b208a125e0a46a5a2ffdcc18973c')")
      }

      // Used for destructive migration: the table is dropped first, then each registered callback
      // is told.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `u_service_card_info`")
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase is set first, so the tracker setup and the onOpen callbacks see the opened
        // database.
        mDatabase = db
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Clears Room's FTS sync triggers before migrating; this schema defines no FTS table.
        dropFtsSyncTriggers(db)
      }

      override fun onPostMigrate(db: SupportSQLiteDatabase) {
      }

      override
          fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Builds the expected table from the entity: every column is NOT NULL, and only id has
        // primary-key position 1.
        val _columnsUServiceCards: HashMap<String, TableInfo.Column> = HashMap<String,
            TableInfo.Column>(4)
        _columnsUServiceCards.put("service_id", TableInfo.Column("service_id", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUServiceCards.put("seedling_card_id", TableInfo.Column("seedling_card_id", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUServiceCards.put("launch_time", TableInfo.Column("launch_time", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUServiceCards.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUServiceCards: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesUServiceCards: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoUServiceCards: TableInfo = TableInfo("u_service_card_info", _columnsUServiceCards,
            _foreignKeysUServiceCards, _indicesUServiceCards)
        val _existingUServiceCards: TableInfo = read(db, "u_service_card_info")
        // TableInfo equality compares name, columns, foreign keys and indices, so any drift in the
        // file gives a failed result carrying both descriptions.
        if (!_infoUServiceCards.equals(_existingUServiceCards)) {
          return RoomOpenHelper.ValidationResult(false, """
              |u_service_card_info(com.oplus.ums.dynamic.manager.data.UServiceCardEntity).
              | Expected:
              |""".trimMargin() + _infoUServiceCards + """
              |
              | Found:
              |""".trimMargin() + _existingUServiceCards)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "7e54b208a125e0a46a5a2ffdcc18973c", "3ef589792c15081c914a11e2e7ba9533")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only the card table is tracked; there are no shadow tables or views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "u_service_card_info")
  }

  public override fun clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `u_service_card_info`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // VACUUM runs only outside a transaction (it cannot run inside one), to shrink the file after the
      // delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // endTransaction may only close a nested transaction, so an outer one can still be open
      // here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>,
        List<Class<*>>>()
    // The DAO is registered with an empty converter list, since the entity stores only strings and
    // longs.
    _typeConvertersMap.put(UServiceCardDao::class.java, emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    // No auto-migration specs or auto-migrations exist while the schema is at version 1.
    val __autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return __autoMigrationSpecsSet
  }

  public override
      fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val __autoMigrations: ArrayList<Migration> = ArrayList<Migration>()
    return __autoMigrations
  }

  /**
   * Each call returns the same lazily built instance.
   */
  override fun uServiceCardDao(): UServiceCardDao = _uServiceCardDao.value
}
