/*
 * Room implementation of the card display database, with one table, card_service_display, keyed by
 * type, business_id and host_id plus an integer source. The open helper built here creates that
 * table at schema version 1. On each open it checks the on-disk columns against the expected ones
 * and hands the database to the invalidation tracker. The DAO is created lazily, once, and shared.
 * clearAllTables deletes every row and then compacts the file.
 */
package com.oplus.garsatia.ums.cardservice.repository.request.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import java.util.Collections
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase

class CardServiceDisplayDatabase_Impl : CardServiceDisplayDatabase() {

    /**
     * Volatile so that a DAO published under the lock is visible to threads taking the unlocked
     * fast path in getCardServiceDao.
     */
    @Volatile
    var _cardRequestDao: CardRequestDao_Impl? = null

    /**
     * Double-checked locking: once the DAO exists, the first read skips the lock. The repeated
     * null check inside the lock ensures two racing first calls still build only one
     * CardRequestDao_Impl.
     */
    override fun getCardServiceDao(): CardRequestDao {
        val current = _cardRequestDao
        if (current != null) {
            return current
        }
        val dao = synchronized(this) {
            if (_cardRequestDao == null) {
                _cardRequestDao = CardRequestDao_Impl(this)
            }
            _cardRequestDao!!
        }
        return dao
    }

    override fun clearAllTables() {
        // Room rejects this call on the main thread, because the delete, checkpoint and VACUUM all
        // block on disk I/O.
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            // Only the rows are removed; the table and its primary key stay in place.
            db.execSQL("DELETE FROM `card_service_display`")
            super.setTransactionSuccessful()
        } finally {
            // This runs even when the delete throws, so the transaction is always closed. If
            // setTransactionSuccessful was not reached, the delete is rolled back.
            super.endTransaction()
            // Checkpoints the WAL; VACUUM only runs outside a transaction
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        // Both maps are empty because the schema has no FTS shadow tables or views, so the tracker
        // watches only card_service_display.
        return InvalidationTracker(this, shadowTablesMap, viewTables, "card_service_display")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) fixes the schema version at 1. The first string passed after the delegate is
        // the same identity hash that createAllTables writes, and RoomOpenHelper compares the two
        // on open.
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(database: SupportSQLiteDatabase) {
                // Because of the composite key, a second row with the same type, business_id and
                // host_id conflicts; source is not part of the key.
                database.execSQL("CREATE TABLE IF NOT EXISTS `card_service_display` (`type` TEXT NOT NULL, `business_id` TEXT NOT NULL, `host_id` TEXT NOT NULL, `source` INTEGER NOT NULL, PRIMARY KEY(`type`, `business_id`, `host_id`))")
                database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 stores the identity hash, so a later open can detect a schema that
                // changed without a version bump.
                database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc5a998e429081c33f55853f76e6a137')")
            }

            override fun dropAllTables(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `card_service_display`")
            }

            // Passes the first-creation event to each callback added on the builder. mCallbacks is
            // null when none were added, hence the check.
            override fun onCreate(database: SupportSQLiteDatabase) {
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onCreate(database)
                    }
                }
            }

            override fun onOpen(database: SupportSQLiteDatabase) {
                // The opened database is stored before tracking starts, so DAO observers are told
                // about writes to card_service_display.
                mDatabase = database
                internalInitInvalidationTracker(database)
            }

            override fun onPostMigrate(database: SupportSQLiteDatabase) {
            }

            override fun onPreMigrate(database: SupportSQLiteDatabase) {
                // Removes leftover FTS sync triggers before any migration runs; this schema
                // defines no FTS tables.
                dropFtsSyncTriggers(database)
            }

            override fun onValidateSchema(database: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val columns = HashMap<String, TableInfo.Column>(4)
                // The fourth argument is the column's position in the primary key, from 1 to 3.
                // source gets 0 because it is outside the key, and all four columns are NOT NULL
                // with no default.
                columns["type"] = TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                columns["business_id"] = TableInfo.Column("business_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY)
                columns["host_id"] = TableInfo.Column("host_id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY)
                columns["source"] = TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // No foreign keys or indices are expected, so an extra index on disk also fails
                // the comparison.
                val info = TableInfo("card_service_display", columns, HashSet(0), HashSet(0))
                val existing = TableInfo.read(database, "card_service_display")
                // Any difference in columns, types, nullability or key order returns an invalid
                // result carrying both the expected and found dumps. Room reports this as an error
                // when the database opens.
                if (info != existing) {
                    return RoomOpenHelper.ValidationResult(
                        false,
                        "card_service_display(com.oplus.garsatia.ums.cardservice.repository.request.data.CardServiceDisplayEntity).\n Expected:\n" +
                            info + "\n Found:\n" + existing
                    )
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "dc5a998e429081c33f55853f76e6a137", "b6f69d1121141f89daee53878dc7a50f")
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openCallback)
            .build()
        // The helper comes from the factory in config, so the SQLite implementation chosen on the
        // builder is what opens the file.
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // There are no automatic migrations, since the only schema is version 1.
        return ArrayList()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val typeConverters = HashMap<Class<*>, List<Class<*>>>()
        // CardRequestDao is listed with an empty list, as it needs no type converters.
        typeConverters[CardRequestDao::class.java] = Collections.emptyList()
        return typeConverters
    }
}
