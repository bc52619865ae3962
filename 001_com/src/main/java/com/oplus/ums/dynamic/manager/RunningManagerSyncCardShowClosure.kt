/*
 * A suspend closure for a card being shown: it creates the service if needed, replays any cached
 * page data to it, then calls onShow with a default payload.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardShowClosure(
    val aldeVikCode: Long,
    val manager: RunningManager,
    val serviceId: String,
    val seedlingCardId: String,
    val pageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        //这里做兜底创建
        val isCreate = manager.createServiceIfNeed(serviceId, seedlingCardId, aldeVikCode)
        // Only a fresh creation sends notifyCreate and replays pageDataCache, which the
        // update-data closure fills while aldeVikCode is not positive.
        if (isCreate) {
            manager.getRunningCache().findService(serviceId)?.notifyCreate(seedlingCardId, pageId)
            val data = manager.pageDataCache[seedlingCardId]
            if (data != null) {//触发这里onUpdateData,一定在卡片展示之前
                manager.updateDataAfterCheckCache(serviceId, seedlingCardId, pageId, data, "", 1)
            }
        }
        // This runs whether or not the service was just created; if findService returns null,
        // onShow is skipped.
        manager.getRunningCache().findService(serviceId)?.let { uleServiceWrapper ->
            LogUtils.i("ule_service", "onShow seedlingCardId = $seedlingCardId, pageId = $pageId, aldeVikCode = ${uleServiceWrapper.aldeVik} ")
            val payload = uleServiceWrapper.buildDefaultPayload(seedlingCardId, pageId)
            uleServiceWrapper.uleService.onShow(payload)
        }
    }
}
