/*
 * Holds the Room migration steps for the widget cloud configuration database from version 1 up to
 * 5, with one shared instance of each step. Each step from 2 onward passes a block, built from the
 * database and a small integer, to migrateWithTransaction. That function logs the version range,
 * runs the block in one transaction and commits only if the block returns without throwing. Step 1
 * to 2 runs its statements directly instead.
 */
package com.oplus.ums.card.configuration.widget.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.proxy.ProxyCallbackHandler
import com.oplus.ums.card.configuration.repository.RepositoryEventHandler

private const val TAG = "OperationWidgetConfigDatabaseV2"

val migrate = Migration1To2()
val migration2To3 = Migration2To3()
val migration3To4 = Migration3To4()
val migration4To5 = Migration4To5()

/**
 * The block's return value is discarded; only whether it throws matters.
 */
fun migrateWithTransaction(
    db: SupportSQLiteDatabase,
    migration: Migration,
    block: (SupportSQLiteDatabase) -> Any?
) {
    val startVersion = migration.startVersion
    val endVersion = migration.endVersion
    CardLogger.infoChunked(TAG, "migrate: from $startVersion to $endVersion", false)
    db.beginTransaction()
    try {
        block(db)
        db.setTransactionSuccessful()
        CardLogger.infoChunked(TAG, "migrate: from $startVersion to $endVersion Successful", false)
    } finally {
        db.endTransaction()
        CardLogger.infoChunked(TAG, "migrate: from $startVersion to $endVersion endTransaction", false)
    }
}

/**
 * operation_widget_cloud_config_v2 表添加和卡加载过程字段
 */
class Migration1To2 : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The ALTER statements add columns with NOT NULL defaults, so existing rows get '' or 0
        // without a rewrite.
        CardLogger.infoChunked(TAG, "migrate: from 1 to 2", false)
        db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN skeletonPicPath TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN skeletonDarkPicPath TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN loadFailPicPath TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN loadFailDp TEXT NOT NULL DEFAULT ''")
        db.execSQL("ALTER TABLE operation_widget_cloud_config_v2 ADD COLUMN showTitle INTEGER NOT NULL DEFAULT 0")
    }
}

class Migration2To3 : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        migrateWithTransaction(db, this, ProxyCallbackHandler(db, 2))
    }
}

/**
 * operation_widget_cloud_config_v2 表添加预下发相关字段
 */
class Migration3To4 : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Kind 0 picks the column-adding branch, which uses the captured database and ignores the
        // argument that migrateWithTransaction passes in.
        migrateWithTransaction(db, this, DatabaseMigrationOrSceneFilter(db, 0))
    }
}

class Migration4To5 : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        migrateWithTransaction(db, this, RepositoryEventHandler(db, 2))
    }
}
