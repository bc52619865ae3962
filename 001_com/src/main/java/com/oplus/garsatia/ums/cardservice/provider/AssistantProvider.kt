/*
 * Serves a content provider whose only working entry point is call(), which handles two method
 * names: one goes to a lazily created AssistantProviderProxyImpl, and the other relays a call to a
 * second provider named in the extras. onCreate registers this object as a SplitInstallListener.
 * The proxy is then created in one of three ways: at once if CardServicePluginManager reports the
 * database migrated, by onSplitInstalled waking a waiting caller, or by the caller itself after a
 * 5-second wait runs out. The insert, query, update, delete and getType overrides only return null
 * or 0.
 */
package com.oplus.garsatia.ums.cardservice.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.pantanal.ums.cardservice.proxy.AssistantProviderProxyImpl
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.CallingPackageUtil

class AssistantProvider() : ContentProvider(), SplitInstallListener {

    companion object {
        private const val TAG = "AssistantProvider"

        /**
         * call method
         */
        private const val METHOD_LAUNCHER_CONFIG_UPDATE_TIME = "launcherConfigUpdateTime"

        /**
         * call method
         */
        private const val METHOD_CLICK_CALL_BUSINESS_PROVIDER = "clickCallBusinessProvider"

        // 目标业务Provider的URI
        private const val KEY_URI = "uri"

        // 目标业务Provider的方法
        private const val KEY_METHOD = "method"
    }

    /**
     * Created only under lock and only after a null check, so at most one instance is made; while
     * it is null, forwarded calls return null.
     */
    private var assistantProviderProxy: AssistantProviderProxyImpl? = null

    /**
     * Monitor that guards proxy creation and pairs lock.wait in queryLauncherConfigUpdateTime with
     * lock.notifyAll in onSplitInstalled.
     */
    private val lock = Object()

    /**
     * True from onCreate until the first forwarded call finds the listener no longer needed;
     * volatile because it is read and written outside lock.
     */
    @Volatile
    private var isSplitInstallRegistered = false

    /**
     * Reads the target and method name from the bundle and passes the whole bundle, with its "uri"
     * and "method" entries, as extras to the target. It returns null for a missing target, an
     * unavailable provider, a missing method or anything thrown.
     */
    private fun clickCallBusinessProvider(bundle: Bundle?): Bundle? {
        try {
            val uri = bundle?.getString(KEY_URI)
            if (uri.isNullOrEmpty()) {
                LogUtils.error(TAG, "clickCallBusinessProvider error, uri is null or empty!")
                return null
            }
            // This overload of acquireUnstableContentProviderClient takes a String, so the value
            // is used as a provider authority name, not parsed as a Uri.
            val contentProviderClient =
                context?.contentResolver?.acquireUnstableContentProviderClient(
                    uri
                )
            if (contentProviderClient == null) {
                LogUtils.error(
                    TAG,
                    "clickCallBusinessProvider error, providerClient is null"
                )
                return null
            }
            val businessMethod = bundle?.getString(KEY_METHOD)
            if (businessMethod.isNullOrEmpty()) {
                LogUtils.error(
                    TAG,
                    "clickCallBusinessProvider error, businessMethod is null or empty!"
                )
                // Closed by hand because this early return bypasses the use block below.
                contentProviderClient.close()
                return null
            }
            LogUtils.info(
                TAG,
                "clickCallBusinessProvider start,uri:$uri,businessMethod:$businessMethod"
            )
            // use closes the client even if call throws; the exception then falls to the catch
            // below and null is returned.
            return contentProviderClient.use {
                it.call(businessMethod, null, bundle)
            }
        } catch (throwable: Throwable) {
            LogUtils.error(
                TAG, "clickCallBusinessProvider error:$throwable"
            )
        }
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    /**
     * Registration happens here so that a call blocked in lock.wait can later be woken by
     * onSplitInstalled.
     */
    override fun onCreate(): Boolean {
        LogUtils.debug(TAG, "onCreate")
        CardServicePluginManager.registerSplitInstallListener(this)
        isSplitInstallRegistered = true
        return true
    }

    private fun loadAssistantProxy() {
        LogUtils.debug(TAG, "loadAssistantProxy")
        assistantProviderProxy = AssistantProviderProxyImpl()
    }

    /**
     * If the proxy is missing and migration is not done, lock.wait releases lock so
     * onSplitInstalled can enter. For example, if the callback never fires, the caller blocks up
     * to 5000 ms and then creates the proxy anyway.
     */
    private fun queryLauncherConfigUpdateTime(
        method: String, arg: String?, extras: Bundle?
    ): Bundle? {
        synchronized(lock) {
            LogUtils.debug(TAG, "call, callingPackage=${CallingPackageUtil.getCallingPackage(context, extras)}")
            if (assistantProviderProxy == null) {
                if (CardServicePluginManager.isDatabaseMigrated) {
                    loadAssistantProxy()
                    LogUtils.debug(TAG, "call, method=$method")
                } else {
                    LogUtils.error(TAG, "call, serverProviderProxy=null, wait")
                    // 等待 onSplitInstalled 的回调，超时后直接加载
                    lock.wait(5000L)
                    // Reached after notify, timeout or spurious wakeup; the proxy is made here
                    // only if onSplitInstalled did not already make it.
                    if (assistantProviderProxy == null) {
                        loadAssistantProxy()
                    }
                    LogUtils.warn(
                        TAG, "call, assistantProviderProxy=${assistantProviderProxy} after wait"
                    )
                }
            } else {
                LogUtils.debug(TAG, "call, method=$method")
            }
        }
        // Once migration is done or the proxy exists, no caller will wait again, so the listener
        // is removed and the flag stops later calls from removing it twice.
        if (isSplitInstallRegistered && (CardServicePluginManager.isDatabaseMigrated || assistantProviderProxy != null)) {
            CardServicePluginManager.unregisterSplitInstallListener(this)
            isSplitInstallRegistered = false
        }
        // Any exception from the proxy is logged and turned into a null result.
        return try {
            assistantProviderProxy?.call(method, arg, extras)
        } catch (throwable: Throwable) {
            LogUtils.error(TAG, "call, invoke callMethod exception, $throwable")
            null
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils.info(
            TAG, "call, method = $method, arg = $arg, bundle = $extras"
        )
        return when (method) {
            METHOD_LAUNCHER_CONFIG_UPDATE_TIME -> {
                LogUtils.info(TAG, "call, queryLauncherConfigUpdateTime")
                queryLauncherConfigUpdateTime(method, arg, extras)
            }

            METHOD_CLICK_CALL_BUSINESS_PROVIDER -> {
                LogUtils.info(TAG, "call, clickCallBusinessProvider")
                clickCallBusinessProvider(extras)
            }

            else -> {
                LogUtils.error(TAG, "call error, method is not match!")
                null
            }
        }
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    /**
     * Creates the proxy if no caller has yet, then wakes every thread in lock.wait so it continues
     * before its 5-second timeout.
     */
    override fun onSplitInstalled() {
        LogUtils.debug(TAG, "onSplitInstalled")
        synchronized(lock) {
            if (assistantProviderProxy == null) {
                loadAssistantProxy()
            }
            lock.notifyAll()
        }
    }
}
