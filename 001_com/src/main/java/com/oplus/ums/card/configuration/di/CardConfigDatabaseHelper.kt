package com.oplus.ums.card.configuration.di

import android.content.Context
import androidx.window.embedding.g0_2
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.CardConfigDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * 卡片配置 Database 的 创建方法
 * 打开失败时删除数据库文件并重新创建
 */
class CardConfigDatabaseDefinition : (Scope, ParametersHolder) -> CardConfigDatabase {
    override fun invoke(scope: Scope, holder: ParametersHolder): CardConfigDatabase {
        val context = scope.get<Context>()
        // One factory serves both the first open and the rebuild, so both use the same database
        // settings.
        val databaseFactory = g0_2(context, 1)
        val result = runCatching {
            CardLogger.info(TAG, "start init db: card_configs", false)
            // Creating the database object alone may not open the file.
            val database = databaseFactory.invoke() as CardConfigDatabase
            // Reading writableDatabase forces the real open and any migration, so a corrupt or
            // incompatible file fails inside runCatching here rather than on first use.
            CardLogger.info(TAG, "checkDB: card_configs-" + database.openHelper.writableDatabase.version, false)
            database
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            // Any failure to open leads to deleting the database, so the stored card configs are
            // lost and must be reloaded.
            CardLogger.warn(TAG, "checkDB failed and will rebuild it: $error")
            val deleteError = runCatching {
                // The file must be deleted before rebuilding. Otherwise the second open would hit
                // the same broken file.
                context.deleteDatabase("card_configs")
                CardLogger.info(TAG, "deleteDatabase card_configs success", false)
            }.exceptionOrNull()
            if (deleteError != null) {
                // A failed delete is logged only, and the rebuild is still tried.
                CardLogger.error(TAG, "deleteDatabase card_configs failed: " + deleteError)
            }
            CardLogger.info(TAG, "start rebuild db: card_configs", false)
            // This attempt is not wrapped, so a second failure reaches the caller.
            return databaseFactory.invoke() as CardConfigDatabase
        }
        // Only reached on success, so this never throws.
        return result.getOrThrow()
    }

    private companion object {
        const val TAG = "CardConfigDatabaseHelper-DbChecker"
    }
}
