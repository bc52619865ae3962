/*
 * Provides one shared Room database object per process for preview debug results, stored in a
 * single table. getInstance builds it lazily from the application context held by
 * AppContextHolder. The builder gets MIGRATION_1_2 and a ten-second auto-close timeout and is
 * opened through DbChecker.openDbWithRecovery. The opened database is cached in INSTANCE, so later
 * calls return the same object.
 */
package com.garsatia.server.repository.db

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import context.AppContextHolder
import com.garsatia.server.common.utils.ApplicationUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.dao.PreviewResultDao
import com.garsatia.server.repository.util.DbChecker
import java.util.concurrent.TimeUnit
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 用于存放调试时的结果，一张表即可
 */
abstract class PreviewDebugDatabase : RoomDatabase() {
    abstract fun getPreviewResultDao(): PreviewResultDao

    companion object {
        private const val LOG_TAG = "PreviewDebugDatabase"

        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees an object that another
         * thread assigned inside the lock.
         */
        @Volatile
        private var INSTANCE: PreviewDebugDatabase? = null

        fun getInstance(): PreviewDebugDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    val context = AppContextHolder.instance.get()
                    // The builder is only configured here; the open goes through
                    // DbChecker.openDbWithRecovery below.
                    val builder = Room.databaseBuilder(
                        context, PreviewDebugDatabase::class.java, "preview_debug.db"
                    ).addMigrations(MIGRATION_1_2).apply {
                        // Room closes the underlying connection after ten seconds without use and
                        // reopens it on the next access.
                        setAutoCloseTimeout(10, TimeUnit.SECONDS)
                        if (ApplicationUtil.isReleaseBuild(context)) {
                            allowMainThreadQueries()
                        }
                    }
                    DbChecker.openDbWithRecovery(context, "preview_debug.db") { builder.build() }
                        .also { INSTANCE = it }
                }
            }

        /**
         * Adds the nullable card_configs column to preview_debug_result. A version 1 file then has
         * the same column list that PreviewDebugDatabase_Impl creates for a new file and checks in
         * onValidateSchema.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 1 to version 2.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE preview_debug_result" + " ADD COLUMN card_configs TEXT default null"
                    )
                    LogUtils2.info(LOG_TAG, "migrate from version 1 to version 2 Successful")
                    // The ALTER counts only once this line is reached. If execSQL throws,
                    // endTransaction in finally ends the transaction without success and the
                    // exception still leaves migrate.
                    database.setTransactionSuccessful()
                }
                finally {
                    LogUtils2.info(LOG_TAG, "migrate from version 1 to version 2 endTransaction")
                    database.endTransaction()
                }
            }
        }
    }
}
