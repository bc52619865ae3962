/*
 * Holds a process-wide list of migrated subdomain switches. updateCache replaces the whole list
 * under a lock, and an empty input leaves the current entries untouched.
 */
package com.garsatia.server.setting.backup.utils

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import cloud.XiaobuAdviceEntity

object SubdomainMoveCache {
    @JvmField
    val cachedDatas = ArrayList<XiaobuAdviceEntity>()

    @JvmStatic
    @Synchronized
    fun updateCache(moveDatas: ArrayList<XiaobuAdviceEntity>) {
        LogUtils.d(TAG) { "updateCache moveDatas: $moveDatas" }
        if (moveDatas.isEmpty()) return
        cachedDatas.clear()
        cachedDatas.addAll(moveDatas)
    }

    private const val TAG = "SubDomainMoveCacheCenter"
}
