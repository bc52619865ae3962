/*
 * Declares the Room database for special holiday entries and hands out one shared instance, built
 * on first request.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import android.app.Application
import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import calendar.holiday.SpecialHolidayDao

@Database(
    entities = [SpecialHolidayEntry::class],
    version = 1
)
abstract class HolidayDatabase : RoomDatabase() {
    abstract fun getSpecialHolidayDao(): SpecialHolidayDao

    companion object {
        @Volatile
        private var instance: HolidayDatabase? = null

        fun getInstance(context: Context): HolidayDatabase {
            // Building from the application context keeps the shared instance from holding an
            // activity or service alive.
            val storageContext = if (context is Application) {
                context
            } else {
                context.applicationContext
            }
            // Double-checked locking: the volatile read skips the lock once built, and the second
            // check inside it stops two threads each building a database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(storageContext, HolidayDatabase::class.java, "holiday.db")
                    .build().also {
                        instance = it
                    }
            }
        }
    }
}
