/*
 * Serves a content provider whose call and query requests go to a CardConfigurationProviderProxy
 * built on demand. onCreate registers as a split-install listener, and onSplitInstalled builds the
 * proxy and wakes threads that getProxy parks on proxyLock for up to five seconds while
 * isDatabaseMigrated is false. The first request that sees migration finished unregisters the
 * listener. The volatile fields are shared between request threads and the install callback.
 */
package com.oplus.garsatia.ums.card.configuration.provider

import android.annotation.SuppressLint
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import com.oplus.pantanal.ums.cardservice.CardServicePluginManager
import com.oplus.garsatia.ums.plugin.SplitInstallListener
import com.oplus.ums.card.configuration.proxy.CardConfigurationProviderProxy
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.CallingPackageUtil

/**
 * Implements card mechanism configuration provider
 */
class CardConfigurationProvider : BaseCallingProxyProvider(), SplitInstallListener {

    companion object {
        private const val TAG = "CardConfigurationProvider"
        private const val AUTHORITY = "com.oplus.garsatia.ums.card.configuration.provider"
    }

    /**
     * Null until loadProviderProxy runs; volatile so getProxy's lock-free fast path sees a proxy
     * written by another thread.
     */
    @Volatile
    private var proxy: CardConfigurationProviderProxy? = null
    /**
     * Guards proxy creation and is also the monitor for wait in getProxy and notifyAll in
     * onSplitInstalled.
     */
    private val proxyLock = Object()

    /**
     * Set in onCreate and cleared by the first call or query that finds migration complete, so
     * later requests skip unregistering.
     */
    @Volatile
    private var isSplitInstallRegistered = false

    /**
     * Returns the cached proxy without locking; otherwise, under proxyLock, waits up to 5000 ms
     * while migration is pending, then loads the proxy only if migration finished and a context
     * exists, else yields null.
     */
    override fun getProxy(): CardConfigurationProviderProxy? {
        return proxy ?: synchronized(proxyLock) {
            // Wait briefly for the plugin install before giving up on the proxy
            if (proxy == null && !CardServicePluginManager.isDatabaseMigrated) {
                (proxyLock as Object).wait(5000L)
                // Checked again because the wait can also end on timeout, not only on notifyAll.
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
        LogUtils.d(TAG, "call($method) from: ${CallingPackageUtil.getCallingPackage(context, extras)}")
        // The return inside this block exits call directly, so getOrNull yields null only after a
        // logged exception.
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
        return "com.oplus.ums.card.configuration.proxy.CardConfigurationProviderProxy"
    }

    /**
     * The field is assigned before onCreate and setProviderHost run, so an exception from either
     * is only logged and the instance stays in proxy.
     */
    override fun loadProviderProxy() {
        LogUtils.d(TAG, "loadProviderProxy")
        runCatching {
            proxy = CardConfigurationProviderProxy()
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
            val uri = Uri.Builder().scheme("content").authority(getAuthority())
                .path(path).build()
            context?.contentResolver?.notifyChange(uri, null, 1 shl 15)
        }.onFailure {
            LogUtils.e(
                TAG,
                "notifyChange error: ",
                it
            )
        }
    }

    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "onCreate")
        CardServicePluginManager.registerSplitInstallListener(this)
        isSplitInstallRegistered = true
        return true
    }

    override fun onSplitInstalled() {
        LogUtils.d(TAG, "onSplitInstalled")
        // Holding proxyLock excludes getProxy's slow path so only one proxy is built, and is
        // required for notifyAll.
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
        return runCatching {
            // Same unregistration as in call; the return below likewise bypasses getOrNull on
            // success.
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
