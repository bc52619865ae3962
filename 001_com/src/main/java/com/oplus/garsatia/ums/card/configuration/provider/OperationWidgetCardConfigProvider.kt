/*
 * Forwards call and query on the widget configuration authority to an
 * OperationWidgetConfigProviderProxy that is created lazily. Requests arriving before
 * CardServicePluginManager reports the database migrated block in getProxy for at most 5000 ms on
 * proxyLock, until onSplitInstalled builds the proxy and signals them. The listener registered in
 * onCreate is dropped by the first request after migration. notifyChange lets other code announce
 * changed paths under this authority.
 */
package com.oplus.garsatia.ums.card.configuration.provider

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.card.configuration.proxy.OperationWidgetConfigProviderProxy
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

/**
 * Both request methods swallow and log exceptions, returning null to the client.
 */
class OperationWidgetCardConfigProvider : BaseCallingProxyProvider(), SplitInstallListener {

    companion object {
        private const val TAG = "OperationWidgetCardConfigProvider"
        private const val AUTHORITY = "com.oplus.garsatia.ums.configuration.widget.AppWidgetConfigProvider"
    }

    /**
     * Written only by loadProviderProxy; volatile so readers outside proxyLock see the latest
     * instance.
     */
    @Volatile
    private var proxy: OperationWidgetConfigProviderProxy? = null
    /**
     * Monitor shared by getProxy's timed wait and onSplitInstalled's notifyAll; both hold it while
     * touching proxy.
     */
    private val proxyLock = Object()

    /**
     * True between onCreate and the first request that observes migration done.
     */
    @Volatile
    private var isSplitInstallRegistered = false

    /**
     * Fast path returns an existing proxy; the locked path waits while migration is pending, then
     * builds the proxy if possible. Returns null when the wait times out with migration still
     * pending or context is null.
     */
    override fun getProxy(): OperationWidgetConfigProviderProxy? {
        return proxy ?: synchronized(proxyLock) {
            // Wait briefly for the plugin install before giving up on the proxy
            if (proxy == null && !CardServicePluginManager.isDatabaseMigrated) {
                (proxyLock as Object).wait(5000L)
                // Re-read after waking since the 5000 ms wait may expire without any notifyAll.
                if (CardServicePluginManager.isDatabaseMigrated) {
                    if (proxy != null) {
                        LogUtils.i(TAG, "getProxy, get proxy success after wait.")
                    } else if (context != null) {
                        loadProviderProxy()
                    }
                } else {
                    LogUtils.e(TAG, "getProxy, plugin still not installed after wait")
                }
            } else {
                LogUtils.i(TAG, "getProxy, has proxy or plugin has installed")
                if (proxy == null && context != null) {
                    loadProviderProxy()
                }
            }
            return proxy
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils.d(TAG, "call($method)")
        // On success the inner return leaves call immediately; only a thrown exception reaches
        // onFailure and getOrNull, giving null.
        return runCatching {
            if (isSplitInstallRegistered && CardServicePluginManager.isDatabaseMigrated) {
                CardServicePluginManager.unregisterSplitInstallListener(this)
                isSplitInstallRegistered = false
            }
            return getProxy()?.call(method, arg, extras)
        }.onFailure {
            LogUtils.e(TAG, "query, invoke callMethod, exception, ", it)
        }.getOrNull()
    }

    override fun getAuthority(): String = AUTHORITY


    override fun getProxyClassName(): String {
        return "com.oplus.ums.card.configuration.proxy.OperationWidgetConfigProviderProxy"
    }

    /**
     * Assigns proxy before its onCreate and setProviderHost, so a failure in those is logged while
     * the instance remains in proxy.
     */
    override fun loadProviderProxy() {
        LogUtils.d(TAG, "loadProviderProxy")
        runCatching {
            proxy = OperationWidgetConfigProviderProxy()
            proxy?.onCreate()
            proxy?.setProviderHost(this)
        }.onFailure {
            LogUtils.e(TAG, "loadProviderProxy exception, ", it)
        }
    }

    @SuppressLint("WrongConstant")
    @Keep
    fun notifyChange(path: String) {
        runCatching {
            val uri = Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(getAuthority())
                .path(path).build()
            context?.contentResolver?.notifyChange(uri, null, 1 shl 15)
        }.onFailure {
            LogUtils.e(TAG, "notifyChange error: ", it)
        }
    }

    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "onCreate")
        CardServicePluginManager.registerSplitInstallListener(this)
        isSplitInstallRegistered = true
        return true
    }

    /**
     * Builds the proxy at most once under proxyLock, then wakes every thread blocked in getProxy.
     */
    override fun onSplitInstalled() {
        LogUtils.d(TAG, "onSplitInstalled")
        synchronized(proxyLock) {
            if (proxy == null) {
                loadProviderProxy()
            }
            (proxyLock as Object).notifyAll()
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Mirrors call: unregisters the listener once migration is seen, then delegates to the
        // proxy or returns null.
        return runCatching {
            if (isSplitInstallRegistered && CardServicePluginManager.isDatabaseMigrated) {
                CardServicePluginManager.unregisterSplitInstallListener(this)
                isSplitInstallRegistered = false
            }
            return getProxy()?.query(uri, projection, selection, selectionArgs, sortOrder)
        }.onFailure {
            LogUtils.e(TAG, "query, invoke callMethod, exception, ", it)
        }.getOrNull()
    }

}
