package com.oplus.pantanal.ums.cardservice

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.utils.AppSettingUtils
import java.io.File
import java.io.FileInputStream

/**
 * Moves the card-service databases of the provider apps that held them before into this app's
 * database folder, once: each provider hands over its files for the migrate method, they are
 * copied beside the databases under a temporary name and renamed into place when the copy is done.
 * The companion object is the lock that the migration and the start-up wait share.
 */
class DatabaseMigration {

    enum class MigrationStatus { DOING, NORMAL_DONE, FORCE_DONE }

    @Volatile
    var status: MigrationStatus = MigrationStatus.DOING

    /** Runs the card-service init once the migration ends (set while start-up waits for it). */
    @Volatile
    var initCallback: (() -> Any?)? = null

    fun markMigrated(context: Context) {
        AppSettingUtils.putSecureInt(context.contentResolver, MIGRATION_KEY, 1)
    }

    /** The temporary paths of the files that the provider at [uri] handed over for [method]. */
    fun collectMigrationData(context: Context, uri: String, method: String): List<String> {
        val result = runCatching { context.contentResolver.call(Uri.parse(uri), method, null, null) }
            .onFailure { LogUtils2.error(TAG, "collectMigrationData $method exception ${it.message}") }
            .getOrNull() ?: return emptyList()
        val paths = mutableListOf<String>()
        for (name in result.keySet()) {
            val descriptor = result.getParcelable(name, ParcelFileDescriptor::class.java) ?: continue
            val target = File(context.getDatabasePath(name).path + MIGRATING_SUFFIX)
            runCatching {
                target.parentFile?.mkdirs()
                FileInputStream(descriptor.fileDescriptor).use { input ->
                    target.outputStream().use { input.copyTo(it) }
                }
                paths.add(target.path)
            }.onFailure { LogUtils2.error(TAG, "collectMigrationData copy $name exception ${it.message}") }
            descriptor.close()
        }
        LogUtils2.debug(TAG, "collectMigrationData $method files = ${paths.size}")
        return paths
    }

    /** Puts the copied files in place of the databases they stand for. */
    fun renameMigratedFiles(context: Context, paths: List<String>) {
        for (path in paths) {
            val source = File(path)
            val target = File(path.removeSuffix(MIGRATING_SUFFIX))
            if (target.exists()) target.delete()
            if (!source.renameTo(target)) LogUtils2.error(TAG, "renameMigratedFiles failed: ${target.name}")
        }
    }

    /** The start-up stopped waiting and opened the databases already, so the copies are dropped. */
    fun renameMigratedFilesForced(context: Context, paths: List<String>) {
        for (path in paths) {
            File(path).delete()
        }
    }

    companion object {
        private const val TAG = "DatabaseMigration"
        const val MIGRATION_KEY = "com.oplus.pantanal.umsDatabaseMigration"
        private const val MIGRATING_SUFFIX = ".migrating"
    }
}
