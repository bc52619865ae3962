/*
 * Opens one shared Room database over ten entity tables at schema version 14 and exposes its DAOs.
 * getInstance builds it once under a lock. createDatabase gives the builder thirteen single-step
 * migrations, a ten-second auto-close timeout and, in release builds, main-thread queries, then
 * opens it through DbChecker.openDbWithRecovery. Each migration object raises the schema by
 * exactly one version inside its own transaction, so Room can chain them from any stored version
 * from 1 to 13 up to 14. Callers must get the instance from getInstance before asking it for a
 * DAO.
 */
package com.garsatia.server.repository.db

import android.annotation.SuppressLint
import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.garsatia.server.common.utils.ApplicationUtil
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.dao.OcsCacheDao
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryCursorDao
import com.garsatia.server.repository.util.DbChecker
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.db.local_respository_db.entity.OcsCacheData
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import app.service.entity.ApkServiceCacheEntity
import app.service.entity.ApkServiceEntity
import app.service.entity.CardInfo2
import app.service.entity.DownloadInfo
import app.service.entity.ServiceEntity
import java.util.concurrent.TimeUnit
import app.repository.dao.ApkInfoDao
import app.repository.dao.ApkServiceCacheDao
import app.repository.dao.ApkServiceDao
import app.repository.dao.CardDao
import app.repository.dao.DownloadDao
import app.repository.dao.RepoInfoDao
import app.repository.dao.ServiceDao
import app.repository.dao.ServiceInfoDao

/**
 * 统一的数据库入口
 */
@Database(
    entities =
        [
          CardInfo2::class,
          ServiceEntity::class,
          ServiceInfo::class,
          SeedlingInfo::class,
          DownloadInfo::class,
          ApkInfo::class,
          RepoInfo::class,
          ApkServiceEntity::class,
          ApkServiceCacheEntity::class,
          OcsCacheData::class
        ],
    version = 14,
    exportSchema = false,
)
/**
 * Room supplies the concrete subclass, and every class in entities is a table whose columns Room
 * compares with the entity after migrating, as PmsDatabase_Impl does in onValidateSchema. Changing
 * an entity's columns therefore needs a higher version plus a Migration for that step registered
 * in createDatabase. A nullable column added by ALTER needs a nullable entity field, and a NOT
 * NULL column a non-null field, or the comparison reports a mismatch.
 */
abstract class LocalRepositoryDatabase : RoomDatabase() {
  companion object {
    /**
     * The same name goes to both Room.databaseBuilder and DbChecker.openDbWithRecovery, so both
     * refer to the one file.
     */
    const val NAME = "ums_local_repository_14.db"

    @Volatile private var instance: LocalRepositoryDatabase? = null

    /**
     * Only called from getInstance inside the companion lock, so at most one build runs at a time.
     * If it throws, instance stays null and the next getInstance call tries again.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun createDatabase(appContext: Application): LocalRepositoryDatabase {
      val builder =
          Room.databaseBuilder(
              appContext,
              LocalRepositoryDatabase::class.java,
              NAME,
          )
      // Room picks the steps by their from and to versions. A file at version 11 runs 11 to 12, 12
      // to 13 and 13 to 14 in that order, and a file at version 1 runs all thirteen. No
      // destructive fallback is set, so a stored version with no chain to 14 makes Room fail the
      // open instead of discarding data.
      builder.addMigrations(
          MIGRATION_1_2,
          MIGRATION_2_3,
          MIGRATION_3_4,
          MIGRATION_4_5,
          MIGRATION_5_6,
          MIGRATION_6_7,
          MIGRATION_7_8,
          MIGRATION_8_9,
          MIGRATION_9_10,
          MIGRATION_10_11,
          MIGRATION_11_12,
          MIGRATION_12_13,
          MIGRATION_13_14)
      // Idle connections close after some seconds; only release builds allow main-thread queries.
      builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
      // isReleaseBuild is read from the Application of the building call, so this choice is fixed
      // for the lifetime of the singleton.
      if (ApplicationUtil.isReleaseBuild(appContext)) {
        builder.allowMainThreadQueries()
      }
      // build() runs inside the lambda handed to openDbWithRecovery along with NAME, and whatever
      // that call returns is what getInstance caches.
      return DbChecker.openDbWithRecovery(appContext, NAME) { builder.build() }
    }

    /**
     * Double-checked locking: once instance is set, calls return it without locking. The second
     * null check inside synchronized stops a thread that waited on the lock from building a second
     * database. Only the Application given to the call that builds is used, and later arguments
     * are ignored.
     */
    fun getInstance(context: Application): LocalRepositoryDatabase {
      return instance
          ?: synchronized(this) {
            instance ?: createDatabase(context).also { instance = it }
          }
    }

    /**
     * Adds five nullable TEXT columns to card_info, and existing rows read NULL in each. Every
     * migration below keeps the same shape: begin, run the statements, mark success, and end the
     * transaction in finally. If any execSQL throws, the success mark is skipped, endTransaction
     * rolls back the earlier statements of that step, and the exception leaves migrate, so the
     * open fails.
     */
    private val MIGRATION_1_2 =
        object : Migration(1, 2) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 1 to version 2.")
            database.beginTransaction()
            try {
              database.execSQL("ALTER TABLE card_info ADD COLUMN loadFailImage TEXT default null")
              database.execSQL("ALTER TABLE card_info ADD COLUMN loadFailDp TEXT default null")
              database.execSQL(
                  "ALTER TABLE card_info ADD COLUMN skeletonDarkImage TEXT default null")
              database.execSQL("ALTER TABLE card_info ADD COLUMN skeletonImage TEXT default null")
              database.execSQL("ALTER TABLE card_info ADD COLUMN settingUrl TEXT default null")
              // Reached only after all five ALTER statements succeed; without this call
              // endTransaction would undo them.
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 1 to version 2 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 1 to version 2 endTransaction",
              )
              // Runs whether or not the body threw, so this step never leaves its transaction
              // open.
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_2_3 =
        object : Migration(2, 3) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 2 to version 3.")
            database.beginTransaction()
            try {
              // Existing seedling_info rows are discarded, not copied. This DROP TABLE has no IF
              // EXISTS, so the step expects the table to be present at version 2.
              database.execSQL("DROP TABLE seedling_info")
              // The primary key of the new table is the pair serviceId and size, so one service
              // can have one row per size.
              database.execSQL(
                  "CREATE TABLE if not exists seedling_info (" +
                      "serviceId TEXT NOT NULL," +
                      "size INTEGER NOT NULL," +
                      "cardType INTEGER NOT NULL," +
                      "supportEntry INTEGER NOT NULL," +
                      "supportSize TEXT NOT NULL," +
                      "packageName TEXT," +
                      "type INTEGER NOT NULL," +
                      "PRIMARY KEY(serviceId,size))")
              // Only reached when both the drop and the create succeed, so a failure here keeps
              // the old seedling_info table and its rows.
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 2 to version 3 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 2 to version 3 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_3_4 =
        object : Migration(3, 4) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 3 to version 4.")
            database.beginTransaction()
            try {
              // full_card_info is added to the seedling_info table rebuilt in the 2 to 3 step, so
              // for a file older than version 3 that step must run first, as the chain of
              // migrations ensures.
              database.execSQL("ALTER TABLE service_entity ADD COLUMN card_configs TEXT default null")
              database.execSQL("ALTER TABLE seedling_info ADD COLUMN full_card_info TEXT default NULL")
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 3 to version 4 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 3 to version 4 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_4_5 =
        object : Migration(4, 5) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 4 to version 5.")
            database.beginTransaction()
            try {
              database.execSQL("ALTER TABLE card_info ADD COLUMN settingUrlFluid TEXT default NULL")
              // supportType is nullable, so service_info rows saved before version 5 read NULL
              // there.
              database.execSQL(
                  "ALTER TABLE service_info ADD COLUMN supportType INTEGER default NULL")
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 4 to version 5 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 4 to version 5 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_5_6 =
        object : Migration(5, 6) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 5 to version 6.")
            database.beginTransaction()
            try {
              // IF NOT EXISTS leaves an apk_service table that is already in the file untouched,
              // with whatever columns it has. key_name is the only primary key column, so each
              // key_name appears once.
              database.execSQL(
                  "CREATE TABLE if not exists apk_service " +
                      " (ServiceId TEXT NOT NULL, " +
                      "id TEXT NOT NULL, " +
                      "key_name TEXT NOT NULL, " +
                      "name TEXT NOT NULL, " +
                      "version TEXT NOT NULL, " +
                      "versionCode TEXT NOT NULL, " +
                      "tags TEXT NOT NULL, " +
                      "description TEXT NOT NULL, " +
                      "invoke TEXT NOT NULL, " +
                      "caller TEXT NOT NULL,PRIMARY KEY(key_name))")
              // apk_service_cache is likewise keyed by key_name alone.
              database.execSQL(
                  "CREATE TABLE if not exists apk_service_cache " +
                      " (time BIGINT NOT NULL, " +
                      "id TEXT NOT NULL, " +
                      "key_name TEXT NOT NULL, " +
                      "name TEXT NOT NULL, " +
                      "version TEXT NOT NULL, " +
                      "versionCode TEXT NOT NULL, " +
                      "tags TEXT NOT NULL, " +
                      "description TEXT NOT NULL, " +
                      "invoke TEXT NOT NULL, " +
                      "capabilityId TEXT NOT NULL, " +
                      "capabilityVersion INTEGER NOT NULL, " +
                      "capabilityKey TEXT NOT NULL,PRIMARY KEY(key_name))")
              // Marks success only once both tables exist, so a failure on the second create also
              // undoes the first.
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 5 to version 6 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 5 to version 6 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_6_7 =
        object : Migration(6, 7) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 6 to version 7.")
            database.beginTransaction()
            try {
              // Both new service_info columns are nullable TEXT, so old rows read NULL.
              database.execSQL("ALTER TABLE service_info ADD COLUMN subDomain TEXT default null")
              database.execSQL("ALTER TABLE service_info ADD COLUMN brandCode TEXT default null")
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 6 to version 7 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 6 to version 7 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_7_8 =
        object : Migration(7, 8) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 7 to version 8.")
            database.beginTransaction()
            try {
              // SQLite requires a non-null default when adding a NOT NULL column, so every
              // apk_service row that exists at version 7 receives -1 as its packageName.
              database.execSQL(
                  "ALTER TABLE apk_service ADD COLUMN packageName TEXT NOT NULL DEFAULT -1")
              database.setTransactionSuccessful()
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 7 to version 8 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 7 to version 8 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_8_9 =
        object : Migration(8, 9) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 8 to version 9.")
            database.beginTransaction()
            try {
              // ocs_cache_table is keyed by pkgName alone, so it holds at most one checkTime per
              // package name.
              database.execSQL(
                  "CREATE TABLE if not exists ocs_cache_table " + " (pkgName TEXT NOT NULL, " +
                      "checkTime INTEGER NOT NULL,PRIMARY KEY(pkgName))")
              database.setTransactionSuccessful()

              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 8 to version 9 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 8 to version 9 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_9_10 =
        object : Migration(9, 10) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 9 to version 10.")
            database.beginTransaction()
            try {
              // NOT NULL with default 0: a service_info row saved at version 9 reads unPlatform 0
              // after this step.
              database.execSQL(
                  "ALTER TABLE service_info ADD COLUMN unPlatform INTEGER NOT NULL default 0")
              database.setTransactionSuccessful()

              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 9 to version 10 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 9 to version 10 endTransaction",
              )
              database.endTransaction()
            }
          }
        }

    private val MIGRATION_10_11 =
        object : Migration(10, 11) {
          override fun migrate(database: SupportSQLiteDatabase) {
            LogUtils.i("LocalRepositoryDatabase", "migrate from version 10 to version 11")
            database.beginTransaction()
            try {
              // darkPreview is nullable, so card_info rows from before version 11 read NULL.
              database.execSQL("ALTER TABLE card_info ADD COLUMN darkPreview TEXT default NULL")
              database.setTransactionSuccessful()

              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 10 to version 11 Successful",
              )
            } finally {
              LogUtils.i(
                  "LocalRepositoryDatabase",
                  "migrate from version 10 to version 11 endTransaction",
              )
              database.endTransaction()
            }
          }
        }
    private val MIGRATION_11_12 =
      object : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
          LogUtils.i("LocalRepositoryDatabase", "migrate from version 11 to version 12")
          database.beginTransaction()
          try {
            // supportFeatureControl is nullable TEXT, so old service_info rows read NULL.
            database.execSQL("ALTER TABLE service_info ADD COLUMN supportFeatureControl TEXT default NULL")
            database.setTransactionSuccessful()

            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 11 to version 12 Successful",
            )
          } finally {
            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 11 to version 12 endTransaction",
            )
            database.endTransaction()
          }
        }
      }
    private val MIGRATION_12_13 =
      object : Migration(12, 13) {
        override fun migrate(database: SupportSQLiteDatabase) {
          LogUtils.i("LocalRepositoryDatabase", "migrate from version 12 to version 13")
          database.beginTransaction()
          try {
            // packageNameList is nullable TEXT, so old service_info rows read NULL.
            database.execSQL("ALTER TABLE service_info ADD COLUMN packageNameList TEXT default NULL")
            database.setTransactionSuccessful()

            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 12 to version 13 Successful",
            )
          } finally {
            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 12 to version 13 endTransaction",
            )
            database.endTransaction()
          }
        }
      }

    private val MIGRATION_13_14 =
      object : Migration(13, 14) {
        override fun migrate(database: SupportSQLiteDatabase) {
          LogUtils.i("LocalRepositoryDatabase", "migrate from version 13 to version 14")
          database.beginTransaction()
          try {
            // As in the 7 to 8 step, the NOT NULL column needs a default, so each apk_info row
            // that exists at version 13 gets -1 as its versionName.
            database.execSQL("ALTER TABLE apk_info ADD COLUMN versionName TEXT NOT NULL default -1")
            database.setTransactionSuccessful()

            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 13 to version 14 Successful",
            )
          } finally {
            LogUtils.i(
              "LocalRepositoryDatabase",
              "migrate from version 13 to version 14 endTransaction",
            )
            database.endTransaction()
          }
        }
      }
  }

  /**
   * Room implements these getters in the concrete subclass; call them on the object returned by
   * getInstance.
   */
  abstract fun apkInfoDao(): ApkInfoDao

  abstract fun apkServiceCacheDao(): ApkServiceCacheDao

  abstract fun apkServiceDao(): ApkServiceDao

  abstract fun cardDao(): CardDao

  abstract fun downloadDao(): DownloadDao

  abstract fun ocsCacheDao(): OcsCacheDao

  abstract fun repoInfoDao(): RepoInfoDao

  abstract fun rawQueryCursorDao(): RawQueryCursorDao

  abstract fun serviceDao(): ServiceDao

  abstract fun serviceInfoDao(): ServiceInfoDao
}
