/*
 * Wraps the cache DAO of a lazily opened local database. It catches any Throwable from a DAO call,
 * passes it with the database to DatabaseThrowableHandler.handleDbError, and returns 0 or null
 * instead.
 */
package app.repository.dao

import app.service.entity.ApkServiceCacheEntity
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * 服务缓存表的仓库类
 *
 */
class ServiceInfoRepository : ApkServiceCacheDao {
    /**
     * Declared internal rather than private, so other code in the same module can reach the
     * database instance this repository uses.
     */
    internal val database by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }

    private val serviceInfoDao by lazy { getDbHelper().apkServiceCacheDao() }

    private fun getDbHelper() = database

    override fun insert(serviceInfo: ApkServiceCacheEntity): Long {
        return try {
            serviceInfoDao.insert(serviceInfo)
        } catch (throwable: Throwable) {
            // The database itself is passed here, not a lambda as in RepoInfoRepository, so it is
            // resolved before the handler runs.
            DatabaseThrowableHandler.handleDbError(getDbHelper(), throwable)
            0
        }
    }

    override fun deleteExpiredApkServiceCache(time: Long): Int {
        return try {
            serviceInfoDao.deleteExpiredApkServiceCache(time)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(getDbHelper(), throwable)
            0
        }
    }

    override fun getByKeyName(key: String): ApkServiceCacheEntity? {
        return try {
            serviceInfoDao.getByKeyName(key)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(getDbHelper(), throwable)
            null
        }
    }
}
