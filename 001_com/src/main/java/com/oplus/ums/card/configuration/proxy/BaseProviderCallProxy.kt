package com.oplus.ums.card.configuration.proxy

import android.content.ContentProvider
import android.os.Binder
import com.oplus.garsatia.ums.card.configuration.provider.IProviderCallProxy
import com.oplus.ums.card.common.log.CardLogger

abstract class BaseProviderCallProxy : IProviderCallProxy {
    var host: ContentProvider? = null

    fun notifyChange(path: String) {
        runCatching {
            // Called reflectively so any host exposing notifyChange(String) works; missing method
            // or invoke errors are logged, not thrown.
            host?.javaClass?.getMethod("notifyChange", String::class.java)?.invoke(host, path)
        }.exceptionOrNull()?.let {
            CardLogger.errorWithThrowable(TAG, "notifyChange, invoke callMethod, exception: ", it)
        }
    }

    /**
     * Package of the caller of the host provider; retried with the calling identity cleared when the first lookup fails.
     */
    protected fun getCallingPackage(): String? {
        val provider = host
        if (provider == null) {
            CardLogger.error(TAG, "getCallingPackage fail: null host", false)
            return null
        }
        val result = runCatching { provider.callingPackage }
        val exception = result.exceptionOrNull() ?: return result.getOrNull()
        CardLogger.error(TAG, "getCallingPackage fail:$exception", false)
        // The identity must be restored after the retry so the rest of the call keeps the caller
        // identity.
        val identity = Binder.clearCallingIdentity()
        // This retry is not caught, so a second failure propagates to the caller.
        val callingPackage = try {
            host?.callingPackage
        } finally {
            Binder.restoreCallingIdentity(identity)
        }
        return callingPackage
    }

    override fun setProviderHost(provider: ContentProvider) {
        this.host = provider
    }

    companion object {
        private val TAG = "BaseProviderCallProxy"
    }
}
