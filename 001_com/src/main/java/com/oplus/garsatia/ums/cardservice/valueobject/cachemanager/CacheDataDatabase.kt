/*
 * Room database holding cached card UI data in one entity table at schema version 3.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [CacheDataEntity::class], version = 3, exportSchema = true)
abstract class CacheDataDatabase : RoomDatabase() {
    abstract fun getCacheDataDao(): CacheDataDao
}
