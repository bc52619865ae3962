/*
 * Runs as a suspend lambda that pushes an UpdateResultEntity into RunningManager. It checks the
 * entity's required fields, makes sure a service exists for the card, and then hands the data to
 * the cache-checked update.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ms.dynamic.manager.beans.UpdateResultEntity
import com.oplus.ums.common.logger.LogUtils2
import kotlinx.coroutines.CoroutineScope

internal class RunningManagerAsyncAllCardUpdateDataClosure(
    private val entity: UpdateResultEntity,
    private val manager: RunningManager
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // update存在的seedlingCard的关联数据。
        if (entity.seedlingCardId == null || entity.data == null || entity.pageId == null || entity.serviceId == null
        ) {
            LogUtils2.e("ULEServiceManager", "syncUpdateExistService, the presence value is null or 0!")
            return
        }
        // instanceId is checked on its own, so the log can tell it apart from the other missing
        // fields. In both cases nothing is created or updated.
        if (entity.instanceId == null) {
            LogUtils2.e("ULEServiceManager", "syncUpdateExistService, entity.instanceId is empty!")
            return
        }
        manager.createServiceIfNeed(entity.serviceId, entity.seedlingCardId, entity.aldeVikCode)
        manager.updateDataAfterCheckCache(
            entity.serviceId,
            entity.seedlingCardId,
            entity.pageId,
            entity.data,
            entity.instanceId,
            entity.updatePolicy
        )
    }
}
