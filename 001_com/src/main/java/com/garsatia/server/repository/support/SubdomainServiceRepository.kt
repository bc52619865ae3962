/*
 * Implements SubdomainServiceDao over a SafeSubdomainServiceDao that the repository creates and
 * holds itself, covering listing, inserting, looking up by subdomain or by ids, and deleting.
 */
package com.garsatia.server.repository.support

import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.dao.SubdomainServiceDao
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity

/**
 * Delegates every call unchanged to one SafeSubdomainServiceDao, so null results, ids and counts pass
 * straight through.
 */
class SubdomainServiceRepository : SubdomainServiceDao {
    /**
     * Made per repository instance, so two repositories never share this DAO object.
     */
    val subdomainDao: SafeSubdomainServiceDao = SafeSubdomainServiceDao()

    override fun getAllSubdomainServices(): List<SubdomainServiceEntity>? {
        return subdomainDao.getAllSubdomainServices()
    }

    override fun insertSubdomainServices(serviceInfoList: List<SubdomainServiceEntity>): LongArray {
        // The only call that changes its argument: the list is copied into a new mutable list
        // before it reaches the DAO.
        return subdomainDao.insertSubdomainServices(serviceInfoList.toMutableList())
    }

    /**
     * Null and empty results both pass through, so callers must handle null here as well as an
     * empty list.
     */
    override fun getSubdomainServicesBySubdomain(subdomain: String): List<SubdomainServiceEntity>? {
        return subdomainDao.getSubdomainServicesBySubdomain(subdomain)
    }

    /**
     * The subdomains list goes to the DAO without a copy.
     */
    override fun getSubdomainServicesByIds(subdomains: List<String>): List<SubdomainServiceEntity>? {
        return subdomainDao.getSubdomainServicesByIds(subdomains)
    }

    /**
     * Returns the DAO's count as is; no check is made on it here.
     */
    override fun deleteSubdomainServices(subdomains: List<String>): Int {
        return subdomainDao.deleteSubdomainServices(subdomains)
    }
}
