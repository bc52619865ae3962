/*
 * Sorts a failure reported for a Room database into one case and reacts to it: low free storage, a
 * failed open inside SQLiteConnection.open, a missing table or failed integrity check that deletes
 * the database file, or anything else. Checks run in that order and the first match ends the
 * chain, so a low-storage device never deletes its database. The first three cases are logged on
 * every call but sent to the error monitor only while their counter is below 1; the last case is
 * reported every time.
 */
package com.oplus.ums.card.configuration.data

import android.database.sqlite.SQLiteCantOpenDatabaseException
import android.database.sqlite.SQLiteException
import android.os.Environment
import android.os.StatFs
import androidx.room.RoomDatabase
import com.oplus.ums.card.common.CounterHolder
import com.oplus.ums.card.common.Injector
import com.oplus.ums.card.common.ThrowableUtils
import com.oplus.pantanal.ums.cardservice.domain.DomainSwitchLambda
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardErrorMonitor

object DatabaseThrowableHandler {
    /**
     * Number of low-storage reports sent to the monitor; sending stops once it reaches 1.
     */
    @JvmField
    var lowStorageLogCount = 0

    /**
     * Same limit for the failed-open case.
     */
    @JvmField
    var clearDataLogCount = 0

    /**
     * Same limit for the delete-database case; the deletion itself still runs every time.
     */
    @JvmField
    var deleteDbLogCount = 0

    /**
     * Built on first use and matched against the text of each stack frame.
     */
    @JvmField
    val stackTraceRegex = lazy { Regex("SQLiteConnection\\.open") }

    @JvmStatic
    fun handleDatabaseError(room: RoomDatabase, throwable: Throwable) {
        CardLogger.debugLazy("DatabaseThrowableHandler", DomainSwitchLambda(throwable, 2))

        // Free storage is re-read at most once a minute
        val time = System.currentTimeMillis()
        // CounterHolder.counter keeps the time of the last storage reading and sequence the bytes
        // found then, shared by every caller. Example: a call at 125000 ms after a reading at
        // 100000 ms reuses the cached bytes, since 25000 is below 60000.
        val atomicLong = CounterHolder.counter
        if ((time - atomicLong.get()) >= 60000L) {
            atomicLong.set(time)
            CounterHolder.sequence.set(StatFs(Environment.getDataDirectory().absolutePath).availableBytes)
        }
        val available = CounterHolder.sequence.get()
        // Less than 500 MB left on the data partition
        val isLowStorageError = available < 524288000L
        if (isLowStorageError) {
            val msg = "isLowStorageError, available: " + available
            CardLogger.infoChunked("DatabaseThrowableHandler", msg, false)
            if (lowStorageLogCount < 1) {
                CardErrorMonitor.track(1, msg)
                lowStorageLogCount++
            }
        }
        if (!isLowStorageError) {
            // Both the exception type and a matching frame are needed; a
            // SQLiteCantOpenDatabaseException thrown elsewhere goes on to the later checks.
            val isClearDataError = throwable is SQLiteCantOpenDatabaseException &&
                throwable.stackTrace.any { entry ->
                    stackTraceRegex.value.containsMatchIn(entry.toString())
                }
            if (isClearDataError) {
                val msg = "isClearDataError: " + throwable
                CardLogger.infoChunked("DatabaseThrowableHandler", msg, false)
                if (clearDataLogCount < 1) {
                    CardErrorMonitor.track(1, ThrowableUtils.describeThrowable(throwable))
                    clearDataLogCount++
                }
            }
            if (!isClearDataError) {
                var isDeleteDbError = false
                // Only these two exception types can lead to deletion; any other type goes
                // straight to the generic report.
                if (throwable is IllegalStateException) {
                    val illegalStateStackTrace = throwable.stackTrace
                    // The phrase is searched in the throwable's own text and in the text of every
                    // frame.
                    isDeleteDbError = throwable.toString().contains("Room cannot verify the data integrity") ||
                        illegalStateStackTrace.any { entry ->
                            entry.toString().contains("Room cannot verify the data integrity")
                        }
                } else if (throwable is SQLiteException) {
                    // SQLiteCantOpenDatabaseException is also a SQLiteException, so one that
                    // failed the open-frame test can still match here.
                    val cond1 = throwable.toString().contains("no such table")
                    val cond2 = throwable.stackTrace.any { entry ->
                        entry.toString().contains("no such table")
                    }
                    isDeleteDbError = cond1 || cond2
                }
                if (isDeleteDbError) {
                    val msg = "isDeleteDBError: " + throwable
                    CardLogger.infoChunked("DatabaseThrowableHandler", msg, false)
                    if (deleteDbLogCount < 1) {
                        CardErrorMonitor.track(1, ThrowableUtils.describeThrowable(throwable))
                        deleteDbLogCount++
                    }
                    // runCatching keeps a failed deletion from escaping the error handler and logs
                    // it instead.
                    runCatching {
                        // The name comes from the Room open helper, so the file deleted is the one
                        // this database uses; the logged result is false when nothing was deleted.
                        val deleted = Injector.context.deleteDatabase(room.openHelper.databaseName)
                        CardLogger.debug("DatabaseThrowableHandler", "delete db result: $deleted")
                    }.exceptionOrNull()?.let { err ->
                        CardLogger.infoChunked("DatabaseThrowableHandler", "delete db failed: $err", false)
                    }
                }
                if (!isDeleteDbError) {
                    // Errors that match none of the three cases are tracked on every call, with no
                    // counter limiting them.
                    CardErrorMonitor.track(1, ThrowableUtils.describeThrowable(throwable))
                }
            }
        }
    }
}

/** Reports a database error of this database to [DatabaseThrowableHandler]. */
fun RoomDatabase.handleDatabaseError(throwable: Throwable) = DatabaseThrowableHandler.handleDatabaseError(this, throwable)

/** The same report in the two-argument form that the local card safe DAOs call. */
@JvmName("handleDatabaseErrorOf")
fun handleDatabaseError(database: RoomDatabase, throwable: Throwable) = DatabaseThrowableHandler.handleDatabaseError(database, throwable)
