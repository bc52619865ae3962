/*
 * A suspend closure that forwards a UI event to a service: it adds the service to the running
 * cache, looks it up, and calls onUIEvent with an empty first argument, the event name and the
 * optional param.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerSyncCardUIEventClosure(
    val aldeVikCode: Long,
    val manager: RunningManager,
    val serviceId: String,
    val event: String,
    val param: String?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        manager.getRunningCache().addService(manager.context, serviceId, aldeVikCode)
        manager.getRunningCache().findService(serviceId)?.let { uleServiceWrapper ->
            LogUtils.i("ule_service", "onUIEvent event = $event, param = $param")
            uleServiceWrapper.uleService.onUIEvent("", event, param)
        }
    }
}
