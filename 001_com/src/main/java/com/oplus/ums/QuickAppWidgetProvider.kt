/*
 * Registers a content provider whose every operation only logs its own name at verbose level and
 * returns an empty result: zero rows for delete and update, and null for getType, insert and
 * query.
 */
package com.oplus.ums

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2 as LogUtils

class QuickAppWidgetProvider : ContentProvider() {
    /**
     * Reports zero rows affected whatever the uri or selection, so callers see nothing removed.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        LogUtils.v(TAG, "delete")
        return 0
    }

    override fun getType(uri: Uri): String? {
        LogUtils.v(TAG, "getType")
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        LogUtils.v(TAG, "insert")
        return null
    }

    /**
     * Returning true tells the system the provider loaded, so it stays available even though it
     * serves no data.
     */
    override fun onCreate(): Boolean {
        LogUtils.v(TAG, "onCreate")
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        LogUtils.v(TAG, "query")
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        LogUtils.v(TAG, "update")
        return 0
    }

    companion object {
        private const val TAG = "QuickAppWidgetProvider"
    }
}
