/*
 * Deletes old and surplus files in a service's folder, and old and surplus folders in the shared
 * space. startCleanTask hands a CleanShareSpaceTask to a single background thread. That task calls
 * cleanFileInServiceFolder and then cleanShareSpaceFolders under the caller's lock. Each area gets
 * an age pass that removes entries older than 30 days, then a count pass that removes the oldest
 * entries above 50. Shared-space entries whose path is a value in runningServicePaths are kept in
 * both passes, and the shared-space clean runs at most once per 24 hours, tracked in shared
 * preferences.
 */
package com.oplus.ums.dynamic.utils

import com.oplus.ums.common.env.UmsEnv
import com.oplus.ums.common.files.FileUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.servicespace.ServiceSpaceManager
import com.garsatia.server.common.utils.SharedPrefsUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

object CleanShareSpaceTaskUtil {
    private const val TAG = "CleanShareSpaceTaskUtil"
    private const val CLEAN_FOLDER_NUM = 50
    /**
     * 24 h is 86,400,000 ms, the least gap between two shared-space cleans.
     */
    private const val CLEAN_TIME = 24 * 60 * 60 * 1000L
    /**
     * 30 days is 2,592,000,000 ms; the Long literal keeps this product, which is above
     * Int.MAX_VALUE, from overflowing.
     */
    private const val ONE_MONTH = 30 * 24 * 60 * 60 * 1000L
    private const val CLEAN_FILE_NUM = 50
    private const val KEY_LAST_CLEAN_TIME = "last_clean_time"

    /**
     * A single worker thread, so submitted cleans run one after another in submission order.
     */
    private val cleanExecutor = Executors.newSingleThreadExecutor()

    /**
     * Cleans the service's share folder and the share space off the caller's thread, skipping the
     * folders of the running services; [onTaskFinished] runs when a clean has run.
     */
    fun startCleanTask(
        serviceId: String,
        runningServicePaths: ConcurrentHashMap<String, String?>,
        reentrantLock: ReentrantLock,
        onTaskFinished: () -> Unit
    ) {
        cleanExecutor.execute(CleanShareSpaceTask(reentrantLock, this, serviceId, runningServicePaths, onTaskFinished))
    }

    fun cleanFileInServiceFolder(serviceId: String) {
        LogUtils.info(TAG, "cleanFileInServiceFolder serviceId:$serviceId")
        val path = ServiceSpaceManager.getServicePath(UmsEnv.applicationContext, serviceId)
        LogUtils.debug(TAG, "cleanFileInServiceFolder path:$path,availableTime = $ONE_MONTH")
        cleanFileForOverTime(path, ONE_MONTH)
        // Runs after the age pass, so it counts only the files that pass left.
        cleanFileForOverLimit(path, CLEAN_FILE_NUM)
    }

    /**
     * 清理 share space 文件夹
     * 每天执行一次即可
     */
    fun cleanShareSpaceFolders(runningServicePaths: ConcurrentHashMap<String, String?>) {
        val lastCleanTime: Long = SharedPrefsUtils.getLong(
            UmsEnv.applicationContext, KEY_LAST_CLEAN_TIME, 0
        ) ?: 0L
        val currentTimeMillis = System.currentTimeMillis()
        // With no saved time the default 0 makes the gap huge, so the first call cleans.
        if (currentTimeMillis - lastCleanTime < CLEAN_TIME) {
            LogUtils.info(TAG, "cleanFileInServiceFolder return, lastCleanTime:$lastCleanTime, currentTimeMillis：currentTimeMillis ")
            return
        }
        // The time is saved before any folder is deleted, so every call in the next 24 hours
        // returns at the check above, whatever this pass removes.
        SharedPrefsUtils.putLong(UmsEnv.applicationContext, KEY_LAST_CLEAN_TIME, currentTimeMillis)

        val shareSpacePath = ServiceSpaceManager.getShareSpacePath(UmsEnv.applicationContext)
        val shareSpaceFolder = File(shareSpacePath)
        cleanFolderForOverTime(shareSpaceFolder, runningServicePaths, ONE_MONTH)
        cleanFolderForOverLimit(shareSpaceFolder, runningServicePaths, CLEAN_FOLDER_NUM)
    }

    private fun cleanFolderForOverTime(
        shareSpaceFolder: File,
        runningServicePaths: ConcurrentHashMap<String, String?>, availableTime: Long,
    ) {
        LogUtils.info(
            TAG, "cleanFolderForOverTime runningServicePaths = $runningServicePaths, availableTime:$availableTime"
        )
        if (!shareSpaceFolder.exists()) {
            LogUtils.debug(TAG, "cleanFolderForOverTime return shareSpaceFolder not exits")
            return
        }
        // Only the direct entries of the share space are checked, and each is removed as a whole
        // tree.
        val fileList = shareSpaceFolder.listFiles() ?: emptyArray()
        val lastModifiedFilePairs = fileList.map { it to it.lastModified() }
        val currentTimeMillis = System.currentTimeMillis()
        // An entry modified 31 days ago exceeds 30 days and is selected; one at exactly 30 days is
        // kept, because the check is strictly greater.
        val overTimeFiles = lastModifiedFilePairs.filter { (_, lastModified) ->
            currentTimeMillis - lastModified > availableTime
        }
        LogUtils.debug(TAG, "cleanFolderForOverTime overTimeFolders size:${overTimeFiles.size}")
        // One exception ends the loop, so the entries after it stay until a later clean.
        runCatching {
            overTimeFiles.forEach {
                // A match needs the exact path string, built from the share space path and the
                // entry name, to be a value in runningServicePaths.
                if (!runningServicePaths.values.contains(it.first.path)) {
                    LogUtils.debug(TAG, "cleanFolderForOverTime: ${it.first.path}")
                    // The Boolean result of deleteRecursively is not read.
                    it.first.deleteRecursively()
                } else {
                    LogUtils.info(TAG, "cleanFolderForOverTime runningServicePaths contains ${it.first}")
                }
            }
        }.onFailure {
            LogUtils.debug(TAG, "cleanFolderForOverTime throwable:${it.message}")
        }
    }

    private fun cleanFolderForOverLimit(
        shareSpaceFolder: File,
        runningServicePaths: ConcurrentHashMap<String, String?>, numMaxFile: Int,
    ) {
        LogUtils.info(TAG, "cleanFolderForOverLimit runningServicePaths = $runningServicePaths, numMaxFolder:$numMaxFile")
        if (!shareSpaceFolder.exists()) {
            LogUtils.debug(TAG, "cleanFolderForOverLimit return dir not exits")
            return
        }
        val fileList = shareSpaceFolder.listFiles() ?: emptyArray()
        val filesSize = fileList.size
        LogUtils.debug(TAG, "cleanFolderForOverLimit current filesSize:$filesSize")
        // At or under the limit nothing is sorted or deleted.
        if (filesSize - numMaxFile > 0) {
            // Oldest first, so the oldest folders are removed
            val lastModifiedFilePairs = fileList.map { it to it.lastModified() }.sortedBy { it.second }
            // Takes the surplus plus 12. With 60 entries and a limit of 50 it picks the 22 oldest,
            // and running folders among them are kept, so fewer may go.
            val overNumFolders = lastModifiedFilePairs.take(filesSize - numMaxFile + 12)
            LogUtils.debug(TAG, "cleanFolderForOverLimit overNumFolders size:${overNumFolders.size}")
            runCatching {
                overNumFolders.forEach {
                    if (!runningServicePaths.values.contains(it.first.path)) {
                        LogUtils.debug(TAG, "cleanFolderForOverLimit: ${it.first.path}")
                        it.first.deleteRecursively()
                    }
                }
            }.onFailure {
                LogUtils.debug(TAG, "cleanFolderForOverLimit throwable:${it.message}")
            }
        }
    }

    private fun cleanFileForOverTime(pathStr: String, availableTime: Long) {
        val pathFolder = File(pathStr)
        if (!pathFolder.exists()) {
            LogUtils.debug(TAG, "cleanFileInServiceFolder return path not exists")
            return
        }
        val fileList: ArrayList<File> = ArrayList()
        // FileUtils.getAllFiles fills fileList from pathFolder, and each file in it is then judged
        // by its own lastModified.
        FileUtils.getAllFiles(pathFolder, fileList)
        LogUtils.debug(TAG, "cleanFileInServiceFolder current size: ${fileList.size}")

        val lastModifiedFilePairs = fileList.map { it to it.lastModified() }
        val currentTimeMillis = System.currentTimeMillis()
        val overTimeFiles = lastModifiedFilePairs.filter { (_, lastModified) ->
            currentTimeMillis - lastModified > availableTime
        }
        LogUtils.debug(TAG, "cleanFileForOverTime overTimeFiles size:${overTimeFiles.size}")
        runCatching {
            overTimeFiles.forEach {
                // The exists check skips files that are already gone; the result of delete is not
                // read, so a file that cannot be deleted stays without a log.
                if (it.first.exists()) {
                    LogUtils.debug(TAG, "cleanFileForOverTime: ${it.first.path}")
                    it.first.delete()
                }
            }
        }.onFailure {
            LogUtils.debug(TAG, "cleanFileForOverTime throwable:${it.message}")
        }
    }

    private fun cleanFileForOverLimit(pathStr: String, numMaxFile: Int) {
        LogUtils.debug(TAG, "cleanFileForOverLimit path = $pathStr, numMaxFile =$numMaxFile")
        val pathFolder = File(pathStr)
        if (!pathFolder.exists()) {
            LogUtils.debug(TAG, "cleanFileForOverLimit return path not exists")
            return
        }
        val fileList: ArrayList<File> = ArrayList()
        FileUtils.getAllFiles(pathFolder, fileList)
        val filesSize: Int = fileList.size
        // Only a count over the limit proceeds, and the extra 12 then deletes 12 more old files.
        if (filesSize - numMaxFile <= 0) return

        // Oldest first, so the oldest files are removed
        val lastModifiedFilePairs = fileList.map { it to it.lastModified() }.sortedBy { it.second }
        println("sortedList  $lastModifiedFilePairs")
        // With 65 files and a limit of 50, the 27 oldest are picked.
        val overNumFolders = lastModifiedFilePairs.take(filesSize - numMaxFile + 12)
        LogUtils.debug(TAG, "cleanFileForOverLimit delete size: ${overNumFolders.size}")
        runCatching {
            overNumFolders.forEach {
                if (it.first.exists()) {
                    LogUtils.debug(TAG, "cleanFileForOverLimit: ${it.first.path}")
                    it.first.delete()
                }
            }
        }.onFailure {
            LogUtils.debug(TAG, "cleanFileForOverLimit throwable:${it.message}")
        }
    }
}
