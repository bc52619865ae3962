/*
 * Moves the card-config SQLite schema from older version numbers up to newer ones through Room
 * Migration objects. Each object declares a start and end version, and Room may chain them to
 * bridge from the installed version to the current one. Up to 19→20, each migration logs its range
 * and then runs ALTER TABLE, CREATE TABLE or DROP TABLE statements directly. The multi-version
 * jumps, such as 1→7, repeat every column addition since their start version so that one step
 * reaches the target. From 20→21 on, each migration passes the database and itself to runMigration
 * together with a function object, and runMigration runs that function inside one transaction.
 * Every migration that ends at 7 adds priority first and then calls
 * updateCloudConfigPrimaryKey6To7, which copies that column into a rebuilt CloudCardConfig table.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.garsatia.ums.cardservice.domain.card.CacheActionFunction
import com.oplus.garsatia.ums.cardservice.domain.card.CardActionHandler
import com.oplus.garsatia.ums.cardservice.domain.card.CardConfigHandler
import com.oplus.garsatia.ums.cardservice.domain.card.UpdateHandler
import com.oplus.ums.card.common.log.CardLogger

/** 数据库升级 */
object CardConfigMigrations {

    /** 在事务中执行迁移，并记录开始、成功和结束日志 */
    fun runMigration(
        database: SupportSQLiteDatabase,
        migration: Migration,
        function: (SupportSQLiteDatabase) -> Any?
    ) {
        // The start and end versions are used only in the three log lines, so the log messages
        // name the same range that Room matched this migration on.
        val startVersion = migration.startVersion
        val endVersion = migration.endVersion
        CardLogger.info(
            "CardConfigDatabase",
            "migrate: from $startVersion to $endVersion",
            false
        )
        // Every change that function makes happens between this call and endTransaction, so the
        // changes commit or roll back together.
        database.beginTransaction()
        try {
            // The return value is discarded, and only the function's side effects on the database
            // count. The Any? return type lets any function object that takes a
            // SupportSQLiteDatabase be passed here. If the function throws, the next two
            // statements are skipped and the exception leaves runMigration after the finally block
            // runs.
            function(database)
            // Marking the transaction successful only after function returns normally is what lets
            // endTransaction commit. If this line is skipped because of an exception,
            // endTransaction rolls back everything that function did.
            database.setTransactionSuccessful()
            // This message appears only on the success path. A log that shows the start and
            // endTransaction messages without this one therefore marks a migration whose changes
            // were rolled back.
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from $startVersion to $endVersion Successful",
                false
            )
        } finally {
            // The finally block ends the transaction on both paths, so no transaction is left open
            // on the database whether function succeeded or threw.
            database.endTransaction()
            // This is written after every attempt, successful or not, and closes the log trail for
            // this version range.
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from $startVersion to $endVersion endTransaction",
                false
            )
        }
    }

    /**
     * Brings a version-1 database straight to 4 by adding groupOrder to both config tables. Its
     * statements are the same as those of the 2→4 and 3→4 steps, so the code treats versions 1, 2
     * and 3 alike for these tables.
     */
    val MIGRATION_1_4 = object : Migration(1, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 1 to 4",
                false
            )
            // SQLite lets ALTER TABLE ADD COLUMN declare NOT NULL only when a non-null default is
            // given. Every row already in the table gets groupOrder = -1, and rows inserted later
            // without a value get -1 as well.
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            // CloudCardConfig receives the same column and default as CardConfig, so both tables
            // keep matching groupOrder columns.
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_4 apart from the log text, so a version-2 database ends
     * with the same groupOrder columns.
     */
    val MIGRATION_2_4 = object : Migration(2, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 2 to 4",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_4 apart from the log text. Each of the three is a separate
     * object because Room matches a migration by its exact start version.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 3 to 4",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Combines the groupOrder additions of the →4 steps with the four additions of MIGRATION_4_5.
     * A version-1 database therefore gains all six columns in one step, exactly as it would by
     * running 1→4 and then 4→5.
     */
    val MIGRATION_1_5 = object : Migration(1, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 1 to 5",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            // previewSw480 is a TEXT column and protocol an INTEGER column, so they need different
            // kinds of defaults. Existing rows take these defaults because NOT NULL requires one.
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_5 apart from the log text.
     */
    val MIGRATION_2_5 = object : Migration(2, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 2 to 5",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_5 apart from the log text.
     */
    val MIGRATION_3_5 = object : Migration(3, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 3 to 5",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * For a database already at 4, groupOrder exists, so only previewSw480 and protocol are added
     * to each table. Adding groupOrder again would fail with a duplicate-column error.
     */
    val MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 4 to 5",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
        }
    }

    /**
     * Runs every 1→5 statement and then adds childModel to both tables. The final columns are the
     * same as after running 1→5 and then 5→6 one after the other.
     */
    val MIGRATION_1_6 = object : Migration(1, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 1 to 6",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            // childModel defaults to 1, not -1 like groupOrder and protocol, so rows that exist
            // before the upgrade read childModel = 1. The CloudCardConfig statement runs before
            // the CardConfig one here, which has no effect because each ALTER touches only its own
            // table.
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_6 apart from the log text.
     */
    val MIGRATION_2_6 = object : Migration(2, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 2 to 6",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
        }
    }

    /**
     * Has the same body as MIGRATION_1_6 apart from the log text.
     */
    val MIGRATION_3_6 = object : Migration(3, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 3 to 6",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
        }
    }

    /**
     * At version 4 groupOrder already exists, so this runs the 4→5 additions followed by
     * childModel on both tables.
     */
    val MIGRATION_4_6 = object : Migration(4, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 4 to 6",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
        }
    }

    /**
     * Adds only childModel. It is the last of these additions that touches CardConfig and
     * CloudCardConfig equally.
     */
    val MIGRATION_5_6 = object : Migration(5, 6) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 5 to 6",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
        }
    }

    /**
     * Lists the same additions as the →6 steps, grouped by table instead of by version. It then
     * adds priority to CloudCardConfig only and rebuilds that table. CardConfig gets no priority
     * column on this path.
     */
    val MIGRATION_1_7 = object : Migration(1, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 1 to 7",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            // priority must exist before the rebuild because updateCloudConfigPrimaryKey6To7
            // selects it from CloudCardConfig. Every existing row gets priority 10, so for the
            // copy into the new (type, priority) key to succeed, each existing type value may
            // appear at most once. For example, rows with type 3 and type 5 become (3, 10) and (5,
            // 10), but two rows with type 3 would both become (3, 10).
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            // Called last, after every ALTER TABLE, so the SELECT inside the rebuild finds all the
            // columns it names.
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * Has the same body as MIGRATION_1_7 apart from the log text.
     */
    val MIGRATION_2_7 = object : Migration(2, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 2 to 7",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * Has the same body as MIGRATION_1_7 apart from the log text.
     */
    val MIGRATION_3_7 = object : Migration(3, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 3 to 7",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN groupOrder INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * Omits groupOrder because a version-4 database already has it. The remaining additions and
     * the rebuild match MIGRATION_1_7.
     */
    val MIGRATION_4_7 = object : Migration(4, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 4 to 7",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN previewSw480 TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN protocol INTEGER NOT NULL DEFAULT -1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * A version-5 database already has previewSw480 and protocol, so only childModel, priority and
     * the rebuild remain.
     */
    val MIGRATION_5_7 = object : Migration(5, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 5 to 7",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN childModel INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * The single-step path to 7 adds priority and rebuilds CloudCardConfig with its new primary
     * key.
     */
    val MIGRATION_6_7 = object : Migration(6, 7) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 6 to 7",
                false
            )
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN priority INTEGER NOT NULL DEFAULT 10")
            updateCloudConfigPrimaryKey6To7(database)
        }
    }

    /**
     * Adds serviceId to both config tables and creates SeedingLocalCardConfig. That new table's
     * composite key (packageName, serviceId, size) allows one row for each such triple.
     */
    val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 7 to 8",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN serviceId TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN serviceId TEXT NOT NULL DEFAULT ''")
            // The CREATE statement has no IF NOT EXISTS, so it succeeds only when no table of that
            // name exists yet. Its columns also have no defaults, so every insert must supply a
            // value for each one.
            database.execSQL("CREATE TABLE `SeedingLocalCardConfig` (`groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `size` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `serviceId` TEXT NOT NULL, PRIMARY KEY(`packageName`, `serviceId`, `size`))")
        }
    }

    /**
     * Adds the three dragonfly columns to both tables. The two INTEGER columns default to 0, so
     * existing rows start with 0 in both of them.
     */
    val MIGRATION_8_9 = object : Migration(8, 9) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 8 to 9",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN dragonflyType INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN dragonflySecure INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN dragonflyService TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN dragonflyType INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN dragonflySecure INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN dragonflyService TEXT NOT NULL DEFAULT ''")
        }
    }

    /**
     * Adds the two appVersionLimit columns to CloudCardConfig only, then removes the table created
     * at 7→8.
     */
    val MIGRATION_9_10 = object : Migration(9, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 9 to 10",
                false
            )
            // Existing cloud rows get appVersionLimitOperation = 1, not 0, and an
            // appVersionLimitList of ''.
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN appVersionLimitOperation INTEGER NOT NULL DEFAULT 1")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN appVersionLimitList TEXT NOT NULL DEFAULT ''")
            // IF EXISTS keeps this step from failing when SeedingLocalCardConfig is already
            // absent. Any rows it held are discarded.
            database.execSQL("DROP TABLE IF EXISTS `SeedingLocalCardConfig`")
        }
    }

    /**
     * Adds the same five columns to both CardConfig and CloudCardConfig. The image and dp columns
     * are TEXT and showTitle is INTEGER with default 0.
     */
    val MIGRATION_10_11 = object : Migration(10, 11) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 10 to 11",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN skeletonPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN skeletonDarkPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN loadFailPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN loadFailDp TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN showTitle INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN skeletonPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN skeletonDarkPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN loadFailPicPath TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN loadFailDp TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN showTitle INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * Adds miniAppIcon, isDarkStyle and showWhenLocked to both tables. The two flags default to 0
     * for existing rows.
     */
    val MIGRATION_11_12 = object : Migration(11, 12) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 11 to 12",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN miniAppIcon TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN isDarkStyle INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN showWhenLocked INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN miniAppIcon TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN isDarkStyle INTEGER NOT NULL DEFAULT 0")
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN showWhenLocked INTEGER NOT NULL DEFAULT 0")
        }
    }

    /**
     * Creates SeedlingLocalCardConfig, a new name that is spelled differently from the table
     * dropped at 9→10. Its primary key is serviceId alone, and unlike the 7→8 table every column
     * has a default.
     */
    val MIGRATION_12_13 = object : Migration(12, 13) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 12 to 13",
                false
            )
            // IF NOT EXISTS turns this statement into a no-op when the table is already present,
            // so an existing table keeps its old shape.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `SeedlingLocalCardConfig` (" +
                        "`groupTitle` TEXT NOT NULL DEFAULT '', " +
                        "`groupIcon` TEXT NOT NULL DEFAULT '', " +
                        "`name` TEXT NOT NULL DEFAULT '', `desc` TEXT NOT NULL DEFAULT '', " +
                        "`preview` TEXT NOT NULL DEFAULT '', `size` INTEGER NOT NULL DEFAULT 0, " +
                        "`packageName` TEXT NOT NULL DEFAULT '', " +
                        "`componentName` TEXT NOT NULL DEFAULT '', " +
                        "`displayArea` INTEGER NOT NULL DEFAULT 0, " +
                        "`loadingIcon` TEXT NOT NULL DEFAULT '', " +
                        "`loadingBgIcon` TEXT NOT NULL DEFAULT '', " +
                        "`supportActiveUpdate` INTEGER NOT NULL DEFAULT 0, " +
                        "`minActiveUpdateInterval` INTEGER NOT NULL DEFAULT -1, " +
                        "`serviceId` TEXT NOT NULL DEFAULT '', PRIMARY KEY(`serviceId`))"
            )
        }
    }

    /**
     * Jumps from 13 to 15 in one object, with no 14 step. It adds instantCardUrl only to
     * CardConfig, because the CloudCardConfig built by updateCloudConfigPrimaryKey6To7 already
     * declares that column.
     */
    val MIGRATION_13_15 = object : Migration(13, 15) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 13 to 15",
                false
            )
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN instantCardUrl TEXT NOT NULL DEFAULT ''")
        }
    }

    /**
     * Changes the SeedlingLocalCardConfig primary key from serviceId to (serviceId, size) by
     * dropping and recreating the table. Unlike the CloudCardConfig rebuild, its existing rows are
     * not copied and are lost.
     */
    val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 15 to 16",
                false
            )
            // The drop has to come first. Otherwise the CREATE TABLE IF NOT EXISTS below would see
            // the old table, do nothing, and leave the single-column key in place.
            database.execSQL("DROP TABLE IF EXISTS `SeedlingLocalCardConfig`")
            // The column list matches the 12→13 table, and only the PRIMARY KEY clause differs.
            // Rows may now share a serviceId as long as their size values differ.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `SeedlingLocalCardConfig` (" +
                        "`groupTitle` TEXT NOT NULL DEFAULT '', " +
                        "`groupIcon` TEXT NOT NULL DEFAULT '', " +
                        "`name` TEXT NOT NULL DEFAULT '', `desc` TEXT NOT NULL DEFAULT '', " +
                        "`preview` TEXT NOT NULL DEFAULT '', `size` INTEGER NOT NULL DEFAULT 0, " +
                        "`packageName` TEXT NOT NULL DEFAULT '', " +
                        "`componentName` TEXT NOT NULL DEFAULT '', " +
                        "`displayArea` INTEGER NOT NULL DEFAULT 0, " +
                        "`loadingIcon` TEXT NOT NULL DEFAULT '', " +
                        "`loadingBgIcon` TEXT NOT NULL DEFAULT '', " +
                        "`supportActiveUpdate` INTEGER NOT NULL DEFAULT 0, " +
                        "`minActiveUpdateInterval` INTEGER NOT NULL DEFAULT -1, " +
                        "`serviceId` TEXT NOT NULL DEFAULT '', " +
                        "PRIMARY KEY(`serviceId`,`size`))"
            )
        }
    }

    /**
     * Adds five TEXT columns to the table recreated at 15→16. The 15→16 step must have run first,
     * or these ALTERs fail.
     */
    val MIGRATION_16_17 = object : Migration(16, 17) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase", "migrate: from 16 to 17",
                false
            )
            database.execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN loadFailImage TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN loadFailDp TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN skeletonDarkImage TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN skeletonImage TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE SeedlingLocalCardConfig ADD COLUMN settingUrl TEXT NOT NULL DEFAULT ''")
        }
    }

    /**
     * Creates two new tables, AppLocalCardConfig and PackageRecord. Both use IF NOT EXISTS, so a
     * table that already exists is left untouched.
     */
    val MIGRATION_17_18 = object : Migration(17, 18) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 17 to 18",
                false
            )
            // The AppLocalCardConfig key (type, packageName, componentName) allows one row for
            // each such triple. Its defaults differ from the cloud table's in places: size
            // defaults to 2, protocol to 1 and type to -1.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `AppLocalCardConfig` (" +
                        "`groupTitle` TEXT NOT NULL DEFAULT '', " +
                        "`groupIcon` TEXT NOT NULL DEFAULT '', " +
                        "`name` TEXT NOT NULL DEFAULT '', `desc` TEXT NOT NULL DEFAULT '', " +
                        "`preview` TEXT NOT NULL DEFAULT '', `size` INTEGER NOT NULL DEFAULT 2, " +
                        "`resizable` INTEGER NOT NULL DEFAULT 0, " +
                        "`minUiEngineVer` INTEGER NOT NULL DEFAULT -1 , " +
                        "`settingUrl` TEXT NOT NULL DEFAULT '', " +
                        "`dependentPackage` TEXT NOT NULL DEFAULT '', " +
                        "`displayArea` INTEGER NOT NULL DEFAULT 0, " +
                        "`dragonflyType` INTEGER NOT NULL DEFAULT 0," +
                        "`minWidth` INTEGER NOT NULL DEFAULT 0, `minHeight` INTEGER NOT NULL DEFAULT 0, " +
                        "`loadingIcon` TEXT NOT NULL DEFAULT '', `loadingBgIcon` TEXT NOT NULL DEFAULT '', " +
                        "`protocol` INTEGER NOT NULL DEFAULT 1, `priority` INTEGER NOT NULL DEFAULT 10, " +
                        "`dragonflySecure` INTEGER NOT NULL DEFAULT 0, `dragonflyService` TEXT NOT NULL DEFAULT '', " +
                        "`isDarkStyle` INTEGER NOT NULL DEFAULT 0, `miniAppIcon` TEXT NOT NULL DEFAULT '', " +
                        "`showWhenLocked` INTEGER NOT NULL DEFAULT 0, " +
                        "`replacedByMiniApp` INTEGER NOT NULL DEFAULT 0, " +
                        "`packageName` TEXT NOT NULL DEFAULT '', `componentName` TEXT NOT NULL DEFAULT '', " +
                        "`type` INTEGER NOT NULL DEFAULT -1 , PRIMARY KEY(`type`, `packageName`, `componentName`))"
            )
            // PackageRecord keeps one row per packageName because that column alone is the primary
            // key.
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `PackageRecord` (" +
                        "`packageName` TEXT NOT NULL DEFAULT '', " +
                        "`updateTime` INTEGER NOT NULL DEFAULT 0, " +
                        "`versionCode` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`packageName`))"
            )
        }
    }

    /**
     * Adds identification to both config tables. CloudCardConfig is altered first, which makes no
     * difference because the two statements touch different tables.
     */
    val MIGRATION_18_19 = object : Migration(18, 19) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 18 to 19",
                false
            )
            database.execSQL("ALTER TABLE CloudCardConfig ADD COLUMN identification TEXT NOT NULL DEFAULT ''")
            database.execSQL("ALTER TABLE CardConfig ADD COLUMN identification TEXT NOT NULL DEFAULT ''")
        }
    }

    /**
     * Extends PackageRecord, which must already exist from the 17→18 step.
     */
    val MIGRATION_19_20 = object : Migration(19, 20) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 19 to 20",
                false
            )
            database.execSQL("ALTER TABLE PackageRecord ADD COLUMN versionName TEXT NOT NULL DEFAULT ''")
        }
    }

    /**
     * From here on, each migration delegates to runMigration, passing itself as this so that the
     * logs show its start and end versions. All of the work then happens in the function object,
     * inside one transaction.
     */
    val MIGRATION_20_21 = object : Migration(20, 21) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // CacheActionFunction comes from the imported domain package. The only requirement
            // runMigration places on it is to accept the database as a function.
            runMigration(database, this, CacheActionFunction(2))
        }
    }

    /**
     * Writes its own log line before runMigration writes its start message, so this step shows two
     * start entries in the log.
     */
    val MIGRATION_21_22 = object : Migration(21, 22) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 21 to 22",
                false
            )
            // Unlike the 20→21 step, this function object receives the database both as a
            // constructor argument and as the value runMigration passes it.
            runMigration(database, this, ConfigFilterLambda(database, 0))
        }
    }

    val MIGRATION_22_23 = object : Migration(22, 23) {
        override fun migrate(database: SupportSQLiteDatabase) {
            CardLogger.info(
                "CardConfigDatabase",
                "migrate: from 22 to 23",
                false
            )
            // Follows the same pattern as the 21→22 step: it logs its own range and then runs the
            // function object inside runMigration's transaction.
            runMigration(database, this, CloudConfigHandler(database, 0))
        }
    }

    val MIGRATION_23_24 = object : Migration(23, 24) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // From 23→24 on, the migrations drop their own log call, and runMigration's start,
            // success and end messages are the only record of each step.
            runMigration(database, this, UpdateHandler(database, 1))
        }
    }

    val MIGRATION_24_25 = object : Migration(24, 25) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // WidgetTask receives the database in its constructor and is then run by runMigration
            // inside the transaction.
            runMigration(database, this, WidgetTask(database, 0))
        }
    }

    val MIGRATION_25_26 = object : Migration(25, 26) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Migration25To26Action is constructed with the database alone, with no second
            // argument.
            runMigration(database, this, Migration25To26Action(database))
        }
    }

    val MIGRATION_26_27 = object : Migration(26, 27) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Migration26To27Action is given the database and 0, and runMigration then invokes it
            // with the same database.
            runMigration(database, this, Migration26To27Action(database, 0))
        }
    }

    val MIGRATION_27_28 = object : Migration(27, 28) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Migration27To28Action receives the database alone, like the 25→26 step.
            runMigration(database, this, Migration27To28Action(database))
        }
    }

    val MIGRATION_28_29 = object : Migration(28, 29) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // CardActionHandler comes from the imported domain package and is built with the
            // database and 1.
            runMigration(database, this, CardActionHandler(database, 1))
        }
    }

    val MIGRATION_29_30 = object : Migration(29, 30) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // CardConfigHandler, also from the domain package, is built with the database and 1,
            // and its changes commit only if it returns normally.
            runMigration(database, this, CardConfigHandler(database, 1))
        }
    }

    val MIGRATION_30_31 = object : Migration(30, 31) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The parameter is named db here and in the next two migrations. It is still the same
            // database object that is passed to runMigration and to the constructor.
            runMigration(db, this, Migration30To31Action(db, 0))
        }
    }

    val MIGRATION_31_32 = object : Migration(31, 32) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Like every delegating step, a throw inside Migration31To32Action rolls back its
            // changes, and the exception then leaves migrate.
            runMigration(db, this, Migration31To32Action(db, 0))
        }
    }

    val MIGRATION_32_33 = object : Migration(32, 33) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The last migration shown, 32→33, is also run through runMigration, with
            // CardConfigComparator as its function object.
            runMigration(db, this, CardConfigComparator(db, 0))
        }
    }

    /** 重建CloudCardConfig表，主键改为(type, priority) */
    fun updateCloudConfigPrimaryKey6To7(database: SupportSQLiteDatabase) {
        // Called only from the migrations that end at 7, always after priority has been added to
        // CloudCardConfig.
        CardLogger.debug("CardConfigDatabase", "updateCloudConfigPrimaryKey6To7")
        // ALTER TABLE in SQLite cannot change a table's primary key, so the table is rebuilt:
        // create a temporary table with key (type, priority), copy the rows into it, drop the
        // original, then rename. Plain CREATE TABLE fails if NewCloudCardConfigTemp is left over
        // from an earlier attempt.
        database.execSQL("CREATE TABLE `NewCloudCardConfigTemp` (`groupId` INTEGER NOT NULL, `groupTitle` TEXT NOT NULL, `groupIcon` TEXT NOT NULL, `groupOrder` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `preview` TEXT NOT NULL, `previewSw480` TEXT NOT NULL, `size` INTEGER NOT NULL, `orderInGroup` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `componentName` TEXT NOT NULL, `category` INTEGER NOT NULL, `resizable` INTEGER NOT NULL, `minUiEngineVer` INTEGER NOT NULL, `supportActiveUpdate` INTEGER NOT NULL, `minActiveUpdateInterval` INTEGER NOT NULL, `updatePriority` INTEGER NOT NULL, `maxUpdateFrequency` INTEGER NOT NULL, `operatingIcon` INTEGER NOT NULL, `settingUrl` TEXT NOT NULL, `displayArea` INTEGER NOT NULL, `minWidth` INTEGER NOT NULL, `minHeight` INTEGER NOT NULL, `loadingIcon` TEXT NOT NULL, `loadingBgIcon` TEXT NOT NULL, `reservedFlag` INTEGER NOT NULL, `defaultSubscribed` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `instantCardUrl` TEXT NOT NULL, `instantId` INTEGER NOT NULL, `instantUrl` TEXT NOT NULL, `instantAccountBindUrl` TEXT NOT NULL, `instantProviderId` INTEGER NOT NULL, `instantProviderName` TEXT NOT NULL, `childModel` INTEGER NOT NULL, `instantMinEngineVer` INTEGER NOT NULL, PRIMARY KEY(`type`, `priority`))")
        // The column lists on both sides are written in the same order, because INSERT ... SELECT
        // matches columns by position. Any CloudCardConfig column not named here is dropped by the
        // rebuild. desc is quoted because it is an SQL keyword. A row whose (type, priority) pair
        // repeats an earlier one breaks the new key and makes this statement throw.
        database.execSQL("INSERT INTO NewCloudCardConfigTemp (groupId, groupTitle, groupIcon, groupOrder, priority, type, name, `desc`, preview, previewSw480, size, orderInGroup, packageName, componentName, category, resizable, minUiEngineVer, supportActiveUpdate, minActiveUpdateInterval, updatePriority, maxUpdateFrequency, operatingIcon, settingUrl, displayArea, minWidth, minHeight, loadingIcon, loadingBgIcon, reservedFlag, defaultSubscribed, protocol, instantCardUrl, instantId, instantUrl, instantAccountBindUrl, instantProviderId, instantProviderName, childModel, instantMinEngineVer) " +
                "select  groupId, groupTitle, groupIcon, groupOrder, priority, type, name, `desc`, preview, previewSw480, size, orderInGroup, packageName, componentName, category, resizable, minUiEngineVer, supportActiveUpdate, minActiveUpdateInterval, updatePriority, maxUpdateFrequency, operatingIcon, settingUrl, displayArea, minWidth, minHeight, loadingIcon, loadingBgIcon, reservedFlag, defaultSubscribed, protocol, instantCardUrl, instantId, instantUrl, instantAccountBindUrl, instantProviderId, instantProviderName, childModel, instantMinEngineVer from CloudCardConfig")
        // The original table is dropped only after the copy has succeeded, so a failure in the
        // INSERT leaves it in place.
        database.execSQL("DROP TABLE CloudCardConfig")
        // The rename has to come after the drop, because CloudCardConfig stays a taken name until
        // then. It gives the rebuilt table the name that later migrations and queries use.
        database.execSQL("ALTER TABLE NewCloudCardConfigTemp RENAME TO CloudCardConfig")
    }
}
