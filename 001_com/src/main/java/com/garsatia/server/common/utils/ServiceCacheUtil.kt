package com.garsatia.server.common.utils

import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import kotlinx.coroutines.runBlocking

/** The services found by id (service_cache_by_id) whose host is a package that changed are looked up again. */
object ServiceCacheUtil {

    @JvmStatic
    fun clearCache(packageName: String) {
        CloudEntityManager.init()
        val dao = CloudEntityManager.seedlingCacheInfoByIdDao
        runBlocking {
            val ids = dao.queryAll().filter { it.hostName == packageName }.mapNotNull { it.serviceId }
            if (ids.isNotEmpty()) {
                LogUtils2.info("ServiceCacheUtil", "clearCache $packageName: $ids")
                dao.deleteByIds(ids)
            }
        }
    }
}
