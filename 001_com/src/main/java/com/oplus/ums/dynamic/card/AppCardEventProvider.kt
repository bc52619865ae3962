/*
 * Accepts UI events for cards through ContentProvider.call and passes them to the running service,
 * but only when the caller holds the assistant permission. The table methods do nothing. Both
 * onCreate and the dispatch go through the RunningServiceHelper singleton.
 */
package com.oplus.ums.dynamic.card

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.oplus.ums.common.utils.BundleUtils
import com.oplus.ums.common.utils.CallingPackageUtil
import com.oplus.ums.dynamic.manager.RunningServiceHelper

class AppCardEventProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        LogUtils.d(TAG, "onCreate")
        // The running service is created as soon as the provider loads, and returning true reports
        // a successful start.
        RunningServiceHelper.getInstance().createRunningService()
        return true
    }

    /**
     * No data is exposed: query, getType and insert return null, and delete and update report zero
     * rows.
     */
    override fun query(
        uri: Uri, projection: Array<String?>?, selection: String?, selectionArgs: Array<String?>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?
    ): Int {
        return 0
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        LogUtils.d(TAG, "call method: $method, arg: $arg, extras: " + BundleUtils.bundleToJson(extras ?: Bundle()) + ",call, callingPackage=" + CallingPackageUtil.getCallingPackage(context, extras))
        val context: Context? = getContext()
        // If the context is null or the caller lacks the permission, the event is dropped silently
        // and the call still returns normally.
        if (context != null && context.checkCallingPermission("com.oplus.permission.safe.ASSISTANT") == PackageManager.PERMISSION_GRANTED) {
            dispatchUiEvent(extras, method)
        }
        // The base ContentProvider.call returns null, so callers get no result bundle either way.
        return super.call(method, arg, extras)
    }

    companion object {
        const val TAG = "AppCardEventProvider"

        /** Hands the UI event [method] of a card, with its [extras], to the running service. */
        @JvmStatic
        fun dispatchUiEvent(extras: Bundle?, method: String) {
            RunningServiceHelper.getInstance().runWhenBound {
                RunningServiceHelper.getInstance().runningService?.asyncUIEvent(
                    extras?.getString("seedling_preserve_key_service_id"),
                    method,
                    extras?.getInt("seedling_preserve_key_version_code")?.toLong() ?: 0L,
                    extras?.let { BundleUtils.bundleToJson(it) }
                )
                // Every dispatched event ends with postUnbindMsg, the same pairing that the card
                // callbacks use.
                RunningServiceHelper.getInstance().postUnbindMsg()
            }
        }
    }
}
