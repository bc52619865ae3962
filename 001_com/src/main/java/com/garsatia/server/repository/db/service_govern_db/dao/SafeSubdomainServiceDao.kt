/*
 * Forwards each SubdomainServiceDao call to the DAO from ServiceGovernDatabase inside runCatching.
 * The database and the DAO are created lazily on first use and shared by all calls. The database
 * is fetched before runCatching, and the DAO is built inside it, so an error while creating the
 * DAO is also passed to the handler.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.SubdomainServiceEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Same error-swallowing wrapper as SafeSceneResultDao: failures go to DatabaseThrowableHandler and
 * come back as null, zero or an empty array.
 */
class SafeSubdomainServiceDao: SubdomainServiceDao {

    @JvmField val databaseLazy = lazy { ServiceGovernDatabase.getInstance() }
    /**
     * There is no getDao accessor, so every method reads daoLazy.value directly.
     */
    @JvmField val daoLazy = lazy { getDatabase().getSubdomainServiceDao() }
    fun getDatabase(): ServiceGovernDatabase = databaseLazy.value

    /**
     * null covers both a caught failure and a null returned by the inner DAO.
     */
    override fun getAllSubdomainServices(): List<SubdomainServiceEntity>? {
        val db = getDatabase()
        return runCatching {
            daoLazy.value.getAllSubdomainServices()
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    /**
     * A failed insert returns an empty array rather than one id per entity.
     */
    override fun insertSubdomainServices(result: MutableList<SubdomainServiceEntity>): LongArray {
        val db = getDatabase()
        return runCatching {
            daoLazy.value.insertSubdomainServices(result)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: longArrayOf()
    }

    override fun getSubdomainServicesBySubdomain(subdomain: String): List<SubdomainServiceEntity>? {
        val db = getDatabase()
        return runCatching {
            daoLazy.value.getSubdomainServicesBySubdomain(subdomain)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }


    /**
     * On failure this returns null, not an empty list, so callers must check for null.
     */
    override fun getSubdomainServicesByIds(subdomains: List<String>): List<SubdomainServiceEntity>? {
        val db = getDatabase()
        return runCatching {
            daoLazy.value.getSubdomainServicesByIds(subdomains)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull()
    }

    /**
     * Returns 0 when the delete fails, the same as when no subdomain matched.
     */
    override fun deleteSubdomainServices(subdomains: List<String>): Int {
        val db = getDatabase()
        return runCatching {
            daoLazy.value.deleteSubdomainServices(subdomains)
        }.onFailure { DatabaseThrowableHandler.handleDbError(db, it) }.getOrNull() ?: 0
    }

}
