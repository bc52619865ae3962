/*
 * Keeps the stored service group priority version in shared preferences in step with two sources:
 * the bundled asset and a file delivered through the FileUpdater callback. loadAssetsConfig does
 * its check on a background coroutine, while onFileUpdated runs on the caller's thread. Both hold
 * the object's write lock for the whole read, compare and store sequence, so the two paths never
 * interleave. Either path ends in updateGroupPriorityStorage, which writes only the version
 * string; nothing else from the parsed config is kept here.
 */
package com.garsatia.server.content.discover.group

import context.AppContextHolder
import com.garsatia.server.common.utils.AcSharedPreferences
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.TraceUtils
import executor.ExecutorProvider
import fileutils.FileReadUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.update.FileUpdater
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock

internal object GroupPriorityUpdater : FileUpdater {

    /**
     * Public so other code can coordinate with these updates; within this object only the write
     * side is taken.
     */
    val lock = ReentrantReadWriteLock()

    /**
     * 从assets加载并校验版本，高于当前存储版本则更新
     */
    fun loadAssetsConfig() {
        // The trace section closes as soon as the coroutine is launched, so it covers scheduling,
        // not the version check itself.
        TraceUtils.begin("SG:GroupPriorityUpdater.loadAssetsConfig")
        LogUtils2.i("GroupPriorityUpdater", "loadAssetsConfig")
        CoroutineScope(ExecutorProvider.cachedDispatcher()).launch {
            lock.writeLock().lock()
            try {
                val curVersion = AcSharedPreferences.getString("service_group_version")
                LogUtils2.i("GroupPriorityUpdater", "curVersion：$curVersion")
                // With no stored version, the asset is applied without comparing versions.
                if (curVersion.isNullOrEmpty()) {
                    updateFromAssets()
                    return@launch
                }
                val app = AppContextHolder.getApplication()
                val newerVersion = FileReadUtils.readerOfAssets(app, "serviceGroupPriority")?.let {
                    GroupPriorityReader.readFirstValidLine(it, "getAssertConfig")
                }
                if (newerVersion.isNullOrEmpty()) {
                    return@launch
                }
                // 比较版本
                if ((curVersion.toIntOrNull() ?: 0) < (newerVersion.toIntOrNull() ?: 0)) {
                    // Removing the key first means that if updateFromAssets stores nothing (IO
                    // error or null version), the next call finds no version and applies the asset
                    // unconditionally.
                    AcSharedPreferences.remove("service_group_version")
                    updateFromAssets()
                }
            } catch (exception: Throwable) {
                // Every Throwable is logged and swallowed here, so the coroutine ends quietly; the
                // finally block still releases the lock.
                if (exception is NullPointerException) {
                    LogUtils2.e("GroupPriorityUpdater", "checkLocalStorage NullPointerException", exception)
                } else {
                    LogUtils2.e("GroupPriorityUpdater", "checkLocalStorage error", exception)
                }
            } finally {
                lock.writeLock().unlock()
            }
        }
        TraceUtils.end()
    }

    /**
     * Parses the asset and stores its version. It takes no lock itself; within this object it is
     * called only under loadAssetsConfig's write lock.
     */
    fun updateFromAssets() {
        val app = AppContextHolder.getApplication()
        val groupPriorityConfig = try {
            GroupPriorityReader.parse(FileReadUtils.readerOfAssets(app, "serviceGroupPriority"))
        } catch (e: IOException) {
            LogUtils2.w("GroupPriorityReader", "loadAssetsConfig wrong:" + e.message)
            null
        }
        groupPriorityConfig?.run {
            LogUtils2.i("GroupPriorityUpdater", "loadAssetsGroup: $version")
            version?.let {
                updateGroupPriorityStorage(it)
            }
        }
    }

    override fun getFileName(): String {
        LogUtils2.i("GroupPriorityUpdater", "checkFileName use service_group_priority")
        return "service_group_priority"
    }

    override fun onFileUpdated(file: File) {
        // Taken on the calling thread, so this call blocks while a loadAssetsConfig coroutine
        // holds the lock. Only IOException is caught below, and other exceptions reach the caller
        // after the lock is released.
        lock.writeLock().lock()
        try {
            val version = FileReadUtils.readerOf(file)?.let {
                GroupPriorityReader.readFirstValidLine(it, "getConfigVersion")
            }
            LogUtils2.i("GroupPriorityUpdater", "checkCloudUpdate version: $version")
            // Skipped unless the first valid line is an integer that isNewerIntVersion reports as
            // newer than the stored version.
            if (version?.toIntOrNull() == null ||
                !FileUpdater.FileUpdaterHelper.isNewerIntVersion(
                    version,
                    AcSharedPreferences.getString("service_group_version"),
                    0
                )
            ) {
                return
            }
            // The file is opened a second time for the full parse. The stored value comes from the
            // parsed version, not from the line compared above.
            val groupPriorityConfig = try {
                GroupPriorityReader.parse(FileReadUtils.readerOf(file))
            } catch (e: IOException) {
                LogUtils2.w("GroupPriorityReader", "parse file wrong:" + e.message)
                null
            }
            LogUtils2.i("GroupPriorityUpdater", "checkCloudUpdate parse: $groupPriorityConfig")
            if (groupPriorityConfig?.version != null) {
                groupPriorityConfig.version?.let {
                    updateGroupPriorityStorage(it)
                }
            }
        } finally {
            lock.writeLock().unlock()
        }
    }

    private fun updateGroupPriorityStorage(newerVersion: String) {
        AcSharedPreferences.putString("service_group_version", newerVersion)
        LogUtils2.i("GroupPriorityUpdater", "updateGroupPriorityStorage over")
    }
}
