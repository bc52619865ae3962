/*
 * Builds a log line for a cache update from a package name, a cache-time text and a timestamp,
 * formatted with DateUtils.formatWholeDate only when invoke is called.
 */
package com.oplus.ums.card.middle.ocs

import com.oplus.ums.card.common.DateUtils

class AppCacheUpdateLog(
    val cacheTimestamp: Long,
    val packageName: String,
    val cacheTime: String
) : () -> String? {

    override fun invoke(): String? {
        val cacheUpdatedTimeStr = DateUtils.formatWholeDate(cacheTimestamp)
        return "updateAppCache, packageName: " + packageName + ", cacheTime: " + cacheTime + ", " +
                "lastUpdateTime: $cacheUpdatedTimeStr"
    }
}
