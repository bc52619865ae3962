/*
 * Implements the holiday database's Room plumbing. On first open it creates the special_holiday
 * table and Room's master table. On later opens it checks that the table on disk matches the
 * expected columns, and it passes the open connection to the invalidation tracker. All open-helper
 * callbacks go through the delegate built in createOpenHelper, and onOpen stores the connection
 * the database object uses. The DAO is created lazily and shared per database object.
 * clearAllTables empties the table in a transaction, then compacts the file.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import calendar.holiday.SpecialHolidayDao
import calendar.holiday.SpecialHolidayDaoImpl
import java.util.Collections

class HolidayDatabase_Impl : HolidayDatabase() {
    @Volatile
    private var dao: SpecialHolidayDaoImpl? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate version 1 must equal the @Database version. Room checks the stored identity
        // hash against the strings passed after the delegate, so a schema change without a version
        // change is caught when the file opens.
        val _openCallback: RoomOpenHelper = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                run {
                    // Column types and NOT NULL flags here must agree with the columns built in
                    // onValidateSchema, or a freshly created database would fail its own check.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `special_holiday` (`id` TEXT NOT NULL, `version` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `date` TEXT NOT NULL, `lunar` INTEGER NOT NULL, `start` TEXT NOT NULL, `end` TEXT NOT NULL, `type` INTEGER NOT NULL, `classify` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                }
                run {
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                }
                run {
                    // Writes the same identity hash that is passed to RoomOpenHelper below; INSERT
                    // OR REPLACE keeps a single row if the tables are created again.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '17f42885956f18a54b7fda2f7e09f32a')")
                }
            }

            // Used when Room rebuilds the database destructively; registered callbacks are told
            // after the table is dropped.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                run {
                    db.execSQL("DROP TABLE IF EXISTS `special_holiday`")
                }
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The connection is stored before the tracker and callbacks run, so the database
                // object can use it from then on.
                mDatabase = db
                internalInitInvalidationTracker(db)
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onOpen(db)
                    }
                }
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {}

            // Removes FTS sync triggers before a migration; special_holiday is not an FTS table,
            // so none of its data is touched.
            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            // Builds the expected table description and compares it with what TableInfo.read finds
            // on disk. A mismatch returns an invalid result whose message shows both, and opening
            // fails.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsSpecialHoliday: HashMap<String, TableInfo.Column> = HashMap(10)
                // Primary key position 1 marks id as the single key column; every other column has
                // position 0, and all columns are NOT NULL.
                _columnsSpecialHoliday.put("id", TableInfo.Column("id", "TEXT", true, 1,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("version", TableInfo.Column("version", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("desc", TableInfo.Column("desc", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("lunar", TableInfo.Column("lunar", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("start", TableInfo.Column("start", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("end", TableInfo.Column("end", "TEXT", true, 0, null,
                        TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("type", TableInfo.Column("type", "INTEGER", true, 0,
                        null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSpecialHoliday.put("classify", TableInfo.Column("classify", "INTEGER", true,
                        0, null, TableInfo.CREATED_FROM_ENTITY))
                // No foreign keys or indices are expected, so an index added on disk would also
                // fail validation.
                val _foreignKeysSpecialHoliday: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesSpecialHoliday: HashSet<TableInfo.Index> = HashSet(0)
                val _infoSpecialHoliday: TableInfo = TableInfo("special_holiday",
                        _columnsSpecialHoliday, _foreignKeysSpecialHoliday, _indicesSpecialHoliday)
                val _existingSpecialHoliday: TableInfo = TableInfo.read(db, "special_holiday")
                if (!_infoSpecialHoliday.equals(_existingSpecialHoliday)) {
                    return RoomOpenHelper.ValidationResult(false,
                            "special_holiday(com.garsatia.teltavel.datamanager.bizprocessor.calendar.date.SpecialHolidayEntry).\n"
                                    + " Expected:\n" + _infoSpecialHoliday + "\n" + " Found:\n" + _existingSpecialHoliday)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "17f42885956f18a54b7fda2f7e09f32a", "ec13e6042cd5a9814264a72468245eca")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.Companion.builder(config.context
                ).name(config.name).callback(_openCallback).build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        // Only special_holiday is tracked, so observers hear only about changes to that table;
        // there are no shadow tables or views.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "special_holiday")
    }

    override fun clearAllTables() {
        // Throws if called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread()
        val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
        try {
            // The delete runs in a transaction; endTransaction in finally rolls it back if the
            // delete throws.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `special_holiday`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // Checkpointing and VACUUM run after the transaction ends, even on failure; VACUUM is
            // skipped while the connection is still inside an outer transaction, because SQLite
            // forbids it there.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Declares that the DAO needs no type converters.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _typeConvertersMap.put(SpecialHolidayDao::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _autoMigrationSpecsSet
    }

    /**
     * Schema version 1 has no auto-migrations.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    /**
     * Double-checked creation: the unlocked read returns the cached DAO, and the null check inside
     * the lock stops two threads each building one.
     */
    override fun getSpecialHolidayDao(): SpecialHolidayDao {
        val current = dao
        if (current != null) {
            return current
        } else {
            synchronized(this) {
                if(dao == null) {
                    dao = SpecialHolidayDaoImpl(this)
                }
                return dao!!
            }
        }
    }
}
