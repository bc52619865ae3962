/*
 * Raises stored cloud entities to newer cached versions. For each cached seedling entry whose
 * service id matches a stored service, it looks up the cloud entity with that id and copies over
 * the cached version code and supported-entry count, then saves the row. This happens only when
 * the cache is newer and supports at least one entry. The service list is read once, before the
 * loop.
 */
package com.garsatia.server.content.discover.net

import cloud.CloudEntityManager
import cloud.CloudEntityStore
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.support.ServiceIdResolver
import kotlinx.coroutines.CoroutineScope
import app.seedling.SeedlingCacheInfo

internal class QueryCloudResultUpdateNordeViaVersionCodeClosure(
    private val data: List<SeedlingCacheInfo>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CloudEntityManager.init()
        val serviceInfos = ServiceIdResolver().serviceInfoDao.getAllServices()
        data.forEach { item ->
            val isExist = serviceInfos.find { it.serviceId == item.serviceId } != null
            LogUtils2.info(TAG, "isExist = $isExist")
            if (isExist) {
                CloudEntityStore.init()
                // A null result means there is no cloud row for this service, so the item is
                // skipped.
                val cloudEntity = CloudEntityStore.nordeViaDao().findByServiceId(item.serviceId)
                LogUtils2.debug(TAG, CacheInfoLogSupplier(item))
                cloudEntity?.let { entity ->
                    // Only upgrade to a newer cloud version that supports at least one entry
                    if (entity.versionCode < item.versionCode && item.supportEntry > 0) {
                        // For example, stored 3 and cached 5 with supportEntry 2 copies both
                        // fields; supportEntry 0, or a cached version of 3, leaves the row
                        // untouched.
                        entity.versionCode = item.versionCode
                        entity.supportEntry = item.supportEntry
                        CloudEntityStore.init()
                        val result = CloudEntityStore.nordeViaDao().updateEntity(entity)
                        LogUtils2.info(TAG, "cloudEntity result = $result versionCode = ${entity.versionCode} supportEntry = ${entity.supportEntry}")
                    }
                }
            }
        }
    }
}

private const val TAG = "QueryCloudResult"
