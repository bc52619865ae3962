/*
 * Passes service inserts, reads and deletes straight to one ServiceInfoRepositoryProxy, returning
 * its ids, lists and counts without change.
 */
package com.garsatia.server.repository.support

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import app.repository.dao.ServiceInfoRepositoryProxy

class ServiceIdResolver {
    val serviceInfoDao = ServiceInfoRepositoryProxy()

    /**
     * The id comes from inserting serviceInfo through the proxy, not from reading an existing
     * entry here.
     */
    fun resolveServiceId(serviceInfo: ServiceInfo): Long {
        return serviceInfoDao.insertService(serviceInfo)
    }

    fun getAll(): List<ServiceInfo> = serviceInfoDao.getAllServices()

    /**
     * The array is exactly what the proxy's insertServices returns.
     */
    fun addServices(serviceInfoList: List<ServiceInfo>): LongArray = serviceInfoDao.insertServices(serviceInfoList)

    /**
     * The count is whatever deleteServices on the proxy reports.
     */
    fun deleteServicesByServiceIds(serviceIds: List<String>): Int = serviceInfoDao.deleteServices(serviceIds)

    /** The services whose sub-services are switched per sub-domain and brand (supportType 1). */
    fun getServiceListForSubService(): List<ServiceInfo> = serviceInfoDao.getServicesByQuery()

}
