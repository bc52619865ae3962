/*
 * Wraps another SubDomainDao so that exceptions from its calls go to
 * DatabaseThrowableHandler.handleDbError together with the lazily created SettingDatabase. Each
 * method runs the real DAO call inside runCatching. The real DAO is fetched lazily on first use
 * inside that block. Each method then returns the result or a per-method fallback: an empty list,
 * null, 0 or an empty LongArray. No method here uses -1, so a failed count or delete looks the
 * same as zero rows.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.db.service_govern_db.entity.BrandDescInfo
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceSwitchEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SubDomainEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Wraps the sub domain DAO: database errors are reported and a fallback value is returned instead.
 */
class SafeSubDomainDao : SubDomainDao {
    /**
     * Internal rather than private, so code elsewhere in the module can reach the same
     * SettingDatabase instance. Each method reads it outside runCatching, so a getInstance failure
     * propagates instead of being reported.
     */
    internal val database by lazy {
        SettingDatabase.getInstance()
    }

    private val dao by lazy {
        database.getSubdomainDao()
    }

    override fun getAll(): List<SubDomainEntity> {
        // The dao lazy is first touched inside the lambda below, so a failure in getSubdomainDao
        // is reported and replaced by the fallback.
        val db = database
        val result = runCatching { dao.getAll() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        return result.getOrNull() ?: emptyList()
    }

    override fun getRowCount(): Int {
        val db = database
        val result = runCatching { dao.getRowCount() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // 0 on failure, the same as an empty table.
        return result.getOrNull() ?: 0
    }

    override fun listExpiredSubDomains(
        now: Long, expireDuration: Long
    ): List<String> {
        val db = database
        // now and expireDuration pass through unchanged. An error yields an empty list, the same
        // as nothing having expired.
        val result = runCatching { dao.listExpiredSubDomains(now, expireDuration) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        return result.getOrNull() ?: emptyList()
    }

    override fun findBySubDomain(subdomain: String): List<SubDomainEntity>? {
        val db = database
        val result = runCatching { dao.findBySubDomain(subdomain) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // The return type is nullable, yet both a failure and a null result become an empty list,
        // so this method never returns null.
        return result.getOrNull() ?: emptyList()
    }

    override fun findBySubDomainAndBrandCode(subdomain: String, brandCode: String): SubDomainEntity? {
        val db = database
        val result = runCatching { dao.findBySubDomainAndBrandCode(subdomain, brandCode) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Null covers both a missing subdomain and brandCode pair and a failed lookup.
        return result.getOrNull()
    }

    override fun findBrandIcon(brandCode: String): String? {
        val db = database
        val result = runCatching { dao.findBrandIcon(brandCode) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Null means either no icon is stored for brandCode or the query failed.
        return result.getOrNull()
    }

    override fun findSwitchByKey(subdomain: String, brandCode: String): ServiceSwitchEntity? {
        val db = database
        val result = runCatching { dao.findSwitchByKey(subdomain, brandCode) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // No fallback object: null on failure, as for a missing switch row.
        return result.getOrNull()
    }

    override fun findBrandDescs(brandCodes: ArrayList<String>): List<BrandDescInfo>? {
        val db = database
        val result = runCatching { dao.findBrandDescs(brandCodes) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Unlike findByNames, a failure here returns null rather than an empty list.
        return result.getOrNull()
    }

    override fun findByNames(subdomains: List<String>): List<SubDomainEntity> {
        val db = database
        val result = runCatching { dao.findByNames(subdomains) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        return result.getOrNull() ?: emptyList()
    }

    override fun findExpiredSubDomains(
        subdomains: ArrayList<String>,
        now: Long,
        expireDuration: Long
    ): List<String> {
        val db = database
        val result = runCatching { dao.findExpiredSubDomains(subdomains, now, expireDuration) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // An error yields an empty list, so none of the given subdomains is reported as expired.
        return result.getOrNull() ?: emptyList()
    }

    override fun deleteBySubDomains(subdomains: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.deleteBySubDomains(subdomains) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // 0 on failure, the same as deleting nothing.
        return result.getOrNull() ?: 0
    }

    override fun getSupportEntry(subdomain: String, brandCode: String): Int {
        val db = database
        val result = runCatching { dao.getSupportEntry(subdomain, brandCode) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Failure returns 0, indistinguishable from a query result of 0.
        return result.getOrNull() ?: 0
    }

    override fun clear(): Int {
        val db = database
        val result = runCatching { dao.clear() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Falls back to 0, so a failed clear looks like clearing an empty table.
        return result.getOrNull() ?: 0
    }

    override fun insertAll(result: List<SubDomainEntity>): LongArray {
        val db = database
        val outcome = runCatching { dao.insertAll(result) }
        outcome.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Empty array on failure, as in SafeNordeViaDao.insertAll.
        return outcome.getOrNull() ?: LongArray(0)
    }
}
