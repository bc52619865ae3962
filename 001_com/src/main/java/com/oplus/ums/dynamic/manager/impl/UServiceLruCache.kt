/*
 * Caps the number of live ULE services by entry count. Whenever an entry leaves the cache, through
 * eviction, remove, trim or replacement, its service is destroyed.
 */
package com.oplus.ums.dynamic.manager.impl

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import android.util.LruCache

class UServiceLruCache(maxSize: Int) : LruCache<String, UleServiceWrapper>(maxSize) {
    override fun entryRemoved(
        evicted: Boolean,
        key: String,
        oldValue: UleServiceWrapper,
        newValue: UleServiceWrapper?
    ) {
        LogUtils.infoAtLevelUser(TAG, "entryRemoved:key=$key")
        LogUtils.infoAtLevelUser(ULESERVICE_TAG, "destroy")
        // LruCache calls this outside its lock, so destroy runs after the entry is already gone.
        oldValue.uleService.destroy()
    }

    companion object {
        private const val TAG = "UServiceLruCache"
        private const val ULESERVICE_TAG = "ule_service"
    }
}
