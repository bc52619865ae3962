package com.garsatia.server.repository.support

import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import app.repository.dao.ServiceInfoRepositoryProxy

class ServiceIdResolver {
    val serviceInfoDao = ServiceInfoRepositoryProxy()

    /**
     * The returned Long is whatever insertService yields for the inserted row.
     */
    fun resolveServiceId(serviceInfo: ServiceInfo): Long {
        return serviceInfoDao.insertService(serviceInfo)
    }

}
