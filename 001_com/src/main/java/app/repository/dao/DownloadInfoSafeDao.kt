/*
 * Wraps a DownloadDao obtained lazily from the LocalRepositoryDatabase singleton so that its calls
 * report failures instead of throwing. The database is fetched through AppContextHolder on first
 * use, and the DAO from downloadDao() on first dao access. Each method runs the delegate in
 * runCatching and passes any Throwable with a database supplier to DatabaseThrowableHandler. It
 * then falls back to an empty list for list reads, null for single lookups, 0L for insertDownload
 * and 0 for updateDownload.
 */
package app.repository.dao

import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import app.service.entity.DownloadInfo

// Delegates to the database's DAO; failures are reported and a default value is returned.
class DownloadInfoSafeDao : DownloadDao {
    /**
     * Resolved on first access, so AppContextHolder must hold the application by the first DAO
     * call, not when this object is built.
     */
    private val databaseLazy by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }

    val database: LocalRepositoryDatabase
        get() = databaseLazy

    private val daoLazy by lazy { database.downloadDao() }

    val dao: DownloadDao
        get() = daoLazy

    override fun getDownloadServiceIds(): List<String?> {
        return kotlin.runCatching {
            dao.getDownloadServiceIds()
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(emptyList())
    }

    /**
     * Returns nothing, so a failed batch insert is visible only through DatabaseThrowableHandler.
     */
    override fun insertDownloads(info: List<DownloadInfo>) {
        kotlin.runCatching {
            dao.insertDownloads(info)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }
    }

    override fun getDownloadByServiceId(serviceId: String): DownloadInfo? {
        return kotlin.runCatching {
            dao.getDownloadByServiceId(serviceId)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrNull()
    }

    /**
     * Takes java.util.ArrayList, matching the overridden signature, and passes the same list
     * through.
     */
    override fun getDownloadsByIds(ids: java.util.ArrayList<String>): List<DownloadInfo> {
        return kotlin.runCatching {
            dao.getDownloadsByIds(ids)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(emptyList())
    }

    override fun getDownloadByVersion(version: Long, serviceId: String): DownloadInfo? {
        return kotlin.runCatching {
            dao.getDownloadByVersion(version, serviceId)
        }.onFailure {
            // Null means either no row for this serviceId and version or a failure already
            // reported.
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrNull()
    }

    override fun insertDownload(info: DownloadInfo): Long {
        return kotlin.runCatching {
            dao.insertDownload(info)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(0L)
    }

    override fun updateDownload(info: DownloadInfo): Int {
        return kotlin.runCatching {
            dao.updateDownload(info)
        }.onFailure {
            DatabaseThrowableHandler.handleDbError({ database }, it)
        }.getOrDefault(0)
    }
}
