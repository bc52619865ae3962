/*
 * Concrete Room database for SeedlingDatabase: it creates, validates and clears the UpkEntity
 * table and builds the DAO. createOpenHelper wraps a RoomOpenHelper delegate declaring schema
 * version 4. The delegate creates the table on a new file, drops it on destructive migration, and
 * compares the live table with the expected column list. Lifecycle hooks forward to the callbacks
 * in mCallbacks. onOpen also records the connection and starts the invalidation tracker, so
 * observers of UpkEntity learn of writes.
 */
package com.garsatia.server.content.upkmanage.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import helper.TableInfoHelper
import helper.ValidationMessages
import upk.dao.UpkDao
import upk.dao.UpkDaoImpl

/**
 * 卡片数据库实现类
 */
class SeedlingDatabase_Impl : SeedlingDatabase() {
    @Volatile
    var upkDaoImplInstance: UpkDaoImpl? = null

    /**
     * Throws via assertNotMainThread if called on the main thread. Deletes every UpkEntity row in
     * one transaction while keeping the table itself.
     */
    override fun clearAllTables() {
        super@SeedlingDatabase_Impl.assertNotMainThread()
        val db = super@SeedlingDatabase_Impl.openHelper.writableDatabase
        try {
            // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the delete back; the finally block still runs the checkpoint.
            super@SeedlingDatabase_Impl.beginTransaction()
            db.execSQL("DELETE FROM `UpkEntity`")
            super@SeedlingDatabase_Impl.setTransactionSuccessful()
        } finally {
            super@SeedlingDatabase_Impl.endTransaction()
            // After the checkpoint a VACUUM runs unless a transaction is still open. VACUUM cannot
            // run inside a transaction, which is why it comes after endTransaction.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        // No shadow tables and no views are mapped; UpkEntity is the only observed table.
        return InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0), "UpkEntity")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // A stored version below 4 makes Room run the migrations registered in createDatabase,
        // then onPostMigrate and validation.
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(4) {
            override fun createAllTables(connection: SupportSQLiteDatabase) {
                // The host_package_name, host_component_name, use_template and need_delete columns
                // match what the three migrations add, with the same -1 defaults, so new and
                // migrated files pass the same schema check.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `UpkEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `service_id` TEXT, `hashed_service_id` TEXT, `package_name` TEXT, `label` TEXT, `icons` TEXT, `version_code` INTEGER NOT NULL, `version_name` TEXT, `files_directory_path` TEXT, `last_launch_time` INTEGER NOT NULL, `click_json_string` TEXT, `host_package_name` TEXT, `host_component_name` TEXT, `install_time` INTEGER NOT NULL, `use_template` INTEGER NOT NULL DEFAULT -1, `need_delete` INTEGER NOT NULL DEFAULT -1)")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Room reads this row at open and compares its hash with the identity hash passed
                // to RoomOpenHelper below.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '465943d8479475d90b62886a73327eef')")
            }

            override fun dropAllTables(connection: SupportSQLiteDatabase) {
                // Runs during destructive migration; callbacks are told only after the table is
                // gone.
                connection.execSQL("DROP TABLE IF EXISTS `UpkEntity`")
                if (mCallbacks != null) {
                    val size = mCallbacks!!.size
                    for (i in 0 until size) {
                        mCallbacks!![i].onDestructiveMigration(connection)
                    }
                }
            }

            override fun onCreate(connection: SupportSQLiteDatabase) {
                if (mCallbacks != null) {
                    val size = mCallbacks!!.size
                    for (i in 0 until size) {
                        mCallbacks!![i].onCreate(connection)
                    }
                }
            }

            override fun onOpen(connection: SupportSQLiteDatabase) {
                // Callbacks run last, after the connection is recorded and the invalidation
                // tracker is set up on it.
                mDatabase = connection
                super@SeedlingDatabase_Impl.internalInitInvalidationTracker(connection)
                if (mCallbacks != null) {
                    val size = mCallbacks!!.size
                    for (i in 0 until size) {
                        mCallbacks!![i].onOpen(connection)
                    }
                }
            }

            override fun onPreMigrate(connection: SupportSQLiteDatabase) {
            }

            override fun onPostMigrate(connection: SupportSQLiteDatabase) {
                // Removes any FTS sync triggers left after a migration; this schema defines no FTS
                // table.
                dropFtsSyncTriggers(connection)
            }

            override fun onValidateSchema(connection: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Sized for the 16 columns of UpkEntity: 15 are put here directly and need_delete
                // goes through TableInfoHelper below.
                val _columnsUpkEntity = HashMap<String, TableInfo.Column>(16)
                // Arguments are name, SQL type, NOT NULL flag, primary-key position (1 for _id, 0
                // for every other column), default value and creation source. Only use_template
                // and need_delete carry the default -1.
                _columnsUpkEntity["_id"] = TableInfo.Column("_id", "INTEGER", true, 1, null, 1)
                _columnsUpkEntity["service_id"] = TableInfo.Column("service_id", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["hashed_service_id"] = TableInfo.Column("hashed_service_id", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["package_name"] = TableInfo.Column("package_name", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["label"] = TableInfo.Column("label", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["icons"] = TableInfo.Column("icons", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["version_code"] = TableInfo.Column("version_code", "INTEGER", true, 0, null, 1)
                _columnsUpkEntity["version_name"] = TableInfo.Column("version_name", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["files_directory_path"] = TableInfo.Column("files_directory_path", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["last_launch_time"] = TableInfo.Column("last_launch_time", "INTEGER", true, 0, null, 1)
                _columnsUpkEntity["click_json_string"] = TableInfo.Column("click_json_string", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["host_package_name"] = TableInfo.Column("host_package_name", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["host_component_name"] = TableInfo.Column("host_component_name", "TEXT", false, 0, null, 1)
                _columnsUpkEntity["install_time"] = TableInfo.Column("install_time", "INTEGER", true, 0, null, 1)
                _columnsUpkEntity["use_template"] = TableInfo.Column("use_template", "INTEGER", true, 0, "-1", 1)
                // Passes the column map and the need_delete column to
                // TableInfoHelper.putAndGetKeys; its result is used as the foreign-key set of the
                // expected table.
                val _foreignKeysUpkEntity = TableInfoHelper.putAndGetKeys(_columnsUpkEntity, "need_delete", TableInfo.Column("need_delete", "INTEGER", true, 0, "-1", 1), 0)
                val _indicesUpkEntity = HashSet<TableInfo.Index>(0)
                val _infoUpkEntity = TableInfo("UpkEntity", _columnsUpkEntity, _foreignKeysUpkEntity, _indicesUpkEntity)
                val _existingUpkEntity = TableInfo.read(connection, "UpkEntity")
                // Any difference in columns, types, nullability, defaults, keys or indices fails
                // validation. The message shows the expected and found table, and Room refuses to
                // open the database.
                if (!_infoUpkEntity.equals(_existingUpkEntity)) {
                    return RoomOpenHelper.ValidationResult(false, ValidationMessages.build("UpkEntity(com.garsatia.server.content.upkmanage.entity.UpkEntity).\n Expected:\n", _infoUpkEntity, "\n Found:\n", _existingUpkEntity))
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "465943d8479475d90b62886a73327eef", "c3b48c64b8aa14362eba6921952d080d")
        // Opens the file named in config with the callback above, so version checks, creation and
        // migration all go through the delegate.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openCallback).build()
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    override fun getAutoMigrations(autoMigrationSpecsMap: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // No auto-migrations are defined; upgrades rely only on the migrations registered in
        // createDatabase.
        return emptyList()
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet<Class<out AutoMigrationSpec>>()
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val map = HashMap<Class<*>, List<Class<*>>>()
        // UpkDao is listed with an empty converter list, so Room requires no type converter for
        // it.
        map[UpkDao::class.java] = emptyList()
        return map
    }

    override fun upkDao(): UpkDao {
        // Double-checked lazy creation: each database object builds at most one UpkDaoImpl and
        // then returns that same one.
        return upkDaoImplInstance ?: synchronized(this) {
            upkDaoImplInstance ?: UpkDaoImpl(this).also { upkDaoImplInstance = it }
        }
    }
}
