/*
 * A suspend closure that delivers new card data: it turns the bundle into JSON, then either caches
 * it for later or creates the service, and finally pushes it to a cached card or parks it in a
 * timed cache keyed by service and instance.
 */
package com.oplus.ums.dynamic.manager

import android.os.Bundle
import com.oplus.pantanal.seedling.util.getInstanceId
import com.oplus.ums.common.utils.BundleUtils
import com.oplus.ums.dynamic.utils.StringUtils
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardUpdateDataClosure(
    val data: Bundle,
    val aldeVikCode: Long,
    val manager: RunningManager,
    val serviceId: String,
    val seedlingCardId: String,
    val pageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val bundleData = BundleUtils.bundleToJson(data)
        //如果版本为空,不做ule创建,直接添加到数据缓存
        if (aldeVikCode <= 0) {
            manager.pageDataCache[seedlingCardId] = bundleData
        } else {
            val isCreate = manager.createServiceIfNeed(serviceId, seedlingCardId, aldeVikCode)
            if (isCreate) {
                manager.getRunningCache().findService(serviceId)?.notifyCreate(seedlingCardId, pageId)
            }
        }


        val findCard = manager.serviceCardCacheList.find {
            it.seedlingCardId == seedlingCardId
        }

        // This check runs after both branches above, so data may land in pageDataCache and still
        // be pushed now if the card is already cached.
        if (findCard != null) {
            manager.updateDataAfterCheckCache(serviceId, seedlingCardId, pageId, bundleData, "", 1)
        } else {
            // 不在缓存的,解析到时间,时间有效的,进时间缓存map
            val updateTime = StringUtils.parseUpdateTime(bundleData)
            // With a non-positive parsed time nothing is stored here; otherwise a later entry for
            // the same joined key replaces the earlier pair.
            if (updateTime > 0) {
                val joinServiceInstanceId = StringUtils.joinServiceInstanceId(serviceId, getInstanceId(seedlingCardId))
                manager.timedDataCache[joinServiceInstanceId] = Pair(updateTime, bundleData)
            }
        }
    }
}
