/*
 * Opens a Room database through build() and forces writableDatabase, so a file that cannot be
 * opened fails here rather than on first use. On any failure it deletes the database file and
 * calls build() once more. An exception from that second build reaches the caller.
 */
package com.garsatia.server.repository.util

import android.app.Application
import androidx.room.RoomDatabase
import com.oplus.ums.common.logger.LogUtils2

object DbChecker {

    fun <Db : RoomDatabase> openDbWithRecovery(
        context: Application,
        dbName: String,
        build: () -> Db
    ): Db {
        // 1. 尝试初始化并检查数据库可写性
        return runCatching {
            LogUtils2.logInfo(TAG, "start init db: $dbName")
            build().also { db ->
                LogUtils2.logInfo(TAG, "checkDB: $dbName-${db.openHelper.writableDatabase}")
            }
        }.getOrElse { e ->
            LogUtils2.logError(TAG, "checkDB failed and will rebuild it>>:  " + LogUtils2.sanitize(e.toString()))
            // 2. 失败时删除数据库文件
            runCatching {
                // A failed delete is only logged, and the rebuild still goes ahead.
                context.deleteDatabase(dbName)
                LogUtils2.logInfo(TAG, "deleteDatabase $dbName success")
            }.onFailure {
                LogUtils2.logError(TAG, "deleteDatabase $dbName failed: $it")
            }
            // 3. 重建数据库
            LogUtils2.logInfo(TAG, "start rebuild db: $dbName")
            build()
        }
    }

    private const val TAG = "DbChecker"
}
