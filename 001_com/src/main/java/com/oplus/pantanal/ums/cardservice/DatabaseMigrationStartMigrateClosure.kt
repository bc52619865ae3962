/*
 * Decides whether card data still needs migrating and, if it does, collects file paths from two
 * content providers and renames those files. The result is settled under the DatabaseMigration
 * lock, which DatabaseMigrationWaitTimeoutClosure also uses. If that closure's timeout already set
 * FORCE_DONE, the forced renaming runs. Otherwise the status becomes NORMAL_DONE. Either way, any
 * registered initCallback runs last.
 */
package com.oplus.pantanal.ums.cardservice

import android.content.Context
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils
import kotlinx.coroutines.CoroutineScope

/**
 * 用于判断是否迁移数据库，并进行迁移
 */
internal class DatabaseMigrationStartMigrateClosure(
    private val migration: DatabaseMigration,
    private val context: Context
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val hasMigratedResult = runCatching {
            // Only a value of 0 starts the migration below; any other stored value skips to the
            // no-migration branch.
            AppSettingUtils.getSecureInt(context.contentResolver, "com.oplus.pantanal.umsDatabaseMigration", 0)
        }
        hasMigratedResult.exceptionOrNull()?.also { throwable ->
            LogUtils2.error("DatabaseMigration", "startMigrate get settings value exception ${throwable.message}")
            migration.markMigrated(context)
        }
        // A failed read counts as already migrated
        val hasMigrated = hasMigratedResult.getOrDefault(1)
        LogUtils2.debug("DatabaseMigration", "startMigrate hasMigrated = $hasMigrated")
        if (hasMigrated == 0) {
            LogUtils2.verboseMigration("startMigrate need migrate")
            val applicationContext = context.applicationContext
            LogUtils2.debug("DatabaseMigration", "migrating start")
            val filePaths = mutableListOf<String>()
            // Both provider reads run before the lock is taken, so a waiting timeout coroutine is
            // not held up by them.
            filePaths.addAll(
                migration.collectMigrationData(
                    applicationContext,
                    "content://com.oplus.assistantscreen.configuration.widget.AppWidgetConfigProvider",
                    "card_configuration_migrate"
                )
            )
            filePaths.addAll(
                migration.collectMigrationData(
                    applicationContext,
                    "content://com.oplus.cardservice.repository.provider.CardServiceServerProvider",
                    "card_service_file_migrate"
                )
            )
            synchronized(DatabaseMigration) {
                // FORCE_DONE means the 5000 ms timeout has already run init, and markMigrated is
                // not called on this path.
                if (migration.status == DatabaseMigration.MigrationStatus.FORCE_DONE) {
                    LogUtils2.error("DatabaseMigration", "migrating renaming intercepted")
                    migration.renameMigratedFilesForced(applicationContext, filePaths)
                } else {
                    // NORMAL_DONE is set inside the lock before renaming, so a timeout coroutine
                    // that wakes later skips its own init.
                    migration.status = DatabaseMigration.MigrationStatus.NORMAL_DONE
                    LogUtils2.info("DatabaseMigration", "migrating renaming start")
                    migration.renameMigratedFiles(applicationContext, filePaths)
                    migration.markMigrated(applicationContext)
                }
                LogUtils2.debug("DatabaseMigration", "migrating end")
                // This is null if no waiter registered or if the timeout already cleared it.
                migration.initCallback?.invoke()
            }
        } else {
            synchronized(DatabaseMigration) {
                // With this status set, a later wait closure runs its block at once instead of
                // starting the timeout.
                migration.status = DatabaseMigration.MigrationStatus.NORMAL_DONE
                LogUtils2.debug("DatabaseMigration", "startMigrate no need migrate, start init")
                migration.initCallback?.invoke()
            }
        }
    }
}
