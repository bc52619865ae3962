/*
 * Declares the Room database behind two DAOs and hands out a shared instance, built lazily on the
 * first getInstance call. The application context is used so the database does not hold on to
 * whatever activity or service was passed in. The build registers CreateCallback, which logs when
 * Room first creates the database file.
 */
package com.garsatia.teltavel.datamanager.database

import android.util.Log
import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import dao.GroupDao
import dao.ServiceEnhancedDao
import app.log.AppLogger

abstract class TeltaVelDatabase : RoomDatabase() {
    abstract fun getServiceEnhancedDao(): ServiceEnhancedDao
    abstract fun getGroupDao(): GroupDao

    companion object {
        @Volatile
        @JvmField
        var instance: TeltaVelDatabase? = null

        fun getInstance(context: Context): TeltaVelDatabase {
            // The unlocked check skips the monitor once the instance exists. The second check
            // inside synchronized stops two threads that both saw null from building two
            // databases, and @Volatile makes the published reference visible to both.
            if (instance == null) {
                synchronized(this) {
                    // 判断是不是传入的是 ApplicationContext，如果不是则进行转换
                    val applicationContext =
                        if (context is Application) context else context.applicationContext
                    if (instance == null) {
                        val builder = Room.databaseBuilder(
                            applicationContext,
                            TeltaVelDatabase::class.java, "teltavel_database2.db"
                        ).addCallback(CreateCallback())
                        instance = builder.build()
                    }
                }
            }
            return instance!!
        }

        class CreateCallback : RoomDatabase.Callback() {
            /**
             * Room calls this only when the file is first created, not on every open.
             */
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                if (AppLogger.printPolicy.shouldPrint(Log.INFO, "TeltaVelDatabase", "")) {
                    AppLogger.d("TeltaVelDatabase", "onCreate ", false, "", false, 1, false, null)
                }
            }
        }
    }
}
