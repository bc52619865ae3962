/*
 * Opens the Room database card_configs for Koin, and if opening fails it deletes the file and
 * builds the database again. A local lambda holds the single builder setup, so the first attempt
 * and the rebuild register the same migrations. The first attempt is checked by reading its
 * version inside runCatching, but the rebuild is returned without that check.
 */
package com.oplus.ums.card.configuration.di

import android.content.Context
import androidx.room.Room
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import com.oplus.ums.card.configuration.data.CardConfigMigrations
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 卡片配置 Database 的 创建方法
 * 打开失败时删除数据库文件并重新创建
 */
class CardConfigDatabaseDefinition : (Scope, ParametersHolder) -> CardConfigDatabase {
    override fun invoke(scope: Scope, holder: ParametersHolder): CardConfigDatabase {
        // Resolved from the Koin scope; if no Context is registered, get throws before any
        // database work starts.
        val context = scope.get<Context>()
        // Each invoke creates a new RoomDatabase instance; build does not open the file, which
        // happens on first access to the open helper.
        val databaseFactory = {
            // Every open registers the direct migrations beside the single steps, so any installed
            // schema version has a path to the current one.
            Room.databaseBuilder(context, CardConfigDatabase::class.java, "card_configs")
                .addMigrations(
                CardConfigMigrations.MIGRATION_1_4, CardConfigMigrations.MIGRATION_2_4,
                CardConfigMigrations.MIGRATION_3_4, CardConfigMigrations.MIGRATION_1_5,
                CardConfigMigrations.MIGRATION_2_5, CardConfigMigrations.MIGRATION_3_5,
                CardConfigMigrations.MIGRATION_4_5, CardConfigMigrations.MIGRATION_1_6,
                CardConfigMigrations.MIGRATION_2_6, CardConfigMigrations.MIGRATION_3_6,
                CardConfigMigrations.MIGRATION_4_6, CardConfigMigrations.MIGRATION_5_6,
                CardConfigMigrations.MIGRATION_1_7, CardConfigMigrations.MIGRATION_2_7,
                CardConfigMigrations.MIGRATION_3_7, CardConfigMigrations.MIGRATION_4_7,
                CardConfigMigrations.MIGRATION_5_7, CardConfigMigrations.MIGRATION_6_7,
                CardConfigMigrations.MIGRATION_7_8, CardConfigMigrations.MIGRATION_8_9,
                CardConfigMigrations.MIGRATION_9_10, CardConfigMigrations.MIGRATION_10_11,
                CardConfigMigrations.MIGRATION_11_12, CardConfigMigrations.MIGRATION_12_13,
                CardConfigMigrations.MIGRATION_13_15, CardConfigMigrations.MIGRATION_15_16,
                CardConfigMigrations.MIGRATION_16_17, CardConfigMigrations.MIGRATION_17_18,
                CardConfigMigrations.MIGRATION_18_19, CardConfigMigrations.MIGRATION_19_20,
                CardConfigMigrations.MIGRATION_20_21, CardConfigMigrations.MIGRATION_21_22,
                CardConfigMigrations.MIGRATION_22_23, CardConfigMigrations.MIGRATION_23_24,
                CardConfigMigrations.MIGRATION_24_25, CardConfigMigrations.MIGRATION_25_26,
                CardConfigMigrations.MIGRATION_26_27, CardConfigMigrations.MIGRATION_27_28,
                CardConfigMigrations.MIGRATION_28_29, CardConfigMigrations.MIGRATION_29_30,
                CardConfigMigrations.MIGRATION_30_31, CardConfigMigrations.MIGRATION_31_32,
                CardConfigMigrations.MIGRATION_32_33,
                )
                .build()
        }
        val result = runCatching {
            CardLogger.info(TAG, "start init db: card_configs", false)
            val database = databaseFactory.invoke() as CardConfigDatabase
            // Reading writableDatabase forces Room to open the file and run any migration now, so
            // a missing migration path or a corrupt file throws inside runCatching instead of
            // later in a DAO call.
            CardLogger.info(TAG, "checkDB: card_configs-" + database.openHelper.writableDatabase.version, false)
            database
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            CardLogger.warn(TAG, "checkDB failed and will rebuild it: $error")
            // A failed delete is only logged; the rebuild below still runs against whatever file
            // is left.
            val deleteError = runCatching {
                context.deleteDatabase("card_configs")
                CardLogger.info(TAG, "deleteDatabase card_configs success", false)
            }.exceptionOrNull()
            if (deleteError != null) {
                CardLogger.error(TAG, "deleteDatabase card_configs failed: " + deleteError)
            }
            CardLogger.info(TAG, "start rebuild db: card_configs", false)
            // The rebuilt instance is neither checked nor wrapped in runCatching, so any failure
            // to open it surfaces at its first use, outside this recovery path.
            return databaseFactory.invoke() as CardConfigDatabase
        }
        // Reached only when the first attempt succeeded, so getOrThrow returns the checked
        // database and cannot throw.
        return result.getOrThrow()
    }

    private companion object {
        const val TAG = "CardConfigDatabaseHelper-DbChecker"
    }
}
