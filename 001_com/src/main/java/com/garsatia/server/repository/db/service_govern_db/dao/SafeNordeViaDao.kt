/*
 * Wraps another NordeViaDao so that exceptions thrown by its queries and writes are reported
 * rather than passed on. Each method reads the lazily created SettingDatabase and runs the
 * matching call on the lazily fetched real DAO inside runCatching. It hands any throwable, with
 * the database, to DatabaseThrowableHandler.handleDbError. It then returns the result, or a fixed
 * fallback that differs by method: an empty list, null, 0, -1 or an empty LongArray. Callers must
 * therefore know which fallback their method uses to tell a failure from a real result.
 */
package com.garsatia.server.repository.db.service_govern_db.dao

import com.garsatia.server.repository.db.SettingDatabase
import com.garsatia.server.repository.entry.NordeViaEntity
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Wraps the fluid cloud DAO: database errors are reported and a fallback value is returned instead.
 */
class SafeNordeViaDao : NordeViaDao {
    /**
     * The lazy delegate is synchronized by default, so the instance is created once per
     * SafeNordeViaDao. Every method shares it as the handle passed to the error handler.
     */
    private val database by lazy {
        SettingDatabase.getInstance()
    }

    /**
     * Also lazy; if SettingDatabase.getInstance() throws here, the error escapes, because it is
     * raised before any runCatching.
     */
    private val dao by lazy {
        database.getNordeViaDao()
    }

    override fun getAllEntities(): List<NordeViaEntity> {
        // Reading database here forces its creation outside runCatching, so a getInstance failure
        // propagates to the caller. The dao lazy is first touched inside the lambda, so a failure
        // in getNordeViaDao is reported and replaced by the fallback like any query error.
        val db = database
        val result = runCatching { dao.getAllEntities() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // The elvis also replaces a successful null, so a failed query and an empty table both
        // yield an empty list.
        return result.getOrNull() ?: emptyList()
    }

    override fun findByServiceId(serviceId: String): NordeViaEntity? {
        val db = database
        val result = runCatching { dao.findByServiceId(serviceId) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // No fallback: null means either that no row matches serviceId or that the lookup failed.
        return result.getOrNull()
    }

    override fun findPrivilegedServiceIds(): List<String> {
        val db = database
        val result = runCatching { dao.findPrivilegedServiceIds() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        return result.getOrNull() ?: emptyList()
    }

    override fun findByServiceIds(serviceIds: List<String>): List<NordeViaEntity>? {
        val db = database
        val result = runCatching { dao.findByServiceIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Null here covers both a failure and a null result from the underlying DAO.
        return result.getOrNull()
    }

    override fun deleteByServiceId(serviceId: String): Int {
        val db = database
        val result = runCatching { dao.deleteByServiceId(serviceId) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Failure returns 0, the same value as a delete that matched no row.
        return result.getOrNull() ?: 0
    }

    override fun upsertAll(result: List<NordeViaEntity>): LongArray {
        val db = database
        val outcome = runCatching { dao.upsertAll(result) }
        outcome.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Failure gives an empty array rather than null, so callers can use the result without a
        // null check.
        return outcome.getOrNull() ?: LongArray(0)
    }

    override fun getSwitchByServiceId(serviceId: String): Int {
        val db = database
        val result = runCatching { dao.getSwitchByServiceId(serviceId) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Failure yields -1, which callers must tell apart from any real switch value read from
        // the table.
        return result.getOrNull() ?: -1
    }

    override fun updateStatusForIds(closeEntry: Int, newSwitchStatus: Int, serviceIds: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.updateStatusForIds(closeEntry, newSwitchStatus, serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Update counts fall back to -1, so a failure differs from no rows changed. For example,
        // three unknown ids give 0, while a thrown error gives -1.
        return result.getOrNull() ?: -1
    }

    override fun findByIds(serviceIds: ArrayList<String>): List<NordeViaEntity>? {
        val db = database
        val result = runCatching { dao.findByIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // These list lookups return null on failure, unlike getAll and findPrivilegedServiceIds,
        // which return an empty list.
        return result.getOrNull()
    }

    override fun updateSwitch(closeEntry: Int, newSwitch: Int, serviceId: String): Int {
        val db = database
        val result = runCatching { dao.updateSwitch(closeEntry, newSwitch, serviceId) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Same -1 failure marker as the bulk update above.
        return result.getOrNull() ?: -1
    }

    override fun switchOnByIds(serviceIds: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.switchOnByIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // -1 on failure, so a result of 0 still means the call ran but changed nothing.
        return result.getOrNull() ?: -1
    }

    override fun getAllServices(): List<NordeViaEntity>? {
        val db = database
        val result = runCatching { dao.getAllServices() }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Null on failure, like findByIds and findByServiceIds.
        return result.getOrNull()
    }

    override fun updateEntity(entity: NordeViaEntity): Int {
        val db = database
        val result = runCatching { dao.updateEntity(entity) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // -1 on failure, distinct from the 0 a successful update returns when it matches no row.
        return result.getOrNull() ?: -1
    }

    override fun insertAll(result: List<NordeViaEntity>): LongArray {
        val db = database
        val outcome = runCatching { dao.insertAll(result) }
        outcome.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Same empty-array fallback as upsertAll.
        return outcome.getOrNull() ?: LongArray(0)
    }

    override fun markThirdTypeByIds(serviceIds: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.markThirdTypeByIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // -1 on failure, matching the other update methods.
        return result.getOrNull() ?: -1
    }

    override fun updateServiceTypeByIds(serviceType: Int, serviceIds: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.updateServiceTypeByIds(serviceType, serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        return result.getOrNull() ?: -1
    }

    override fun markDeletedByServiceId(serviceId: String): Int {
        val db = database
        val result = runCatching { dao.markDeletedByServiceId(serviceId) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // A single-id soft delete reports failure as -1, unlike deleteByServiceId, which reports
        // it as 0.
        return result.getOrNull() ?: -1
    }

    override fun unmarkDeletedByIds(serviceIds: ArrayList<String>): Int {
        val db = database
        val result = runCatching { dao.unmarkDeletedByIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // Unlike the other bulk updates, this falls back to 0, so a failure looks the same as no
        // rows restored.
        return result.getOrNull() ?: 0
    }

    override fun deleteByServiceIds(serviceIds: List<String>): Int {
        val db = database
        val result = runCatching { dao.deleteByServiceIds(serviceIds) }
        result.exceptionOrNull()?.let { DatabaseThrowableHandler.handleDbError(db, it) }
        // -1 on failure, whereas the single-id deleteByServiceId returns 0.
        return result.getOrNull() ?: -1
    }
}
