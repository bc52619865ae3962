package app.update

import com.garsatia.server.lifemanager.cloudconfig.TangramConfigManager
import com.oplus.ums.card.configuration.repository.cloud.CloudVersionLogFunction
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import java.io.File

interface FileUpdater : BaseUpdater {

    fun onFileUpdated(file: File)
    fun onUpdateError(error: Throwable) = FileUpdaterHelper.logUpdateError(error)

    object FileUpdaterHelper {

        /**
         * Check if the new version is newer than the current version.
         * @param defaultCurrentVersion The default current version to use if currentVersion is null or invalid.
         */
        @JvmStatic
        fun isNewerLongVersion(
            newVersionStr: String,
            currentVersionStr: String?,
            defaultCurrentVersion: Long
        ): Boolean {

            // The message object is passed instead of a string, so formatting is deferred to the
            // logger.
            LogUtils2.debug("IFileUpdater",
                DeferredMessage(newVersionStr, currentVersionStr))

            val newVersion = newVersionStr.toLongOrNull()
            // A null or non-numeric current version falls back to the default, e.g. current "abc"
            // with default 0 makes "5" count as newer.
            val currentVersion = currentVersionStr?.toLongOrNull() ?: defaultCurrentVersion
            // A non-numeric new version is never treated as newer, whatever the current version
            // is.
            return if (newVersion != null) {
                // Strictly greater: an equal version is not an update.
                newVersion > currentVersion
            } else {
                LogUtils2.warn("IFileUpdater", "Invalid newVersion format: $newVersionStr")
                false
            }
        }

        /**
         * Check if the new version is newer than the current version.
         * @param defaultCurrentVersion The default current version to use if currentVersion is null or invalid.
         */
        @JvmStatic
        fun isNewerIntVersion(
            newVersionStr: String,
            currentVersionStr: String?,
            defaultCurrentVersion: Int
        ): Boolean {

            LogUtils2.debug("IFileUpdater",
                CloudVersionLogFunction(newVersionStr, currentVersionStr, 1))

            // Same rules as isNewerLongVersion but parsed as Int, so values above Int.MAX_VALUE
            // fail to parse and return false.
            val newVersion = newVersionStr.toIntOrNull()
            val currentVersion = currentVersionStr?.toIntOrNull() ?: defaultCurrentVersion
            return if (newVersion != null) {
                newVersion > currentVersion
            } else {
                LogUtils2.warn("IFileUpdater", "Invalid newVersion format: $newVersionStr")
                false
            }
        }

        /**
         * Handle update error.
         */
        @JvmStatic
        fun logUpdateError(error: Throwable) {
            LogUtils2.info("IFileUpdater", "onUpdateError:$error")
        }

        /** Runs [task] on a worker thread. */
        @JvmStatic
        fun execute(task: () -> Unit) = ThreadPools.execute(task)

        /** Subscribes [updater] to its cloud config. */
        @JvmStatic
        fun register(updater: BaseUpdater) = TangramConfigManager.registerUpdater(updater)
    }
}
