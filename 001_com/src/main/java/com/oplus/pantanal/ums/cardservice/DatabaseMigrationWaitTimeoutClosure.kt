/*
 * Runs an init block once migration has finished, or forces it after a 5000 ms wait. Every status
 * check and initCallback change happens under the DatabaseMigration lock that
 * DatabaseMigrationStartMigrateClosure also holds. Each side therefore sees the other's
 * NORMAL_DONE or FORCE_DONE before it acts.
 */
package com.oplus.pantanal.ums.cardservice

import com.oplus.ums.common.logger.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.oplus.garsatia.ums.cardservice.ScopeCancelAction

/**
 * 用于等待数据迁移并在应当超时时进行初始化
 */
internal class DatabaseMigrationWaitTimeoutClosure(
    private val migration: DatabaseMigration,
    private val block: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        synchronized(DatabaseMigration) {
            if (migration.status == DatabaseMigration.MigrationStatus.NORMAL_DONE) {
                LogUtils2.debug("DatabaseMigration", "waitTimeout: migration finished, start init")

                block.invoke()
            } else {
                // The coroutine runs on its own IO scope, so it is not tied to the scope passed
                // in.
                val timeoutCoroutine = CoroutineScope(Dispatchers.IO).launch {
                    delay(5000L)
                    synchronized(DatabaseMigration) {
                        // Clearing the callback stops a migration that finishes later from
                        // invoking it after init was forced here.
                        migration.initCallback = null
                        if (migration.status == DatabaseMigration.MigrationStatus.NORMAL_DONE) {
                            LogUtils2.debug("DatabaseMigration", "migration timeout but has inited")
                        } else {
                            migration.status = DatabaseMigration.MigrationStatus.FORCE_DONE
                            LogUtils2.debug("DatabaseMigration", "migration timeout, start init")

                            block.invoke()
                        }
                    }
                }
                // The timeout coroutine needs this same lock, so it cannot clear the callback
                // before this assignment.
                migration.initCallback = ScopeCancelAction(timeoutCoroutine, block)
            }
        }
    }
}
