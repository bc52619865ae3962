/*
 * Keeps one boolean status per StatusType in a shared private preferences file and pushes it to
 * registered callbacks whenever a content URI reports a change. Subclasses supply the URI, log
 * tag, type and refreshStatus, which reads the live value and stores it through updateStatus;
 * getSavedStatus then reads that stored copy back. A single ContentObserver is registered by
 * addObserver and unregistered once the last callback is removed. Its onChange moves the work to
 * an IO thread, refreshes, clears the pending flag and notifies every callback, then retries once
 * after three seconds if the refresh returned false.
 */
package status

import android.content.Context
import android.content.SharedPreferences
import android.database.ContentObserver
import android.net.Uri
import app.groupcard.broadcast.ThreadDispatcher
import app.groupcard.permission.StatusType
import app.groupcard.permission.StatusCallback
import com.oplus.groupcard.plugin.utils.GCPLog
import garsatia.app.groupcard.CardGroupSdk
import garsatia.app.groupcard.plugin.CardGroupReflectUtils
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseStatusChecker {

    companion object {
        /**
         * Delay before the single retry that follows a failed refresh in onChange.
         */
        private const val RETRY_DELAY_MILLIS = 3000L
    }

    /**
     * Opened during construction, so resolveContext must already return a context then; every
     * checker shares this file, each under the key getStatusEnum().toString().
     */
    private val prefs: SharedPreferences =
        resolveContext().getSharedPreferences("GroupCardSharedPreferences", Context.MODE_PRIVATE)

    /**
     * Set by subclasses when their source could not be reached; the observer clears it after every
     * change, whatever the refresh returned.
     */
    private var pending = false
    /**
     * Copy-on-write, so notifyStatus can iterate while callbacks are added or removed on another
     * thread.
     */
    private val callbacks = CopyOnWriteArrayList<StatusCallback>()

    /**
     * With a null Handler, onChange is not tied to a looper, so the refresh is posted to the IO
     * dispatcher instead of running in the callback.
     */
    private inner class StatusObserver : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            ThreadDispatcher.postIo { onStatusChanged(this@BaseStatusChecker) }
        }

        private fun onStatusChanged(checker: BaseStatusChecker) {
            val isFirstRefreshSuccess = checker.refreshStatus(checker.resolveContext(), true)
            GCPLog.info(
                checker.getLogTag(),
                "onChange, statusEnum: ${checker.getStatusEnum()}, currentStatus=${checker.getSavedStatus()},refreshResult=$isFirstRefreshSuccess "
            )
            // Cleared even when the refresh failed; the retry's refresh may set it again.
            checker.pending = false
            checker.notifyStatus()
            // Only one retry is scheduled, and its result is not checked, so a second failure
            // leaves the stored value unchanged and callbacks receive it again.
            if (!isFirstRefreshSuccess) {
                ThreadDispatcher.postIoDelayed({
                    retryRefresh(checker)
                }, RETRY_DELAY_MILLIS)
            }
        }

        private fun retryRefresh(checker: BaseStatusChecker) {
            val retryResult = checker.refreshStatus(checker.resolveContext(), true)
            GCPLog.info(
                checker.getLogTag(),
                "onChange,retry,statusEnum: ${checker.getStatusEnum()}, currentStatus=${checker.getSavedStatus()},retryResult=$retryResult "
            )
            checker.notifyStatus()
        }
    }

    fun isPending(): Boolean {
        return pending
    }

    fun setPending(isPending: Boolean) {
        pending = isPending
    }

    internal abstract fun getLogTag(): String

    internal abstract fun getStatusUri(context: Context): Uri

    fun updateStatus(status: Boolean) {
        saveStatus(status)
    }

    /**
     * One observer per checker is shared by all callbacks; it is unregistered only once the last
     * callback has been removed.
     */
    private val observer: StatusObserver = StatusObserver()

    /**
     * Returns true only when the live value was read and saved; a false return from the observer's
     * first refresh triggers the delayed retry.
     */
    abstract fun refreshStatus(context: Context, isFirstRefresh: Boolean = false): Boolean

    internal abstract fun getStatusEnum(): StatusType

    fun getSavedStatus(): Boolean {
        // Returns false until a value has been saved for this type.
        return prefs.getBoolean(getStatusEnum().toString(), false)
    }

    fun notifyStatus() {
        // The status is read again for each callback; an exception from any callback ends the
        // loop, so callbacks after it miss this notification.
        runCatching {
            callbacks.forEach { callback ->
                val status = getSavedStatus()
                notifyCallback(status, callback)
            }
        }.onFailure {
            GCPLog.error(
                getLogTag(),
                "notifyStatus statusEnum: ${getStatusEnum()} error: $it"
            )
        }
    }

    open fun notifyCallback(status: Boolean, permissionCallback: StatusCallback) {
        permissionCallback.onPermissionChanged(getStatusEnum(), status)
    }

    open fun addObserver(context: Context, permissionCallback: StatusCallback) {
        GCPLog.debug(getLogTag(), "setObserver")
        // Duplicates are not filtered, so a callback added twice is notified twice and must be
        // removed twice.
        callbacks.add(permissionCallback)
        runCatching {
            // Registration runs on every call; if it fails, the error is only logged and the
            // callback stays in the list.
            context.contentResolver.registerContentObserver(
                getStatusUri(context),
                false,
                observer
            )
        }.onFailure {
            GCPLog.error(getLogTag(), "setObserver error: $it")
        }
    }

    open fun removeObserver(context: Context, permissionCallback: StatusCallback) {
        GCPLog.debug(getLogTag(), "removeObserver")
        callbacks.remove(permissionCallback)
        // The shared observer stays registered while any callback remains.
        if (callbacks.isNotEmpty()) return
        runCatching {
            context.contentResolver.unregisterContentObserver(observer)
        }.onFailure {
            GCPLog.error(getLogTag(), "removeObserver error: $it")
        }
    }

    open fun saveStatus(status: Boolean) {
        // commit writes synchronously, so a getSavedStatus call right after this sees the new
        // value.
        prefs.edit().putBoolean(getStatusEnum().toString(), status).commit()
        GCPLog.info(getLogTag(), "save ${getStatusEnum()}: $status to sp")
    }

    private fun resolveContext(): Context {
        // Prefers the plugin context and falls back to the application context when it is null.
        return CardGroupReflectUtils.getPluginContext() ?: CardGroupSdk.appContext
    }
}
