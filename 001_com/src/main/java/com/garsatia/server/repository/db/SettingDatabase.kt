/*
 * Provides one shared Room database object per process for system setting data, exposed through
 * five DAOs. getInstance builds it once under a lock from the application context and caches it in
 * INSTANCE. buildDatabase gives the builder six manual migrations covering versions 1 through 7
 * and a ten-second auto-close timeout, then opens it through DbChecker.openDbWithRecovery. Each
 * migration adds one column to an existing table inside its own transaction. Room chains them to
 * bring an older file forward, for example 3 to 4, then 4 to 5, then 5 to 6.
 */
package com.garsatia.server.repository.db

import android.annotation.SuppressLint
import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import context.AppContextHolder
import com.oplus.ums.card.common.observer.InitSupplier
import com.garsatia.server.common.utils.ApplicationUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.dao.BrandIconDao
import com.garsatia.server.repository.db.service_govern_db.dao.DomainCloudDao
import com.garsatia.server.repository.db.service_govern_db.dao.NordeViaDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceSwitchDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubDomainDao
import com.garsatia.server.repository.util.DbChecker
import java.util.concurrent.TimeUnit
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 存放系统配置信息
 */
abstract class SettingDatabase : RoomDatabase() {
    abstract fun getServiceSwitchDao(): ServiceSwitchDao
    abstract fun getNordeViaDao(): NordeViaDao
    abstract fun getSubdomainDao(): SubDomainDao
    abstract fun getBrandIconDao(): BrandIconDao
    abstract fun getDomainCloudDao(): DomainCloudDao

    companion object {
        private const val LOG_TAG = "SettingDatabase"

        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees a database fully
         * assigned by another thread.
         */
        @Volatile
        private var INSTANCE: SettingDatabase? = null

        /**
         * The second null check, made under the lock, stops two threads that both saw null from
         * each building a database.
         */
        fun getInstance(): SettingDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: buildDatabase(AppContextHolder.instance.get()).also { INSTANCE = it }
        }

        @SuppressLint("UnsafeOptInUsageError")
        fun buildDatabase(context: Application): SettingDatabase {
            LogUtils2.register(LOG_TAG, InitSupplier(10))
            val builder = Room.databaseBuilder(
                context,
                SettingDatabase::class.java, "static_setting.db"
            ).addMigrations(
                    MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6,
                    MIGRATION_6_7
                ).apply {
                    setAutoCloseTimeout(10, TimeUnit.SECONDS)
                    if (ApplicationUtil.isReleaseBuild(context)) {
                        allowMainThreadQueries()
                    }
                }
            // builder.build is passed as a lambda rather than called here, so the actual open
            // happens inside openDbWithRecovery.
            return DbChecker.openDbWithRecovery(context, "static_setting.db") { builder.build() }
        }

        /**
         * Adds a nullable settingUrl column to fluid_cloud. Rows that existed before version 2
         * read NULL for it.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 1 to version 2.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE fluid_cloud ADD COLUMN settingUrl TEXT default NULL"
                    )
                    // Each migration commits its ALTER only when setTransactionSuccessful is
                    // reached. If execSQL throws, endTransaction in finally ends the transaction
                    // without success and the exception propagates.
                    database.setTransactionSuccessful()
                }
                finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * SQLite accepts ADD COLUMN with NOT NULL only when a non-null default is given. Every row
         * already in service_switch_entity therefore gets type_flag 1.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 2 to version 3.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE service_switch_entity "
                            + "ADD COLUMN type_flag INTEGER NOT NULL default 1"
                    )
                    database.setTransactionSuccessful()
                }
                finally {
                    database.endTransaction()
                }
            }
        }


        /**
         * Rows already in fluid_cloud receive isThirdType 0 through the NOT NULL default.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 3 to version 4.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE fluid_cloud "
                            + "ADD COLUMN isThirdType INTEGER  NOT NULL DEFAULT 0 "
                    )
                    database.setTransactionSuccessful()
                    LogUtils2.info(LOG_TAG, "migrate from version 3 to version 4. successful")
                }
                finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * versionCode is added as NOT NULL with default -1, so a fluid_cloud row written before
         * version 5 reads back -1 until it is rewritten.
         */
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 4 to version 5.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE fluid_cloud ADD COLUMN versionCode BIGINT NOT NULL default -1"
                    )
                    database.setTransactionSuccessful()
                    LogUtils2.info(LOG_TAG, "migrate from version 4 to version 5. successful")
                }
                finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Like type_flag, subdomain_enable needs its default: every row already in
         * service_switch_entity gets 1.
         */
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 5 to version 6.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE service_switch_entity ADD COLUMN subdomain_enable "
                            + "INTEGER NOT NULL default 1"
                    )
                    database.setTransactionSuccessful()
                    LogUtils2.info(LOG_TAG, "migrate from version 5 to version 6. successful")
                }
                finally {
                    database.endTransaction()
                }
            }
        }

        /**
         * Adds a nullable brandDesc column to subdomain_table. Rows that existed before version 7
         * read NULL for it.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(LOG_TAG, "migrate from version 6 to version 7.")
                database.beginTransaction()
                try {
                    database.execSQL(
                        "ALTER TABLE subdomain_table ADD COLUMN brandDesc TEXT default NULL"
                    )
                    database.setTransactionSuccessful()
                    LogUtils2.info(LOG_TAG, "migrate from version 6 to version 7. successful")
                }
                finally {
                    database.endTransaction()
                }
            }
        }
    }
}
