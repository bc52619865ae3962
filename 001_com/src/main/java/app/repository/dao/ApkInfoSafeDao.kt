/*
 * Wraps an ApkInfoDao obtained lazily from the LocalRepositoryDatabase singleton so that no call
 * throws to its caller. The database is fetched through AppContextHolder on first use, not at
 * construction, and the DAO on first dao access, which also forces the database. Each method runs
 * its delegate call in runCatching and hands any Throwable and a database supplier to
 * DatabaseThrowableHandler. It then falls back to 0 for update and delete, 0L for insert, an empty
 * list for list reads and null for getByPackageName.
 */
package app.repository.dao

import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import com.garsatia.server.repository.db.local_respository_db.entity.ApkInfo
import com.garsatia.server.repository.util.DatabaseThrowableHandler

// Delegates to the database's DAO; failures are reported and a default value is returned.
class ApkInfoSafeDao : ApkInfoDao {

    /**
     * by lazy is synchronized by default, so concurrent first calls still resolve the database
     * once per instance.
     */
    private val databaseLazy by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }

    val database: LocalRepositoryDatabase
        get() = databaseLazy

    private val daoLazy by lazy { database.apkInfoDao() }

    val dao: ApkInfoDao
        get() = daoLazy

    override fun update(info: ApkInfo): Int {
        return kotlin.runCatching {
            dao.update(info)
        }.onFailure {
            // The database is passed as a lambda, so it is evaluated only if the handler invokes
            // it.
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(0)
    }

    override fun deleteByPackageName(packageName: String): Int {
        return kotlin.runCatching {
            dao.deleteByPackageName(packageName)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(0)
    }

    override fun findAllByPackageName(packageName: String): List<ApkInfo> {
        return kotlin.runCatching {
            dao.findAllByPackageName(packageName)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(emptyList())
    }

    override fun insert(info: ApkInfo): Long {
        return kotlin.runCatching {
            dao.insert(info)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(0L)
    }

    override fun getByPackageName(packageName: String): ApkInfo? {
        return kotlin.runCatching {
            dao.getByPackageName(packageName)
        }.onFailure {
            // Null here means either no matching row or a failure already reported above.
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrNull()
    }

    override fun getAll(): List<ApkInfo> {
        return kotlin.runCatching {
            dao.getAll()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(emptyList())
    }
}
