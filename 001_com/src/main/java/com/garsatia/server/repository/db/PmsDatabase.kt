/*
 * Holds the Room database for install records, a single install_info table at version 1, behind a
 * lazily created process singleton. getInstance uses the same double-checked lock, auto-close
 * timeout and release-only main-thread setting as the repository database, and it opens through
 * DbChecker.openDbWithRecovery. No migrations are registered, so a stored version other than 1 has
 * no migration path.
 */
package com.garsatia.server.repository.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.garsatia.server.common.utils.ApplicationUtil
import app.install.InstallInfo
import com.garsatia.server.repository.util.DbChecker
import app.install.dao.InstallInfoDao
import java.util.concurrent.TimeUnit

/** 用来保存安装信息的Room的DB入口 */
@Database(entities = [InstallInfo::class], version = 1, exportSchema = false)
abstract class PmsDatabase : RoomDatabase() {
  abstract fun getInstallInfoDao(): InstallInfoDao

  companion object {
    const val NAME = "ums_pms_new.db"

    @Volatile private var instance: PmsDatabase? = null

    fun getInstance(context: Application): PmsDatabase {
      return instance
          ?: synchronized(this) {
            instance
                ?: run {
                  val builder =
                      Room.databaseBuilder(
                          context,
                          PmsDatabase::class.java,
                          NAME,
                      )
                  // Same builder setup as the other database: auto-close after idle seconds always,
                  // main-thread queries only in release builds.
                  builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
                  if (ApplicationUtil.isReleaseBuild(context)) {
                    builder.allowMainThreadQueries()
                  }
                  // The database is stored in instance only after openDbWithRecovery returns; if
                  // that call throws, instance stays null and the next call tries again.
                  DbChecker.openDbWithRecovery(context, NAME) { builder.build() }
                      .also { instance = it }
                }
          }
    }
  }
}
