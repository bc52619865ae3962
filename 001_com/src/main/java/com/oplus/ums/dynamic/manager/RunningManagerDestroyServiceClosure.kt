/*
 * Tears down one card. It drops the card's page data and cached entries, deletes its stored record
 * on the IO dispatcher, and then decides whether the service should leave the running cache. The
 * list is pruned first, so the card being destroyed never counts as another user of its service.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.common.env.Injector
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.dynamic.utils.SeedlingCardStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RunningManagerDestroyServiceClosure(
    private val manager: RunningManager,
    private val seedlingCardId: String,
    private val serviceId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        manager.pageDataCache.remove(seedlingCardId)
        //  是否还有其他的卡片实例绑定到这个服务上
        manager.serviceCardCacheList.removeIf { it.seedlingCardId == seedlingCardId }
        withContext(Dispatchers.IO) {
            SeedlingCardStore.getInstance(manager.context)
                .deleteCardBySeedlingCardId(seedlingCardId)
        }
        // Example: cached cards A and B both use service S. Destroying A leaves B, so anyMatch is
        // true and S is normally kept.
        val anyMatch: Boolean = manager.serviceCardCacheList.any { it.serviceId == serviceId }

        // 有其他的卡片组件还在使用这个服务的实例,让这个服务在前，不杀了
        if (anyMatch) {
            // Even while other cards share the service, a non-null result from
            // Injector.checkIsDeveloper still removes it from the running cache.
            if (Injector.checkIsDeveloper(serviceId) != null) {
                LogUtils2.i(
                    "ULEServiceManager", "destroyService: uleServiceManagerImpl removeULEService"
                )
                manager.getRunningCache().removeULEService(manager.context, serviceId)
            }
            val sameServiceCardCacheList = manager.serviceCardCacheList.filter {
                it.serviceId == serviceId
            }
            LogUtils2.log(
                10,
                "ULEServiceManager",
                "destroyService: has other SeedlingCard contains same serviceId = $serviceId,sameServiceCardCacheList = $sameServiceCardCacheList"
            )
            return
        }
        LogUtils2.log(10, "ULEServiceManager", "destroyService: $serviceId only one instance")
        manager.getRunningCache().removeULEService(manager.context, serviceId)
    }
}
