/*
 * Sorts database exceptions into error type codes and logs each code with reportDbErrorType.
 * Checks run in a fixed order and the first match returns: low storage, clear-data stack trace,
 * Room integrity failure, corruption, disk full, then unknown. Free space comes from a value in
 * CounterHolder that is refreshed at most once a minute. Each known category is logged at most
 * once per process through its count field.
 */
package com.garsatia.server.repository.util

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteFullException
import android.os.Environment
import android.os.StatFs
import androidx.room.RoomDatabase
import com.oplus.ums.card.configuration.repository.InstanceInitLog
import com.garsatia.server.common.utils.CounterHolder
import com.oplus.ums.common.logger.LogUtils2

object DatabaseThrowableHandler {

    private val clearDataRegex by lazy(InstanceInitLog(5))
    private const val TAG = "DatabaseThrowableHandler"
    /**
     * These counters only rise from 0 to 1, and each one keeps its category's report to a single
     * time.
     */
    private var lowStorageCount = 0
    private var clearDataCount = 0
    private var deleteDbCount = 0
    private var corruptDbCount = 0
    private var fullDbCount = 0

    /**
     * Runs block on the caller's thread; a failure goes to handleDbError and gives null.
     */
    fun <T> execute(db: RoomDatabase, block: () -> T): T? = try {
        block()
    } catch (throwable: Throwable) {
        handleDbError(db, throwable)
        null
    }

    /**
     * As handleDbError(db, throwable), for a database that is opened on first use: when opening it
     * fails too, nothing is reported.
     */
    fun handleDbError(openDb: () -> RoomDatabase, throwable: Throwable) {
        handleDbError(runCatching(openDb).getOrNull() ?: return, throwable)
    }

    fun handleDbError(db: RoomDatabase, throwable: Throwable) {
        val eventCounter = CounterHolder.eventCounter
        val now = System.currentTimeMillis()
        // 距离上次刷新数据的时间超过一分钟
        if (now - eventCounter.get() >= 60000L) {
            eventCounter.set(now)
            val requestCounter = CounterHolder.requestCounter
            // 将可用数据写入到缓存里
            requestCounter.set(StatFs(Environment.getDataDirectory().absolutePath).availableBytes)
        }
        val availableBytes = CounterHolder.requestCounter.get()
        // The threshold is 500 MiB, which is 524288000 bytes. The low-storage check wins over
        // every exception type.
        val isLowStorageError = availableBytes < 500L * 1024 * 1024
        if (isLowStorageError) {
            LogUtils2.logInfo(TAG, "isLowStorageError, available: $availableBytes")
            if (lowStorageCount < 1) {
                // 低存储空间，可用空间少于500M
                reportDbErrorType("9")
                lowStorageCount++
            }
        }

        if (isLowStorageError) return

        // Only SQLiteCantOpenDatabaseException is checked, by matching any stack frame's text
        // against clearDataRegex.
        val isClearDataError = if (throwable is SQLiteCantOpenDatabaseException) {
            throwable.stackTrace.any { it.toString().contains(clearDataRegex as Regex) }
        } else {
            false
        }
        if (isClearDataError) {
            LogUtils2.logInfo(TAG, "isClearDataError: $throwable")
            if (clearDataCount < 1) {
                throwable.message
                // 手机被清理
                reportDbErrorType("13")
                clearDataCount++
            }
        }

        if (isClearDataError) return

        // Room's integrity-check failure is detected by its text appearing in the exception
        // message.
        val isDeleteDBError = if (throwable is IllegalStateException) {
            throwable.isRoomIntegrityCheckError()
        } else {
            false
        }

        if (isDeleteDBError) {
            LogUtils2.logInfo(TAG, "isDeleteDBError: $throwable")
            if (deleteDbCount < 1) {
                throwable.message
                reportDbErrorType("11")
                deleteDbCount++
            }
        }

        if (isDeleteDBError) return

        when (throwable) {
            // db损坏
            is SQLiteDatabaseCorruptException -> {
                LogUtils2.logInfo(TAG, "isSQLiteDatabaseCorruptException: $throwable")
                if (corruptDbCount < 1) {
                    throwable.message
                    //db磁盘损坏，代码是14
                    reportDbErrorType("14")
                    corruptDbCount++
                }
            }
            // 存储空间已满
            is SQLiteFullException -> {
                LogUtils2.logInfo(TAG, "isSQLiteFullException: $throwable")
                if (fullDbCount < 1) {
                    throwable.message
                    // 可用空间为0
                    reportDbErrorType("12")
                    fullDbCount++
                }
            }
            else -> {
                //未知db error
                reportDbErrorType("unknown_db_error")
            }
        }

    }

    private fun Throwable.isRoomIntegrityCheckError(): Boolean {
        return message?.contains("Room cannot verify the data integrity") == true
    }


    private fun reportDbErrorType(type: String) {
        LogUtils2.log(TAG, "db error type:$type")
    }
}
