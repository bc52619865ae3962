/*
 * Defines the Room database that keeps installed card packages in the single UpkEntity table and
 * gives out one shared instance per process. getInstance builds the database lazily through
 * createDatabase. createDatabase registers three hand-written migrations, which raise an older
 * file one version at a time up to 4. The first two migrations add columns and then fill them row
 * by row from files under each row's files_directory_path: parseCardConfig supplies the host
 * package and component names, and parseUseTemplate supplies use_template. Each migration logs and
 * swallows its own errors rather than passing them to Room.
 */
package com.garsatia.server.content.upkmanage.database

import android.content.Context
import androidx.annotation.Keep
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.garsatia.server.content.upkmanage.entity.UpkConfig
import fileutils.FileReadUtils as FileUtils
import com.oplus.shortcuts.common.utils.GsonTool as GsonUtil
import app.card.Logger2
import org.json.JSONObject
import upk.dao.UpkDao
import java.io.File

/**
 * 卡片数据库类
 */
@Keep
abstract class SeedlingDatabase : RoomDatabase() {
    /**
     * SeedlingDatabase_Impl implements this by returning a lazily created UpkDaoImpl that is then
     * cached for that database object.
     */
    abstract fun upkDao(): UpkDao

    companion object {
        private const val DB_NAME = "seedling-upk-manager.db"
        private const val TAG = "SeedlingDatabase"

        @Volatile
        private var instance: SeedlingDatabase? = null

        /**
         * Used only to label the migration steps; the open helper in SeedlingDatabase_Impl
         * declares 4 as the current schema version.
         */
        private const val VERSION_1 = 1
        private const val VERSION_2 = 2
        private const val VERSION_3 = 3
        private const val VERSION_4 = 4

        /**
         * Adds the nullable host_package_name and host_component_name columns, then fills them per
         * row from that row's assets/card-config.json.
         */
        private val MIGRATION_1_to_2 = object : Migration(VERSION_1, VERSION_2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger2.info(TAG, "Database migrate from 1 to 2")
                try {
                    database.execSQL("ALTER TABLE `UpkEntity` ADD COLUMN `host_package_name` TEXT")
                    database.execSQL("ALTER TABLE `UpkEntity` ADD COLUMN `host_component_name` TEXT")

                    // use closes the cursor even if an UPDATE inside the loop throws; the updates
                    // run on the same database while the cursor is still open.
                    database.query("SELECT _id,service_id,files_directory_path FROM UpkEntity")
                        .use { cursor ->
                            val idColumnIndex = cursor.getColumnIndex("_id")
                            val pathColumnIndex = cursor.getColumnIndex("files_directory_path")

                            while (cursor.moveToNext()) {
                                val id = if (cursor.isNull(idColumnIndex)) null else cursor.getInt(
                                    idColumnIndex
                                )
                                val path = if (cursor.isNull(pathColumnIndex)) null else cursor.getString(
                                    pathColumnIndex
                                )

                                // A row without an id cannot be matched by the UPDATE below, so
                                // its new columns stay NULL.
                                if (id == null) {
                                    Logger2.warn(TAG, "id is null, abandon this record, continue")
                                    continue
                                }

                                val cardInfo = parseCardConfig(path)
                                // Bound in order to the three placeholders. If parsing failed,
                                // cardInfo is null and both columns become NULL. Example: host
                                // {packageName: pkg.test.app, componentName:
                                // pkg.test.app.service.TestAbility} read for row 7 writes those
                                // two strings to _id 7.
                                val values = arrayOf(cardInfo?.first, cardInfo?.second, id)
                                database.execSQL(
                                    "UPDATE `UpkEntity` SET `host_package_name` = ?, " +
                                        "`host_component_name` = ?  WHERE `_id` = ? ",
                                    values
                                )
                            }
                        }
                    Logger2.info(TAG, "Database migrate from 1 to 2 success")
                } catch (e: Throwable) {
                    Logger2.error(TAG, "Database migrate from 1 to 2 error info:" + e.message)
                }
            }
        }

        /**
         * The DEFAULT -1 lets existing rows satisfy NOT NULL at once; each row's value is then
         * overwritten with the value derived from its config.json.
         */
        private val MIGRATION_2_to_3 = object : Migration(VERSION_2, VERSION_3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger2.notice(TAG, "Database migrate from 2 to 3")
                try {
                    database.execSQL(
                        "ALTER TABLE `UpkEntity` ADD COLUMN `use_template` INTEGER NOT NULL DEFAULT -1"
                    )

                    database.query("SELECT _id,files_directory_path FROM UpkEntity")
                        .use { cursor ->
                            val idColumnIndex = cursor.getColumnIndex("_id")
                            val pathColumnIndex =
                                cursor.getColumnIndex("files_directory_path")

                            while (cursor.moveToNext()) {
                                val id = if (cursor.isNull(idColumnIndex)) null else cursor.getInt(
                                    idColumnIndex
                                )
                                val upkFilesPath =
                                    if (cursor.isNull(pathColumnIndex)) null else cursor.getString(
                                        pathColumnIndex
                                    )
                                Logger2.debug(TAG, "id:$id, upkFilesPath:$upkFilesPath")

                                if (id == null) {
                                    Logger2.warn(TAG, "id is null, abandon this record, continue")
                                    continue
                                }

                                // Reads config.json directly in the package directory, not under
                                // assets as the card config is.
                                val useTemplate = parseUseTemplate(upkFilesPath)
                                Logger2.debug(TAG, "useTemplate: $useTemplate")
                                val values = arrayOf(useTemplate, id)
                                database.execSQL(
                                    "UPDATE `UpkEntity` SET `use_template` = ?  WHERE `_id` = ? ", values
                                )
                            }
                        }
                    Logger2.info(TAG, "Database migrate from 2 to 3 success")
                } catch (e: Throwable) {
                    Logger2.error(TAG, "Database migrate from 2 to 3 error info :" + e.message)
                }
            }
        }

        /**
         * Only adds need_delete; every existing row takes the default -1 and no file is read.
         */
        private val MIGRATION_3_to_4 = object : Migration(VERSION_3, VERSION_4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                Logger2.debug(TAG, "Database migrate from 3 to 4")
                try {
                    database.execSQL(
                        "ALTER TABLE `UpkEntity` ADD COLUMN `need_delete` INTEGER NOT NULL DEFAULT -1"
                    )
                    Logger2.debug(TAG, "Database migrate from 3 to 4 success")
                } catch (e: Throwable) {
                    Logger2.error(TAG, "Database migrate from 3 to 4 error info:" + e.message)
                }
            }
        }

        /**
         * card-config.json 文件
         *
         * "host": {
         *     "packageName": "pkg.test.app",
         *     "componentName": "pkg.test.app.service.TestAbility"
         * }
         */
        fun parseCardConfig(path: String?): Pair<String?, String?>? {
            // A null path is only logged; the read still runs, and java.io.File with a null parent
            // resolves the child path on its own.
            if (path == null) {
                Logger2.warn(TAG, "path is null")
            }
            val cardConfigPath = "assets/card-config.json"
            val jsonString = FileUtils.readFile(File(path, cardConfigPath))
            var ret: Pair<String?, String?>? = null
            // Returns null when the file is empty or unreadable, or when JSON parsing throws. If
            // the JSON has no host object, the result is the pair (null, null), not null. If host
            // lacks a key, optString gives an empty string for it.
            if (jsonString.isNullOrEmpty()) {
                Logger2.warn(TAG, "jsonString is null or empty")
            } else {
                try {
                    val hostObj = JSONObject(jsonString).optJSONObject("host")
                    val packageName = hostObj?.optString("packageName")
                    val componentName = hostObj?.optString("componentName")
                    ret = Pair(packageName, componentName)
                    Logger2.info(TAG, "end parseCardConfig")
                } catch (e: Throwable) {
                    Logger2.errorWithThrowable(TAG, "parseCardConfig error", e)
                }
            }
            if (ret == null) {
                Logger2.warn(TAG, "error, parseCardConfig return null")
            }
            return ret
        }

        /**
         * 读取 config.json 并转换为 use_template 的取值
         */
        fun parseUseTemplate(path: String?): Int {
            // Parses config.json with GsonUtil into UpkConfig and returns what
            // UpkConfig.toUseTemplate makes of it. What happens for a missing file is decided by
            // those two calls.
            Logger2.info(TAG, "start parseCardConfig")
            if (path == null) {
                Logger2.warn(TAG, "path is null")
            }
            val upkConfigPath = "config.json"
            val upkConfig = GsonUtil.fromJson(
                FileUtils.readFile(File(path, upkConfigPath)), UpkConfig::class.java
            )
            return UpkConfig.toUseTemplate(upkConfig)
        }

        fun createDatabase(context: Context): SeedlingDatabase {
            val builderSeedlingDatabase =
                Room.databaseBuilder(context, SeedlingDatabase::class.java, DB_NAME)
            // Room chains these by their start and end versions, so a version 1 file runs 1 to 2,
            // then 2 to 3, then 3 to 4, before the schema is validated.
            builderSeedlingDatabase.addMigrations(MIGRATION_1_to_2, MIGRATION_2_to_3, MIGRATION_3_to_4)
            // For any version pair no migration covers, such as a downgrade, Room drops and
            // recreates the tables instead of failing, and all stored rows are lost.
            builderSeedlingDatabase.fallbackToDestructiveMigration()
            return builderSeedlingDatabase.build()
        }

        /**
         * 获取卡片数据库单例
         * @param context 上下文
         * @return 返回卡片数据库单例
         */
        fun getInstance(context: Context): SeedlingDatabase {
            // Double-checked locking: the fast path reads the field once without the lock. The
            // locked block reads it again so two threads that both pass the first check build only
            // one database. The context matters only on the call that creates the instance.
            val tempInstance = instance
            return if (tempInstance != null) {
                tempInstance
            } else {
                synchronized(this) {
                    val tempInstance2 = instance
                    if (tempInstance2 != null) {
                        tempInstance2
                    } else {
                        createDatabase(context).also { instance = it }
                    }
                }
            }
        }
    }
}
