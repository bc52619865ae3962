/*
 * Receives the "calendar_special_holiday" file through the FileUpdater callbacks. When the file
 * carries a newer version, its holidays are stored in HolidayDatabase. Creating the object starts
 * a SpecialHolidayFileListener on the shared thread pool. Each update parses the file, compares
 * its version with the DAO's, and replaces the stored holidays in a transaction while holding the
 * write lock, so only one update runs at a time. Exceptions are logged and dropped.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.calendar.date

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.thread.ThreadPools
import calendar.holiday.ReplaceHolidaysTask
import calendar.holiday.SpecialHolidayFileListener
import calendar.holiday.SpecialHolidayParser
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import app.update.FileUpdater
import java.io.File
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

object SpecialHolidayUpdater : FileUpdater {
    private const val TAG = "DateUpdater"

    /**
     * Only the write lock is taken here. It keeps two onFileUpdated calls from comparing versions
     * and replacing rows at the same time.
     */
    private val lock = ReentrantReadWriteLock()

    init {
        // Runs once, when the object is first accessed, so the listener starts with the first use
        // of the updater.
        ThreadPools.execute(SpecialHolidayFileListener())
    }

    override fun getFileName(): String = "calendar_special_holiday"

    override fun onFileUpdated(file: File) {
        LogUtils.info(TAG) { "checkCloudUpdate in: $file" }
        lock.writeLock().withLock {
            try {
                val result = SpecialHolidayParser.parseCloudFile(file)
                val newVersion = result?.version
                LogUtils.debug(TAG) { "checkCloudUpdate version: $newVersion" }
                // A null result or version ends the update without touching the database. withLock
                // still releases the lock on this early return.
                newVersion ?: return
                val db = getSpecialHolidayDb()
                val dao = db.getSpecialHolidayDao()
                // An empty store reports no version and counts as 0, so any positive file version
                // is stored the first time.
                val curVersion = dao.getVersion() ?: 0
                LogUtils.debug(TAG) { "checkCloudUpdate curVersion: $curVersion" }
                // Equal or older versions are skipped. Example: stored 3 and file 3 leave the
                // table as is, while file 4 replaces it.
                if (newVersion > curVersion) {
                    LogUtils.debug(TAG) { "checkCloudUpdate parse in" }
                    // ReplaceHolidaysTask gets the new version paired with the entries from
                    // assignVersionToEntries, and runInTransaction runs it as one database
                    // transaction.
                    db.runInTransaction(ReplaceHolidaysTask(dao, Pair(newVersion, SpecialHolidayParser.assignVersionToEntries(result))))
                    LogUtils.info(TAG) { "checkCloudUpdate store over" }
                }
            } catch (e: Exception) {
                // Errors are only logged and never rethrown to the caller, so onUpdateError is not
                // called from this method.
                LogUtils.error(TAG) { "checkCloudUpdate error:$e" }
            }
        }
    }

    override fun onUpdateError(error: Throwable) {
        // Failures reported by the updater framework go to the shared helper for logging.
        FileUpdater.FileUpdaterHelper.logUpdateError(error)
    }

    private fun getSpecialHolidayDb(): HolidayDatabase {
        LogUtils.debug(TAG) { "getSpecialHolidayDb in " }
        // Uses the application context from UmsEnv, so the database handle does not depend on any
        // caller's context.
        val db = HolidayDatabase.getInstance(UmsEnv.applicationContext)
        LogUtils.debug(TAG) { "getSpecialHolidayDb out " }
        return db
    }
}
