/*
 * Forwards a card destruction to the running service. Only when the card is still in
 * serviceCardCacheList and a wrapper is cached for serviceId does it build a default payload and
 * call onDestroy.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.manager.impl.UleServiceWrapper
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardDestroyClosure(
    private val manager: RunningManager,
    private val serviceId: String,
    private val seedlingCardId: String,
    private val pageId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A card already pruned from the list, for example by the destroy-service closure, gets no
        // onDestroy call.
        val anyMatch: Boolean = manager.serviceCardCacheList.any { it.seedlingCardId == seedlingCardId }
        if (anyMatch) {
            val serviceWrapper = manager.getRunningCache().getULEService(serviceId)
            serviceWrapper?.let {
                LogUtils2.log(
                    10,
                    "ule_service",
                    "onDestroy seedlingCardId = $seedlingCardId, pageId = $pageId" +
                            ", aldeVikCode = ${it.aldeVik}, upkPath = ${it.upkPath}"
                )
                // The wrapper, card id and page id are packed into one payload string for the
                // service.
                val payload: String =
                    UleServiceWrapper.buildDefaultPayload(
                        it,
                        seedlingCardId,
                        pageId
                    )
                it.uleService.onDestroy(payload)
            }
        }
    }
}
