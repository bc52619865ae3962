/*
 * Holds the Room migrations for the card UI cache table. Upgrading from 1 to 2 adds a hostId
 * column and rebuilds the table under a three-column primary key. Moving from 2 to 3, or from 3
 * back to 2, simply empties the table. Each migration takes effect only once it is registered with
 * the database builder.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog

object CacheDataMigrations {
    val MIGRATION_1_2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            DebugLog.i(TAG) { "MIGRATION_1_2 start" }
            // Existing rows get hostId 0, which matches the entity default, so every copied row
            // has a value for the NOT NULL column in the new table.
            database.execSQL("ALTER TABLE CacheDataEntity ADD COLUMN hostId INTEGER NOT NULL DEFAULT 0")
            DebugLog.i(TAG) { "MIGRATION_1_2 end" }
            // SQLite cannot change a primary key in place, so the table is recreated with the
            // composite key, filled from the old table, and swapped in by a drop and a rename.
            database.execSQL("CREATE TABLE `NewCacheDataTemp` (`cardIndex` INTEGER NOT NULL, `cardType` INTEGER NOT NULL, `hostId` INTEGER NOT NULL, `uiData` BLOB NOT NULL,PRIMARY KEY(`cardIndex`, `cardType`, `hostId`))")
            database.execSQL("INSERT INTO NewCacheDataTemp (cardIndex, cardType, hostId, uiData) select cardIndex, cardType, hostId, uiData from CacheDataEntity")
            database.execSQL("DROP TABLE CacheDataEntity")
            database.execSQL("ALTER TABLE NewCacheDataTemp RENAME TO CacheDataEntity")
        }
    }

    val MIGRATION_2_3 = object : Migration(2, 3) {
        override fun migrate(database: SupportSQLiteDatabase) {
            DebugLog.i(TAG) { "MIGRATION_2_3 start" }
            // Cached bytes are discarded rather than converted, so readers see an empty cache
            // after this step.
            database.execSQL("DELETE FROM CacheDataEntity")
        }
    }

    val MIGRATION_3_2 = object : Migration(3, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            DebugLog.i(TAG) { "MIGRATION_3_2 start" }
            database.execSQL("DELETE FROM CacheDataEntity")
        }
    }

    private const val TAG = "CacheDataDatabase"
}
