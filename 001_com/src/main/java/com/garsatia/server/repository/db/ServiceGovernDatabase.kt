/*
 * Holds one process-wide Room database and the schema steps that carry an older file up through
 * versions 1 to 30. getInstance builds the database lazily, once, under a lock. buildDatabase
 * registers every one-version migration step and sets the idle auto-close, then hands the final
 * build() to DbChecker.openDbWithRecovery. When an older file is opened, Room chains the
 * registered steps, and each step commits all of its statements or rolls them all back within its
 * own transaction. Callers then reach the data through the abstract DAO getters on that shared
 * instance.
 */
package com.garsatia.server.repository.db

import android.annotation.SuppressLint
import android.app.Application

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

import context.AppContextHolder

import com.garsatia.server.common.utils.ApplicationUtil
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.decision.result.DecisionDispatchFunction
import com.oplus.ums.card.configuration.repository.local.proxy.ErrorLogOrMigrationAction
import com.garsatia.server.repository.db.service_govern_db.dao.ActionMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.DiscoveryIntentDao
import com.garsatia.server.repository.db.service_govern_db.dao.NegativeFeedBackDao
import com.garsatia.server.repository.db.service_govern_db.dao.RawQueryDao
import com.garsatia.server.repository.db.service_govern_db.dao.CardIntentMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.DecisionResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceCacheDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.dao.SystemResultDao
import com.garsatia.server.repository.util.DbChecker

import dbmigration.SmoothTransitionProvider

import java.util.concurrent.TimeUnit
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Abstract Room database. The companion owns both the singleton and every upgrade step, and the
 * class body only declares the DAO getters, which a concrete subclass must supply because the
 * class is abstract.
 */
abstract class ServiceGovernDatabase : RoomDatabase() {

    /**
     * Named companion, so its members are reachable as ServiceGovernDatabase.DatabaseProvider as
     * well as through the class name. Its own monitor is the lock that getInstance synchronizes
     * on.
     */
    companion object DatabaseProvider {
        /**
         * Every log line written by the migration steps and by migrateWithLogging uses this tag,
         * so a single log filter shows a whole upgrade run from start to end.
         */
        private const val TAG = "ServiceGovernDatabase"
        /**
         * The same name goes to Room.databaseBuilder and to DbChecker.openDbWithRecovery. Changing
         * it moves both to a new file, and nothing here deletes a file stored under the old name.
         */
        private const val DB_NAME = "service_govern.db"

        @Volatile
        private var instance: ServiceGovernDatabase? = null

        /**
         * Creates shelf_decision_result keyed by serviceId alone, so it holds at most one row per
         * service. Most hand-written steps below follow the same shape: begin a transaction, run
         * the SQL, mark success, and end in finally. If any execSQL throws,
         * setTransactionSuccessful is skipped, endTransaction rolls back every statement of the
         * step, and the exception propagates out of migrate.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 1 to version 2.")
                database.beginTransaction()
                try {
                    // Apart from size and param, versionCode is the only column declared without
                    // NOT NULL, so these three are the only ones that may hold NULL. Every other
                    // column must be supplied on insert, because none of them has a default.
                    database.execSQL("CREATE TABLE shelf_decision_result (serviceId TEXT NOT NULL, score REAL NOT NULL, intentCategory INTEGER NOT NULL, installTime INTEGER NOT NULL, cardType INTEGER NOT NULL, size TEXT, support_entry INTEGER NOT NULL, param TEXT, timestamp INTEGER NOT NULL, versionCode INTEGER ,PRIMARY KEY(serviceId))")
                    // Must be the last call in the try block, so that a throw from any earlier
                    // execSQL leaves the transaction unmarked.
                    database.setTransactionSuccessful()
                } finally {
                    // Ends the transaction on both paths: it commits if the transaction was
                    // marked, otherwise it rolls back.
                    database.endTransaction()
                }
            }
        }
        /**
         * Adds sortable to both decision result tables with default 0. SQLite accepts ADD COLUMN
         * with NOT NULL only when a non-null default is given, and every existing row receives
         * that default. For example, a row stored at version 2 reads sortable = 0 after the step.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 2 to version 3.")
                database.beginTransaction()
                try {
                    // Both tables change in one transaction, so either both gain sortable or
                    // neither does.
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN sortable INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN sortable INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
        }
        /**
         * Adds the same four nullable columns to decision_result and to system_decision_result,
         * eight ALTERs in all. No NOT NULL is involved, so no default is needed, and old rows read
         * NULL in each new column.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 3 to version 4.")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN seedlingCardOptions TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN seedlingCardOptions TEXT default NULL")
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN businessData TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN businessData TEXT default NULL")
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN intent_params TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN intent_params TEXT default NULL")
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN instanceId INTEGER default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN instanceId INTEGER default NULL")
                    database.setTransactionSuccessful()
                    // Logged only after setTransactionSuccessful. If the endTransaction line
                    // appears in the log without this one, the step threw and was rolled back.
                    LogUtils2.info(TAG, "migrate from version 3 to version 4 Successful")
                } finally {
                    database.endTransaction()
                    // Placed in finally, so this line is written whether the step committed or
                    // threw.
                    LogUtils2.info(TAG, "migrate from version 3 to version 4 endTransaction")
                }
            }
        }

        /**
         * Rebuilds intent_cache and service_cache from scratch. Both are dropped and recreated, so
         * their rows are discarded, not copied.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 4 to version 5.")
                database.beginTransaction()
                try {
                    // A plain DROP TABLE without if exists: both tables must already exist at
                    // version 4. If either one is missing, execSQL throws and the whole step rolls
                    // back.
                    database.execSQL("DROP TABLE intent_cache")
                    database.execSQL("DROP TABLE service_cache")
                    // The parent table is created before service_cache, whose singleAction foreign
                    // key names intent_cache.query_action. Once foreign key enforcement is on for
                    // the connection, ON DELETE CASCADE means that deleting an intent_cache row
                    // also removes every service_cache row that points at it.
                    database.execSQL("CREATE TABLE if not exists intent_cache ('query_action' TEXT NOT NULL PRIMARY KEY," +
                            "'query_domain' TEXT," +
                            "'validTime' INTEGER NOT NULL," +
                            "'createTime' INTEGER NOT NULL," +
                            "'source' INTEGER NOT NULL," +
                            "'passinglyRequestCount' INTEGER NOT NULL)")
                    // id is AUTOINCREMENT, so an id is never reused after a delete. serviceId
                    // carries no unique constraint, so several rows may share one serviceId.
                    database.execSQL("CREATE TABLE if not exists service_cache ('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                            "'serviceId' TEXT NOT NULL," +
                            "'versionCode' INTEGER NOT NULL," +
                            "'url' TEXT," +
                            "'name' TEXT," +
                            "'domain' TEXT," +
                            "'action' TEXT," +
                            "'supportEntry' INTEGER NOT NULL," +
                            "'supportSize' TEXT NOT NULL," +
                            "'type' INTEGER NOT NULL," +
                            "'platformVersion' INTEGER NOT NULL," +
                            "'hostName' TEXT," +
                            "'hostComponentName' TEXT," +
                            "'minHostVersion' INTEGER NOT NULL," +
                            "'cardIds' INTEGER NOT NULL," +
                            "'singleAction' TEXT NOT NULL, " +
                            "'seedlingType' TEXT, " +
                            "'use_template' TEXT, " +
                            "FOREIGN KEY(singleAction) REFERENCES intent_cache(query_action) ON DELETE CASCADE" +
                            ")")
                    // Indexes the foreign key column, so cascade deletes and lookups by
                    // singleAction need not scan the whole table. The name follows Room's
                    // index_<table>_<column> pattern.
                    database.execSQL("CREATE INDEX index_service_cache_singleAction ON service_cache(singleAction)")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 4 to version 5 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 4 to version 5 endTransaction")
                }
            }
        }

        /**
         * Adds nullable action and extInfo to both decision result tables. Rows from version 5
         * read NULL in both columns.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 5 to version 6")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN action TEXT default NULL")
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN extInfo TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN action TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN extInfo TEXT default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 5 to version 6 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 5 to version 6 endTransaction")
                }
            }
        }

        /**
         * Creates service_cache_by_id keyed by serviceId alone, so unlike service_cache it holds
         * at most one row per service and has no foreign key to intent_cache. Columns declared NOT
         * NULL DEFAULT 0 get 0 when an insert omits them. serviceId, supportEntry, supportSize,
         * type, cardIds and singleAction have no default and must always be supplied.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 6 to version 7")
                database.beginTransaction()
                try {
                    database.execSQL("CREATE TABLE if not exists service_cache_by_id (" +
                            "serviceId TEXT NOT NULL, " +
                            "versionCode INTEGER NOT NULL DEFAULT 0, " +
                            "url TEXT, " +
                            "name TEXT, " +
                            "domain TEXT, " +
                            "action TEXT, " +
                            "supportEntry INTEGER NOT NULL, " +
                            "supportSize TEXT NOT NULL, " +
                            "type INTEGER NOT NULL, " +
                            "platformVersion INTEGER NOT NULL DEFAULT 0, " +
                            "hostName TEXT, " +
                            "hostComponentName TEXT, " +
                            "minHostVersion INTEGER NOT NULL DEFAULT 0, " +
                            "cardIds INTEGER NOT NULL, " +
                            "singleAction TEXT NOT NULL, " +
                            "seedlingType TEXT, " +
                            "use_template TEXT, " +
                            "validTime INTEGER NOT NULL DEFAULT 0," +
                            "PRIMARY KEY(serviceId)" +
                            ")")
                    // Reached only when the single CREATE succeeded. Because of if not exists,
                    // running the step against a file that already has this table does nothing and
                    // still commits.
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "MIGRATION_6_7 succeed")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "MIGRATION_6_7 finally")
                }
            }
        }

        /**
         * Adds brand_codes to subDomain_service_cache_table. The table must already exist at
         * version 7, or the ALTER throws and the step rolls back.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 7 to version 8.")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE subDomain_service_cache_table" +
                            " ADD COLUMN brand_codes TEXT")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 7 to version 8 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 7 to version 8 endTransaction")
                }
            }
        }

        /**
         * Adds nullable storeTime to both decision result tables. Every row stored before version
         * 9 reads NULL here, so readers must allow for a missing value.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 8 to version 9")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN storeTime INTEGER default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN storeTime INTEGER default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 8 to version 9 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 8 to version 9 endTransaction")
                }
            }
        }

        /**
         * Adds utrace_context to both decision result tables as nullable TEXT, with the same shape
         * and transaction handling as the 8 to 9 step.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 9 to version 10")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN utrace_context TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN utrace_context TEXT default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 9 to version 10 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 9 to version 10 endTransaction")
                }
            }
        }

        /**
         * card_configs follows the same pattern. With no NOT NULL, no default is needed, and
         * existing rows read NULL.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 10 to version 11")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN card_configs TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN card_configs TEXT default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 10 to version 11 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 10 to version 11 endTransaction")
                }
            }
        }

        /**
         * Rebuilds three tables and keeps none of their rows: subDomain_service_cache_table,
         * intent_cache and service_cache are each dropped and recreated.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 11 to version 12")
                database.beginTransaction()
                try {
                    // Only this DROP uses if exists. The two drops further down do not, so a
                    // version 11 file missing intent_cache or service_cache makes the step throw
                    // and roll back.
                    database.execSQL("DROP TABLE  if  exists subDomain_service_cache_table")
                    // The recreated subdomain table is keyed by an AUTOINCREMENT id, so several
                    // rows may share a subdomain. create_time and random_time fall back to 0 when
                    // an insert omits them.
                    database.execSQL("CREATE TABLE  if not exists subDomain_service_cache_table ('id' INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "'subdomain' TEXT NOT NULL," +
                            "'cloud_status' INTEGER NOT NULL," +
                            "'service_pkg_id' TEXT," +
                            "'service_pkg_version' INTEGER," +
                            "'type' TEXT," +
                            "'host_pkg_name' TEXT," +
                            "'host_comp_name' TEXT," +
                            "'min_host_version' INTEGER," +
                            "'min_platform_ersion' INTEGER," +
                            "'brand_codes' TEXT," +
                            "'create_time' INTEGER NOT NULL DEFAULT 0," +
                            "'random_time' INTEGER NOT NULL DEFAULT 0" +
                            ")")
                    // The two drops run before either table is recreated, so the CREATE statements
                    // below start from empty names.
                    database.execSQL("DROP TABLE intent_cache")
                    database.execSQL("DROP TABLE service_cache")
                    // intent_cache now has randomTime and updateTime where the 4 to 5 shape had
                    // validTime. Both are NOT NULL without defaults, so every insert must supply
                    // them.
                    database.execSQL("CREATE TABLE if not exists intent_cache ('query_action' TEXT NOT NULL PRIMARY KEY," +
                            "'query_domain' TEXT," +
                            "'randomTime' INTEGER NOT NULL," +
                            "'updateTime' INTEGER NOT NULL," +
                            "'createTime' INTEGER NOT NULL," +
                            "'source' INTEGER NOT NULL," +
                            "'passinglyRequestCount' INTEGER NOT NULL)")
                    // Same columns and foreign key as in the 4 to 5 step. The table is again
                    // created after intent_cache, so the parent table of singleAction is already
                    // in place.
                    database.execSQL("CREATE TABLE if not exists service_cache ('id' INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                            "'serviceId' TEXT NOT NULL," +
                            "'versionCode' INTEGER NOT NULL," +
                            "'url' TEXT," +
                            "'name' TEXT," +
                            "'domain' TEXT," +
                            "'action' TEXT," +
                            "'supportEntry' INTEGER NOT NULL," +
                            "'supportSize' TEXT NOT NULL," +
                            "'type' INTEGER NOT NULL," +
                            "'platformVersion' INTEGER NOT NULL," +
                            "'hostName' TEXT," +
                            "'hostComponentName' TEXT," +
                            "'minHostVersion' INTEGER NOT NULL," +
                            "'cardIds' INTEGER NOT NULL," +
                            "'singleAction' TEXT NOT NULL, " +
                            "'seedlingType' TEXT, " +
                            "'use_template' TEXT, " +
                            "FOREIGN KEY(singleAction) REFERENCES intent_cache(query_action) ON DELETE CASCADE" +
                            ")")
                    // Needed again because DROP TABLE removed the old index together with its
                    // table.
                    database.execSQL("CREATE INDEX index_service_cache_singleAction ON service_cache(singleAction)")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 11 to version 12 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 11 to version 12 endTransaction")
                }
            }
        }

        /**
         * Adds nullable sgExtraInfo to both decision result tables, and remindControl to
         * service_cache. remindControl is NOT NULL with default 1, so every service_cache row
         * present at version 12 reads 1 afterwards.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 12 to version 13")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN sgExtraInfo TEXT default NULL")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN sgExtraInfo TEXT default NULL")
                    database.execSQL("ALTER TABLE service_cache ADD COLUMN remindControl INTEGER NOT NULL default 1")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 12 to version 13 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 12 to version 13 endTransaction")
                }
            }
        }

        /**
         * Adds encrypt_mark NOT NULL default 0 to both decision result tables, so every row
         * written before version 14 reads encrypt_mark = 0.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 13 to version 14")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN encrypt_mark INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN encrypt_mark INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 13 to version 14 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 13 to version 14 endTransaction")
                }
            }
        }

        /**
         * Adds platformVersion NOT NULL with default -1 to both decision result tables, so every
         * row stored before version 15 reads -1.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 14 to version 15")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE decision_result ADD COLUMN platformVersion INTEGER  NOT NULL default -1")
                    database.execSQL("ALTER TABLE system_decision_result ADD COLUMN platformVersion INTEGER  NOT NULL default -1")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 14 to version 15 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 14 to version 15 endTransaction")
                }
            }
        }

        /**
         * Rebuilds system_decision_result, then decision_result, with create, copy, drop and
         * rename, because SQLite's ALTER TABLE cannot change a primary key. The new tables are
         * keyed by (serviceId, serviceInstanceId). Within each rebuild the copy must run before
         * the DROP or the rows are lost, and the rename must follow the DROP so that the target
         * name is free. Both rebuilds share one transaction, so a failure in the second also
         * undoes the first.
         */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 15 to version 16")
                // In both new tables serviceInstanceId is NOT NULL default ''. A copied row that
                // gets no value for that column takes the default, and rows unique by serviceId
                // stay unique under the pair key. For example, services A and B become (A, '') and
                // (B, '').
                database.beginTransaction()
                try {
                    // system_decision_result 表更名
                    // 创建 system_decision_result_new_15
                    database.execSQL("CREATE TABLE  if not exists system_decision_result_new_15 ('serviceId' TEXT NOT NULL," +
                            "'serviceInstanceId' TEXT NOT NULL default ''," +
                            "'cardType' INTEGER NOT NULL default -1," +
                            "'size' TEXT," +
                            "'score' REAL NOT NULL default 0," +
                            "'support_entry' INTEGER NOT NULL default -1," +
                            "'param' TEXT," +
                            "'timestamp' INTEGER NOT NULL default 0," +
                            "'intentSrc' TEXT," +
                            "'capabilityID' TEXT," +
                            "'hostPackage' TEXT," +
                            "'versionCode' INTEGER," +
                            "'name' TEXT," +
                            "'url' TEXT," +
                            "'subDomain' TEXT," +
                            "'domain' TEXT," +
                            "'available' INTEGER NOT NULL default 0," +
                            "'isParamsSendToSeedling' INTEGER NOT NULL default 0," +
                            "'policyName' TEXT," +
                            "'cannotFenroLia' INTEGER NOT NULL default 0," +
                            "'intentCategory' INTEGER NOT NULL default 0," +
                            "'expireTime' INTEGER NOT NULL default 0," +
                            "'createTime' INTEGER NOT NULL default 0," +
                            "'forceRebuildSeedling' INTEGER NOT NULL default 0," +
                            "'seedlingUiPolicy' INTEGER NOT NULL default 0," +
                            "'serviceCategory' INTEGER NOT NULL default 0," +
                            "'channelType' INTEGER NOT NULL default 0," +
                            "'rebootClean' INTEGER NOT NULL default 0," +
                            "'seedlingType' INTEGER NOT NULL default 0," +
                            "'useTemplate' INTEGER NOT NULL default 0," +
                            "'sortable' INTEGER NOT NULL default 0," +
                            "'seedlingCardOptions' TEXT," +
                            "'businessData' TEXT," +
                            "'intent_params' TEXT," +
                            "'instanceId' INTEGER," +
                            "'action' TEXT," +
                            "'extInfo' TEXT," +
                            "'storeTime' INTEGER," +
                            "'utrace_context' TEXT," +
                            "'card_configs' TEXT," +
                            "'sgExtraInfo' TEXT," +
                            "'encrypt_mark' INTEGER NOT NULL default 0," +
                            "'isSupportMultiInstance' INTEGER NOT NULL default 0," +
                            "'platformVersion' INTEGER NOT NULL default -1," +
                            "PRIMARY KEY('serviceId', 'serviceInstanceId')" +
                            ")")
                    // 并把数据拷贝进去
                    database.execSQL(SmoothTransitionProvider.getColumnStr("system_decision_result", "system_decision_result_new_15"))
                    // 然后，原表直接删除
                    database.execSQL("DROP TABLE system_decision_result")
                    // 最后新建的表重新命名
                    database.execSQL(SmoothTransitionProvider.renameTo("system_decision_result_new_15", "system_decision_result"))

                    // decision_result  表更名
                    database.execSQL("CREATE TABLE  if not exists decision_result_new_15 ('serviceId' TEXT NOT NULL," +
                            "'serviceInstanceId' TEXT NOT NULL default ''," +
                            "'cardType' INTEGER NOT NULL default -1," +
                            "'size' TEXT," +
                            "'score' REAL NOT NULL default 0," +
                            "'support_entry' INTEGER NOT NULL default -1," +
                            "'param' TEXT," +
                            "'timestamp' INTEGER NOT NULL default 0," +
                            "'intentSrc' TEXT," +
                            "'capabilityID' TEXT," +
                            "'hostPackage' TEXT," +
                            "'versionCode' INTEGER," +
                            "'name' TEXT," +
                            "'url' TEXT," +
                            "'subDomain' TEXT," +
                            "'domain' TEXT," +
                            "'available' INTEGER NOT NULL default 0," +
                            "'isParamsSendToSeedling' INTEGER NOT NULL default 0," +
                            "'policyName' TEXT," +
                            "'cannotFenroLia' INTEGER NOT NULL default 0," +
                            "'intentCategory' INTEGER NOT NULL default 0," +
                            "'expireTime' INTEGER NOT NULL default 0," +
                            "'createTime' INTEGER NOT NULL default 0," +
                            "'forceRebuildSeedling' INTEGER NOT NULL default 0," +
                            "'seedlingUiPolicy' INTEGER NOT NULL default 0," +
                            "'serviceCategory' INTEGER NOT NULL default 0," +
                            "'channelType' INTEGER NOT NULL default 0," +
                            "'rebootClean' INTEGER NOT NULL default 0," +
                            "'seedlingType' INTEGER NOT NULL default 0," +
                            "'useTemplate' INTEGER NOT NULL default 0," +
                            "'sortable' INTEGER NOT NULL default 0," +
                            "'seedlingCardOptions' TEXT," +
                            "'businessData' TEXT," +
                            "'intent_params' TEXT," +
                            "'instanceId' INTEGER," +
                            "'action' TEXT," +
                            "'extInfo' TEXT," +
                            "'storeTime' INTEGER," +
                            "'utrace_context' TEXT," +
                            "'card_configs' TEXT," +
                            "'sgExtraInfo' TEXT," +
                            "'encrypt_mark' INTEGER NOT NULL default 0," +
                            "'isSupportMultiInstance' INTEGER NOT NULL default 0," +
                            "'platformVersion' INTEGER NOT NULL default -1," +
                            "PRIMARY KEY('serviceId', 'serviceInstanceId')" +
                            ")")
                    // 并把数据拷贝进去
                    database.execSQL(SmoothTransitionProvider.getColumnStr("decision_result", "decision_result_new_15"))
                    // 然后，原表直接删除
                    database.execSQL("DROP TABLE decision_result")
                    // 最后新建的表重新命名
                    database.execSQL(SmoothTransitionProvider.renameTo("decision_result_new_15", "decision_result"))

                    // Reached only if all eight statements succeeded. These are the two creates,
                    // the two copies built by SmoothTransitionProvider.getColumnStr, the two
                    // drops, and the two renames built by SmoothTransitionProvider.renameTo.
                    database.setTransactionSuccessful()

                    LogUtils2.info(TAG, "migrate from version 15 to version 16 Successful")
                } finally {
                    // Rolls back both table rebuilds together if anything above threw before
                    // setTransactionSuccessful.
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 15 to version 16 endTransaction")
                }
            }
        }

        /**
         * Adds nullable brand_code and brand_name to service_cache. service_cache_by_id receives
         * the same pair in the 20 to 21 step.
         */
        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 16 to version 17")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE service_cache ADD COLUMN brand_code TEXT default NULL")
                    database.execSQL("ALTER TABLE service_cache ADD COLUMN brand_name TEXT default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 16 to version 17 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 16 to version 17 endTransaction")
                }
            }
        }

        /**
         * Creates scene_decision_result keyed by (sceneId, serviceId), so a service appears at
         * most once per scene. Its service columns repeat the decision result layout, but here
         * none has a default, so every column marked NOT NULL must be given on insert. The
         * scene-prefixed fields, serviceLevel and serviceStatus are the columns the decision
         * result tables do not have.
         */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 17 to version 18 --->")
                database.beginTransaction()
                try {
                    database.execSQL("CREATE TABLE if not exists scene_decision_result (" +
                            "sceneId INTEGER NOT NULL, " +
                            "sceneCardSleeveType INTEGER NOT NULL , " +
                            "sceneCreateTime INTEGER NOT NULL , " +
                            "sceneUpdateTime INTEGER NOT NULL , " +
                            "sceneWeight INTEGER NOT NULL , " +
                            "sceneStatus INTEGER NOT NULL , " +
                            "sceneScore REAL NOT NULL , " +
                            "sceneShouldFocus INTEGER NOT NULL , " +
                            "serviceId TEXT NOT NULL," +
                            "'serviceInstanceId' TEXT NOT NULL , " +
                            "cardType INTEGER  NOT NULL, " +
                            "size TEXT, " +
                            "score REAL NOT NULL, " +
                            "support_entry INTEGER NOT NULL , " +
                            "param TEXT, " +
                            "timestamp INTEGER NOT NULL, " +
                            "intentSrc TEXT , " +
                            "capabilityID TEXT , " +
                            "hostPackage TEXT , " +
                            "versionCode INTEGER , " +
                            "name TEXT , " +
                            "url TEXT, " +
                            "subDomain TEXT, " +
                            "domain TEXT, " +
                            "available INTEGER NOT NULL , " +
                            "isParamsSendToSeedling INTEGER NOT NULL, " +
                            "policyName TEXT, " +
                            "cannotFenroLia INTEGER NOT NULL, " +
                            "intentCategory INTEGER NOT NULL , " +
                            "expireTime INTEGER NOT NULL, " +
                            "createTime INTEGER NOT NULL , " +
                            "forceRebuildSeedling INTEGER  NOT NULL , " +
                            "seedlingUiPolicy INTEGER NOT NULL, " +
                            "serviceCategory INTEGER NOT NULL, " +
                            "channelType INTEGER NOT NULL, " +
                            "rebootClean INTEGER NOT NULL, " +
                            "seedlingType INTEGER NOT NULL , " +
                            "useTemplate INTEGER NOT NULL, " +
                            "sortable INTEGER  NOT NULL, " +
                            "seedlingCardOptions TEXT , " +
                            "businessData TEXT , " +
                            "intent_params TEXT , " +
                            "instanceId INTEGER , " +
                            "action TEXT , " +
                            "extInfo TEXT , " +
                            "storeTime INTEGER, " +
                            "utrace_context TEXT , " +
                            "card_configs TEXT , " +
                            "sgExtraInfo TEXT , " +
                            "encrypt_mark INTEGER " +
                            "NOT NULL ," +
                            "'isSupportMultiInstance' INTEGER NOT NULL," +
                            "'platformVersion' INTEGER NOT NULL , " +
                            "serviceLevel TEXT , " +
                            "serviceStatus INTEGER  NOT NULL ," +
                            "PRIMARY KEY(sceneId , serviceId)" +
                            ")")
                    // Reached only if the CREATE succeeded. With if not exists, an existing table
                    // of that name is left untouched and the step still commits.
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 17 to version 18 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 17 to version 18 endTransaction")
                }
            }
        }

        /**
         * Delegates to migrateWithLogging, which supplies the transaction and the log lines.
         * DecisionDispatchFunction(1) is the function run against the database inside that
         * transaction, so the SQL work of this step is whatever that function does.
         */
        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrateWithLogging(database, this, DecisionDispatchFunction(1))
            }
        }

        /**
         * Adds isSceneFocus NOT NULL default 0 to scene_decision_result, so scene rows stored at
         * version 19 read 0.
         */
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 19 to version 20 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN isSceneFocus INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 19 to version 20 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 19 to version 20 endTransaction")
                }
            }
        }

        /**
         * Adds brand_name and brand_code to service_cache_by_id, the same pair that service_cache
         * gained in the 16 to 17 step. The 28 to 29 rebuild names both columns in its copy, so
         * they must exist by then.
         */
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 20 to version 21 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE service_cache_by_id" +
                            " ADD COLUMN brand_name TEXT default NULL")
                    database.execSQL("ALTER TABLE service_cache_by_id" +
                            " ADD COLUMN brand_code TEXT default NULL")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 20 to version 21 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 20 to version 21 endTransaction")
                }
            }
        }

        /**
         * Adds six NOT NULL scene columns. Each one has a default so the ALTER is legal, and
         * existing scene rows receive it: focusTime becomes 300000 and the other five become 0.
         */
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 21 to version 22 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN intentPosition INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN focusTime INTEGER NOT NULL default 300000")
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN expectSceneCnt INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN combinationStrategy INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN homeFlag INTEGER NOT NULL default 0")
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN sceneLevel INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 21 to version 22 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 21 to version 22 endTransaction")
                }
            }
        }

        /**
         * Adds forceGuaranteed NOT NULL default 0. The 26 to 27 copy names this column and the
         * ones added in the 19 to 20 and 21 to 22 steps, so all of them must exist before that
         * copy runs.
         */
        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 22 to version 23 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE scene_decision_result" +
                            " ADD COLUMN forceGuaranteed INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 22 to version 23 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 22 to version 23 endTransaction")
                }
            }
        }

        /**
         * Creates card_service_intent_mapping keyed by id. domain, action and serviceId are all
         * nullable.
         */
        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 23 to version 24 --->")
                database.beginTransaction()
                try {
                    database.execSQL("CREATE TABLE if not exists card_service_intent_mapping (id " +
                            "INTEGER NOT NULL default 0 PRIMARY KEY," +
                            "domain TEXT," +
                            "action TEXT," +
                            "serviceId TEXT" +
                            ")")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 23 to version 24 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 23 to version 24 endTransaction")
                }
            }
        }

        /**
         * Same delegation as the 18 to 19 step. ErrorLogOrMigrationAction(1) is the function
         * migrateWithLogging runs inside its transaction, with the versions taken from this
         * migration.
         */
        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(database: SupportSQLiteDatabase) {
                migrateWithLogging(database, this, ErrorLogOrMigrationAction(1))
            }
        }

        /**
         * Adds systemStartBootTime to system_decision_result only. decision_result gets no such
         * column in this step, so code that copies rows between the two tables must not assume it
         * is present in both.
         */
        private val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 25 to version 26 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE system_decision_result" +
                            " ADD COLUMN systemStartBootTime INTEGER NOT NULL default 0")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 25 to version 26 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 25 to version 26 endTransaction")
                }
            }
        }

        /**
         * Does two independent things in one transaction: it creates negative_feedback_table, then
         * rebuilds scene_decision_result with serviceInstanceId added to its key. If either part
         * throws, both roll back.
         */
        private val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 26 to version 27 --->")
                database.beginTransaction()
                try {
                    // Keyed by (service_id, service_instance_id, feedback_reason), so one service
                    // instance can hold one row per reason. For example, reasons 1 and 2 for the
                    // same instance are two rows, while a second row with reason 1 collides with
                    // the first on insert.
                    database.execSQL("CREATE TABLE if not exists negative_feedback_table " +
                            "(service_id TEXT NOT NULL default '',trace_id TEXT," +
                            "scene_id INTEGER NOT NULL default 0," +
                            "service_instance_id TEXT NOT NULL default ''," +
                            "feedback_reason INTEGER NOT NULL default -1," +
                            "timestamp INTEGER NOT NULL default 0," +
                            "expired_time INTEGER NOT NULL default 0," +
                            "feedback_entry INTEGER NOT NULL default -1," +
                            "disable_entry INTEGER NOT NULL default 0," +
                            "intent_create_time INTEGER NOT NULL default 0," +
                            "PRIMARY KEY(service_id , service_instance_id, feedback_reason)" +
                            ")")

                    // The temp table repeats every column of the current scene table but is keyed
                    // by (sceneId, serviceId, serviceInstanceId). Since SQLite cannot alter a
                    // primary key in place, the table is built, filled, and swapped in.
                    database.execSQL("CREATE TABLE if not exists scene_decision_result_temp (" +
                            "sceneId INTEGER NOT NULL," +
                            "sceneCardSleeveType INTEGER NOT NULL ," +
                            "sceneCreateTime INTEGER NOT NULL ," +
                            "sceneUpdateTime INTEGER NOT NULL ," +
                            "sceneWeight INTEGER NOT NULL ," +
                            "sceneStatus INTEGER NOT NULL ," +
                            "sceneScore REAL NOT NULL ," +
                            "sceneShouldFocus INTEGER NOT NULL ," +
                            "serviceId TEXT NOT NULL," +
                            "serviceInstanceId TEXT NOT NULL ," +
                            "cardType INTEGER  NOT NULL," +
                            "size TEXT," +
                            "score REAL NOT NULL," +
                            "support_entry INTEGER NOT NULL ," +
                            "param TEXT," +
                            "timestamp INTEGER NOT NULL," +
                            "intentSrc TEXT ," +
                            "capabilityID TEXT ," +
                            "hostPackage TEXT ," +
                            "versionCode INTEGER ," +
                            "name TEXT ," +
                            "url TEXT," +
                            "subDomain TEXT," +
                            "domain TEXT," +
                            "available INTEGER NOT NULL ," +
                            "isParamsSendToSeedling INTEGER NOT NULL," +
                            "policyName TEXT," +
                            "cannotFenroLia INTEGER NOT NULL," +
                            "intentCategory INTEGER NOT NULL ," +
                            "expireTime INTEGER NOT NULL," +
                            "createTime INTEGER NOT NULL ," +
                            "forceRebuildSeedling INTEGER  NOT NULL ," +
                            "seedlingUiPolicy INTEGER NOT NULL," +
                            "serviceCategory INTEGER NOT NULL," +
                            "channelType INTEGER NOT NULL," +
                            "rebootClean INTEGER NOT NULL," +
                            "seedlingType INTEGER NOT NULL ," +
                            "useTemplate INTEGER NOT NULL," +
                            "sortable INTEGER  NOT NULL," +
                            "seedlingCardOptions TEXT ," +
                            "businessData TEXT ," +
                            "intent_params TEXT ," +
                            "instanceId INTEGER ," +
                            "action TEXT ," +
                            "extInfo TEXT ," +
                            "storeTime INTEGER," +
                            "utrace_context TEXT ," +
                            "card_configs TEXT ," +
                            "sgExtraInfo TEXT ," +
                            "encrypt_mark INTEGER NOT NULL ," +
                            "isSupportMultiInstance INTEGER NOT NULL," +
                            "platformVersion INTEGER NOT NULL ," +
                            "serviceLevel TEXT ," +
                            "serviceStatus INTEGER  NOT NULL ," +
                            "isSceneFocus INTEGER  NOT NULL ," +
                            "focusTime INTEGER  NOT NULL ," +
                            "expectSceneCnt INTEGER  NOT NULL ," +
                            "combinationStrategy INTEGER  NOT NULL ," +
                            "homeFlag INTEGER  NOT NULL ," +
                            "sceneLevel INTEGER  NOT NULL ," +
                            "intentPosition INTEGER  NOT NULL ," +
                            "forceGuaranteed INTEGER  NOT NULL ," +
                            "PRIMARY KEY(sceneId ,serviceId ,serviceInstanceId)" +
                            ")")
                    // SQLite pairs the insert list and the select list by position, so the two
                    // lists must stay in the same order; here they are identical. Because the old
                    // key (sceneId, serviceId) was unique, every copied row is also unique under
                    // the wider key, and the INSERT cannot hit a key conflict. A NULL in any old
                    // NOT NULL column would make the insert throw and the whole step roll back.
                    database.execSQL("INSERT INTO scene_decision_result_temp (" +
                            "sceneId,sceneCardSleeveType,sceneCreateTime,sceneUpdateTime," +
                            "sceneWeight,sceneStatus,sceneScore,sceneShouldFocus," +
                            "serviceId,serviceInstanceId,cardType,size,score,support_entry,param,timestamp," +
                            "intentSrc,capabilityID,hostPackage,versionCode,name,url," +
                            "subDomain,domain,available,isParamsSendToSeedling,policyName,cannotFenroLia," +
                            "intentCategory,expireTime,createTime,forceRebuildSeedling,seedlingUiPolicy,serviceCategory," +
                            "channelType,rebootClean,seedlingType,useTemplate ,sortable,seedlingCardOptions," +
                            "businessData,intent_params,instanceId,action,extInfo,storeTime," +
                            "utrace_context,card_configs,sgExtraInfo,encrypt_mark," +
                            "isSupportMultiInstance,platformVersion,serviceLevel,serviceStatus," +
                            "isSceneFocus,focusTime,expectSceneCnt,combinationStrategy,homeFlag,sceneLevel,intentPosition,forceGuaranteed)" +
                            " SELECT sceneId,sceneCardSleeveType,sceneCreateTime,sceneUpdateTime," +
                            "sceneWeight,sceneStatus,sceneScore,sceneShouldFocus," +
                            "serviceId,serviceInstanceId,cardType,size,score,support_entry,param,timestamp," +
                            "intentSrc,capabilityID,hostPackage,versionCode,name,url," +
                            "subDomain,domain,available,isParamsSendToSeedling,policyName,cannotFenroLia," +
                            "intentCategory,expireTime,createTime,forceRebuildSeedling,seedlingUiPolicy,serviceCategory," +
                            "channelType,rebootClean,seedlingType,useTemplate ,sortable,seedlingCardOptions," +
                            "businessData,intent_params,instanceId,action,extInfo,storeTime," +
                            "utrace_context,card_configs,sgExtraInfo,encrypt_mark," +
                            "isSupportMultiInstance,platformVersion,serviceLevel,serviceStatus," +
                            "isSceneFocus,focusTime,expectSceneCnt,combinationStrategy,homeFlag,sceneLevel,intentPosition,forceGuaranteed" +
                            " FROM scene_decision_result")
                    // Runs only after the copy returned, so at this point every old row already
                    // sits in the temp table.
                    database.execSQL("DROP TABLE scene_decision_result")
                    // After the rename, later steps and queries find the rebuilt table under its
                    // old name.
                    database.execSQL("ALTER TABLE scene_decision_result_temp RENAME TO scene_decision_result")

                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 26 to version 27 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 26 to version 27 endTransaction")
                }
            }
        }

        /**
         * Adds extra as TEXT NOT NULL with a default to negative_feedback_table. Existing feedback
         * rows receive the default rather than NULL.
         */
        private val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 27 to version 28 --->")
                database.beginTransaction()
                try {
                    database.execSQL("ALTER TABLE negative_feedback_table" +
                            " ADD COLUMN extra TEXT NOT NULL default ''")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 27 to version 28 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 27 to version 28 endTransaction")
                }
            }
        }

        /**
         * Rebuilds service_cache_by_id so that an AUTOINCREMENT id becomes the primary key in
         * place of serviceId. serviceId stays NOT NULL but is no longer unique, so after this step
         * several rows may share it.
         */
        private val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 28 to version 29 --->")
                database.beginTransaction()
                try {
                    // The copy that follows omits id, so SQLite assigns fresh ids to the copied
                    // rows. For example, three old rows in the empty new table receive ids 1, 2
                    // and 3. brand_code and brand_name must already exist from the 20 to 21 step,
                    // because the copy names them.
                    database.execSQL("CREATE TABLE if not exists service_cache_by_id_temp(" +
                            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                            "serviceId TEXT NOT NULL, " +
                            "versionCode INTEGER NOT NULL DEFAULT 0, " +
                            "url TEXT, " +
                            "name TEXT, " +
                            "domain TEXT, " +
                            "action TEXT, " +
                            "supportEntry INTEGER NOT NULL, " +
                            "supportSize TEXT NOT NULL, " +
                            "type INTEGER NOT NULL, " +
                            "platformVersion INTEGER NOT NULL DEFAULT 0, " +
                            "hostName TEXT, " +
                            "hostComponentName TEXT, " +
                            "minHostVersion INTEGER NOT NULL DEFAULT 0, " +
                            "cardIds INTEGER NOT NULL, " +
                            "singleAction TEXT NOT NULL, " +
                            "seedlingType TEXT, " +
                            "use_template TEXT, " +
                            "validTime INTEGER NOT NULL DEFAULT 0, " +
                            "brand_code TEXT default NULL, " +
                            "brand_name TEXT default NULL" +
                            ")")
                    //  将service_cache_by_id 的数据迁移至该表
                    database.execSQL("INSERT INTO service_cache_by_id_temp ( " +
                            "serviceId , versionCode , url , name , domain , action , supportEntry , supportSize , type , platformVersion , hostName , hostComponentName ," +
                            " minHostVersion , cardIds , singleAction , seedlingType , use_template , validTime , brand_code , brand_name " +
                            ") SELECT  " +
                            "serviceId , versionCode , url , name , domain , action , supportEntry , supportSize , type , platformVersion , hostName , hostComponentName , " +
                            "minHostVersion , cardIds , singleAction  , seedlingType , use_template , validTime , brand_code , brand_name  FROM service_cache_by_id")

                    // 然后，把原表删除 并把新表改为原表名
                    database.execSQL("DROP TABLE service_cache_by_id")
                    // Runs only after the DROP has freed the name; otherwise the RENAME would fail
                    // because the target already exists.
                    database.execSQL("ALTER TABLE service_cache_by_id_temp RENAME TO service_cache_by_id")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 28 to version 29 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 28 to version 29 endTransaction")
                }
            }
        }

        /**
         * Creates service_lifecycle_table keyed by (service_id, service_instance_id, scene_id), so
         * each service instance has at most one row per scene. Every column is NOT NULL with a
         * default, so an insert may omit any of them, and counts and times then start at 0.
         */
        private val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils2.info(TAG, "migrate from version 29 to version 30 --->")
                database.beginTransaction()
                try {
                    database.execSQL("CREATE TABLE if not exists service_lifecycle_table " +
                            "(service_id TEXT NOT NULL default '',scene_id INTEGER NOT NULL default 0," +
                            "service_instance_id TEXT NOT NULL default '',update_time INTEGER NOT NULL default 0," +
                            "click_count INTEGER NOT NULL default 0,show_count INTEGER NOT NULL default 0," +
                            "action TEXT NOT NULL default '',policy_name TEXT NOT NULL default ''," +
                            "expire_time INTEGER NOT NULL default 0,PRIMARY KEY(service_id , service_instance_id, scene_id)" +
                            ")")
                    database.setTransactionSuccessful()
                    LogUtils2.info(TAG, "migrate from version 29 to version 30 Successful")
                } finally {
                    database.endTransaction()
                    LogUtils2.info(TAG, "migrate from version 29 to version 30 endTransaction")
                }
            }
        }

        /**
         * Double-checked locking: the first read skips the lock once the instance exists, and the
         * second read inside synchronized stops a thread that waited on the lock from building
         * again. For example, threads A and B both see null; A enters and builds, then B enters,
         * finds A's instance and returns it. If buildDatabase throws, instance stays null, and the
         * next call tries again.
         */
        fun getInstance(): ServiceGovernDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(AppContextHolder.instance.getApplication()).also { instance = it }
            }
        }

        /**
         * Runs [function] on [database] inside a transaction, logging the start, success and end
         * of the migration step.
         */
        fun migrateWithLogging(database: SupportSQLiteDatabase, migration: Migration, function: (SupportSQLiteDatabase) -> Any?) {
            // Versions come from the Migration passed in. Both callers here pass this, so the log
            // lines name the step that Room is actually running.
            val startVersion = migration.startVersion
            val endVersion = migration.endVersion
            LogUtils2.info(TAG, "migrate from version $startVersion to version $endVersion")
            database.beginTransaction()
            try {
                // The function's return value is ignored. If the function throws,
                // setTransactionSuccessful is skipped, endTransaction rolls back, and the
                // exception propagates after the endTransaction log line.
                function(database)
                database.setTransactionSuccessful()
                LogUtils2.info(TAG, "migrate from version $startVersion to version $endVersion Successful")
            } finally {
                database.endTransaction()
                LogUtils2.info(TAG, "migrate from version $startVersion to version $endVersion endTransaction")
            }
        }

        /**
         * Configures the builder but does not open the file itself; the build happens inside
         * DbChecker.openDbWithRecovery. The function is public, so a direct call creates a
         * database object separate from the singleton, whereas getInstance keeps a single one.
         */
        @SuppressLint("UnsafeOptInUsageError")
        fun buildDatabase(application: Application): ServiceGovernDatabase {
            val builder = Room.databaseBuilder(application, ServiceGovernDatabase::class.java, DB_NAME)
            // Room selects steps by their start and end versions and chains them, so the order of
            // this list only helps reading. Each version from 1 to 29 has exactly one outgoing
            // step, so a file at version 16, for example, runs the fourteen steps 16 to 17 through
            // 29 to 30. A new step must be declared as a val and also added here, or Room finds no
            // path from the previous version.
            builder.addMigrations(
                MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5,
                MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9,
                MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13,
                MIGRATION_13_14, MIGRATION_14_15, MIGRATION_15_16, MIGRATION_16_17,
                MIGRATION_17_18, MIGRATION_18_19, MIGRATION_19_20, MIGRATION_20_21,
                MIGRATION_21_22, MIGRATION_22_23, MIGRATION_23_24, MIGRATION_24_25,
                MIGRATION_25_26, MIGRATION_26_27, MIGRATION_27_28, MIGRATION_28_29,
                MIGRATION_29_30,
            )
            // The connection closes after some idle seconds; main-thread queries are allowed only
            // for release builds.
            builder.setAutoCloseTimeout(10, TimeUnit.SECONDS)
            // The check runs each time buildDatabase is called, so the choice is fixed per built
            // database object.
            if (ApplicationUtil.isReleaseBuild(application)) {
                builder.allowMainThreadQueries()
            }
            // Opening goes through DbChecker.openDbWithRecovery, which receives the builder as a
            // lambda so it can call build() itself.
            return DbChecker.openDbWithRecovery(application, DB_NAME) { builder.build() }
        }
    }

    /**
     * The DAO getters, each named for the DAO or the rows it returns.
     */
    abstract fun getActionMappingDao(): ActionMappingDao
    /**
     * Each getter is abstract, so the concrete class built by Room must provide it. A DAO obtained
     * from the singleton returned by getInstance uses that singleton's connection and its
     * auto-close timeout.
     */
    abstract fun getCardIntentMappingDao(): CardIntentMappingDao
    abstract fun getDiscoveryIntentDao(): DiscoveryIntentDao
    abstract fun getNegativeFeedbackDao(): NegativeFeedBackDao
    abstract fun getServiceIntentMappingDao(): ServiceIntentDao
    abstract fun getSeedlingCacheInfoDao(): SeedlingCacheInfoDao
    abstract fun getDecisionResultDao(): DecisionResultDao
    abstract fun getSceneDecisionResultDao(): SceneResultDao
    abstract fun getSubdomainServiceDao(): SubdomainServiceDao
    abstract fun getServiceCacheByIdDao(): ServiceCacheDao
    abstract fun getServiceLifecycleDao(): ServiceLifeCycleDao
    abstract fun getSystemDecisionResultDao(): SystemResultDao
    abstract fun getServiceMappingDao(): ServiceMappingDao
    abstract fun getRawQueryDao(): RawQueryDao
}
