/*
 * Reads configuration XML from a ROM update content provider, matching entries by filter name. The
 * query sorts matches by version and reads only the first row. It returns null when the provider
 * is absent, when no row matches, or when any error is thrown.
 */
package app.utils

import android.content.Context
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2

object RomUpdateProvider {
    /**
     * This is the content URI of the provider's update_list table, used both to acquire the client
     * and for the query.
     */
    val updateListUri: Uri = Uri.parse("content://com.oplus.romupdate.provider.db/update_list")

    object UpdateListQuery {
        fun getXmlByFilterName(context: Context, filterName: String): String? = kotlin.run {
            LogUtils2.debug("RUSManager") { "getXmlByFilterName: $filterName" }
            val projection = arrayOf("version", "xml")
            val selectionArgs = arrayOf(filterName)
            var xml: String? = null

            kotlin.runCatching {
                // Here use releases the provider client afterwards. A null client skips the query,
                // so xml stays null.
                context.contentResolver.acquireUnstableContentProviderClient(updateListUri)?.use { update_list ->
                    update_list.query(
                        updateListUri,
                        projection,
                        "filtername=?",
                        selectionArgs,
                        " version DESC"
                    ).use { cursor ->
                        if (cursor != null && cursor.count > 0) {
                            cursor.getColumnIndex("version")
                            // When the xml column is missing the index is -1, and the getString
                            // call below throws into onFailure.
                            val columnIndex2 = cursor.getColumnIndex("xml")
                            // Only the first row (highest version) is read
                            cursor.moveToNext()
                            xml = cursor.getString(columnIndex2)
                        } else {
                            // An empty or null cursor leaves xml as null.
                            LogUtils2.debug("RUSManager") { "app data in provider is empty , not sync from provider" }
                        }
                    }
                }
            }.onFailure {
                // Failures are only logged at debug level, so callers see just a null result.
                LogUtils2.debug("RUSManager", "We can not get Filtrate app data from provider,because of,${it.message}")
            }

            return@run xml
        }
    }
}
