package com.oplus.ums.dynamic.manager.impl

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import o.h_2

class UServiceLruCache(maxSize: Int) : h_2<String, UleServiceWrapper>(maxSize) {
    /**
     * Called for every entry leaving the cache, whether removed, evicted or trimmed, so each
     * departing wrapper's ULEService is destroyed here.
     */
    override fun a(
        key: String,
        oldValue: UleServiceWrapper,
        newValue: UleServiceWrapper?
    ) {
        LogUtils.infoAtLevelUser(TAG, "entryRemoved:key=$key")
        LogUtils.infoAtLevelUser(ULESERVICE_TAG, "destroy")
        oldValue.uleService.destroy()
    }

    companion object {
        private const val TAG = "UServiceLruCache"
        private const val ULESERVICE_TAG = "ule_service"
    }
}
