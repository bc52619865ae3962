/*
 * A suspend closure that sends onHide for a card: on the first cached card matching the seedling
 * card id, it looks up the service and passes it a default payload.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardHideClosure(
    val manager: RunningManager,
    val serviceId: String,
    val seedlingCardId: String,
    val pageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        manager.serviceCardCacheList.forEach {
            // 只有卡片仍在缓存中时才通知onHide
            if (it.seedlingCardId == seedlingCardId) {
                manager.getRunningCache().findService(serviceId)?.let { uleServiceWrapper ->
                    LogUtils.i("ule_service", "onHide seedlingCardId = $seedlingCardId, pageId = $pageId, aldeVikCode = ${uleServiceWrapper.aldeVik} ")
                    val payload = uleServiceWrapper.buildDefaultPayload(seedlingCardId, pageId)
                    uleServiceWrapper.uleService.onHide(payload)
                }
                // This returns after the first matching card, so duplicate cache entries fire
                // onHide only once; with no match, nothing is sent.
                return
            }
        }
    }
}
