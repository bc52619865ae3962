/*
 * Declares the Room database, with its one card table at schema version 1, and hands out one
 * shared instance.
 */
package com.oplus.ums.dynamic.manager.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

@Database(
    entities = [
        UServiceCardEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class UServiceCardDatabase : RoomDatabase() {
    abstract fun uServiceCardDao(): UServiceCardDao

    companion object {
        @Volatile
        var instance: UServiceCardDatabase? = null

        private const val DATABASE_NAME = "u_service_card"

        /** The database of the dynamic cards' running services, opened on first use. */
        @JvmStatic
        fun getInstance(context: Context): UServiceCardDatabase =
            instance ?: synchronized(this) {
                // The second check inside synchronized stops two racing threads from each building
                // a database; using applicationContext keeps no Activity alive.
                instance ?: Room.databaseBuilder(
                    context.applicationContext, UServiceCardDatabase::class.java, DATABASE_NAME
                ).build().also { instance = it }
            }
    }
}
