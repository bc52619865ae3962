/*
 * Wraps the ContentResolver's provider calls and observer registration so that any exception is
 * caught and logged under TAG instead of reaching the caller. call goes to
 * callProviderByAuthority, which goes to callProviderByUri with ApiUris.baseUri, so all three end
 * in the same ContentResolver.call and fail the same way.
 */
package com.oplus.shortcuts.common.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import com.oplus.shortcuts.api.ApiUris
import com.oplus.shortcuts.common.log.Logger3

/**
 * Calls into the shortcuts app's news provider. A provider that is missing or fails gives null, so
 * callers treat it as "no data".
 */
object ProviderUtils {
    private const val TAG = "ProviderUtils"

    /**
     * Catches every Exception, such as the IllegalArgumentException a resolver throws for an
     * unknown authority, and turns it into null, so a failed call and a provider that returns no
     * Bundle look the same.
     */
    @JvmStatic
    fun callProviderByUri(context: Context, uri: Uri, method: String, arg: String?, extras: Bundle?): Bundle? =
        try {
            context.contentResolver.call(uri, method, arg, extras)
        } catch (e: Exception) {
            Logger3.e(TAG, "call $method on $uri failed: ${e.message}")
            null
        }

    /** Calls [method] on the news provider's authority. */
    @JvmStatic
    fun callProviderByAuthority(context: Context, method: String, arg: String?, extras: Bundle?): Bundle? =
        callProviderByUri(context, ApiUris.baseUri, method, arg, extras)

    /**
     * Same as callProviderByAuthority; it adds no arguments of its own.
     */
    @JvmStatic
    fun call(context: Context, method: String, arg: String?, extras: Bundle?): Bundle? =
        callProviderByAuthority(context, method, arg, extras)

    /**
     * A failed registration is only logged, so the caller can't tell whether the observer will be
     * notified.
     */
    @JvmStatic
    fun registerObserver(context: Context, observer: ContentObserver, uri: Uri, notifyForDescendants: Boolean) {
        try {
            context.contentResolver.registerContentObserver(uri, notifyForDescendants, observer)
        } catch (e: Exception) {
            Logger3.e(TAG, "registerObserver $uri failed: ${e.message}")
        }
    }

    /**
     * As with registration, a failure is logged and swallowed.
     */
    @JvmStatic
    fun unregisterObserver(context: Context, observer: ContentObserver) {
        try {
            context.contentResolver.unregisterContentObserver(observer)
        } catch (e: Exception) {
            Logger3.e(TAG, "unregisterObserver failed: ${e.message}")
        }
    }
}
