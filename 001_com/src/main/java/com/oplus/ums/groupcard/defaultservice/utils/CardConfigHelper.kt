/*
 * Queries the card configuration provider with the requested service ids as selection arguments.
 * Each returned row is mapped to a CardConfigInfo, reading columns by name, so a missing or null
 * column becomes null or 0. Any exception during the query or the mapping is logged and gives an
 * empty list.
 */
package com.oplus.ums.groupcard.defaultservice.utils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.oplus.ums.common.logger.LogUtils2
import garsatia.app.bean.CardConfigInfo

/**
 * Reads the card configs of the given services from the app's card configuration provider.
 */
class CardConfigHelper {

    /** The configs of [serviceIds] (comma-separated); none when the provider gives no cursor. */
    fun getCardConfigList(context: Context, serviceIds: String): List<CardConfigInfo> {
        // Empty pieces are dropped: ",a,,b," gives [a, b]. An empty string or one of only commas
        // sends no query at all.
        val ids = serviceIds.split(",").filter { it.isNotEmpty() }
        if (ids.isEmpty()) return emptyList()
        return runCatching {
            // The selection is null and the ids are passed only as selectionArgs, so the provider
            // decides how to match them; use closes the cursor even when the mapping throws.
            context.contentResolver.query(CARD_CONFIG_URI, null, null, ids.toTypedArray(), null)?.use { cursor ->
                val list = ArrayList<CardConfigInfo>(cursor.count)
                while (cursor.moveToNext()) {
                    list.add(cursor.toCardConfigInfo())
                }
                list
            } ?: emptyList()
        }.onFailure {
            LogUtils2.e(TAG, "getCardConfigList error: $it")
        }.getOrDefault(emptyList())
    }

    private fun Cursor.toCardConfigInfo(): CardConfigInfo {
        // getColumnIndex returns -1 when the provider did not return that column.
        fun string(name: String): String? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }
        fun int(name: String): Int = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getInt(it) } ?: 0
        return CardConfigInfo(
            type = int("type"),
            name = string("name"),
            desc = string("desc"),
            size = int("size"),
            packageName = string("packageName"),
            componentName = string("componentName"),
            category = int("category"),
            settingUrl = string("settingUrl"),
            serviceId = string("serviceId"),
        ).apply {
            // preview is not a constructor parameter, so it is set after the object is built.
            preview = string("preview")
        }
    }

    companion object {
        private const val TAG = "CardConfigHelper"
        private val CARD_CONFIG_URI: Uri =
            Uri.parse("content://com.oplus.garsatia.ums.card.configuration.provider/queryCardConfig")
    }
}
