/*
 * Wraps the repo info DAO of a lazily opened local database so that callers get a fallback value
 * instead of an exception. Each override calls the matching DAO method inside try. Any Throwable
 * goes to DatabaseThrowableHandler.handleDbError, and the method then returns 0, 0L, null or an
 * empty list. Some methods turn a null DAO list into an empty list, while others pass null
 * through.
 */
package app.repository.dao

import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import com.garsatia.server.repository.db.local_respository_db.entity.RepoInfo
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * # 应用服务仓库层
 *
 */
class RepoInfoRepository : RepoInfoDao {

    /**
     * Opened on first use. Because that first use happens inside a DAO call's try, a failure to
     * open the database is caught the same way as a query failure.
     */
    private val database by lazy { LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication()) }

    private val repoInfoDao by lazy { getDbHelper().repoInfoDao() }

    private fun getDbHelper() = database

    private fun getLocalRepoInfoDao() = repoInfoDao

    override fun insert(info: RepoInfo): Long {
        return try {
            getLocalRepoInfoDao().insert(info)
        } catch (throwable: Throwable) {
            // The database is passed as a lambda, so it is read only if and when the handler
            // invokes it.
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            0L
        }
    }

    override fun getByHash(hash: String): RepoInfo? {
        return try {
            getLocalRepoInfoDao().getByHash(hash)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            null
        }
    }

    override fun getAllHashes(): List<String> {
        return try {
            // A null list from the DAO becomes empty, so both a failure and a missing result reach
            // the caller as an empty list.
            getLocalRepoInfoDao().getAllHashes() ?: emptyList()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            emptyList()
        }
    }

    /**
     * Unlike getAllHashes, a failure gives null, and the DAO result is passed through unchanged.
     */
    override fun getByHashes(serviceIdList: List<String>): List<RepoInfo>? {
        return try {
            getLocalRepoInfoDao().getByHashes(serviceIdList)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            null
        }
    }

    override fun getByParentPackage(id: String): List<RepoInfo> {
        return try {
            getLocalRepoInfoDao().getByParentPackage(id) ?: emptyList()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            emptyList()
        }
    }

    override fun getByPackageName(serviceId: String): List<RepoInfo>? {
        return try {
            getLocalRepoInfoDao().getByPackageName(serviceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            null
        }
    }

    override fun update(info: RepoInfo): Int {
        return try {
            getLocalRepoInfoDao().update(info)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            0
        }
    }

    override fun deleteByServiceId(id: String): Int {
        return try {
            getLocalRepoInfoDao().deleteByServiceId(id)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            0
        }
    }

    override fun delete(info: RepoInfo): Int {
        return try {
            getLocalRepoInfoDao().delete(info)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            0
        }
    }

    override fun getAllServiceIds(): List<String> {
        return try {
            getLocalRepoInfoDao().getAllServiceIds() ?: emptyList()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            emptyList()
        }
    }

    override fun getAllByPackageName(packageName: String): List<RepoInfo> {
        return try {
            getLocalRepoInfoDao().getAllByPackageName(packageName) ?: emptyList()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            emptyList()
        }
    }

    /**
     * Gives null on failure and also passes a null DAO result through, whereas getAllServiceIds
     * turns both cases into an empty list.
     */
    override fun getAllPackageNames(): List<String>? {
        return try {
            getLocalRepoInfoDao().getAllPackageNames()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            null
        }
    }

    /**
     * The rows of each of [packages] (the rescan's query); null when a query fails.
     */
    fun queryByPackages(packages: List<String>): List<RepoInfo>? {
        // Runs one DAO query per package and joins the results in the order of packages. An empty
        // packages list returns an empty list without opening the database. A failure on any
        // package discards the rows already read and returns null.
        return try {
            packages.flatMap { getLocalRepoInfoDao().getAllByPackageName(it) }
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
            null
        }
    }

    /**
     * Returns null both when no row matches and when the query fails, so callers cannot tell these
     * two cases apart.
     */
    override fun getByVersionAndServiceId(version: Long, serviceId: String): RepoInfo? {
        return try {
            getLocalRepoInfoDao().getByVersionAndServiceId(version,serviceId)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError({ getDbHelper() }, throwable)
           null
        }
    }

    /** The stored upks of a service, every version and status. */
    fun queryAllByServiceId(serviceId: String): List<RepoInfo> = getByParentPackage(serviceId)

    /** The service's resolved upk of the highest version, or null. */
    fun queryByServiceId(serviceId: String): RepoInfo? =
        getByPackageName(serviceId).orEmpty().maxByOrNull { it.versionCode ?: Long.MIN_VALUE }

    /** Updates the row of the upk's hash, else inserts it; the row count or row id, 0 on failure. */
    fun insertOrUpdate(info: RepoInfo): Long =
        if (info.hash != null && getByHash(info.hash!!) != null) update(info).toLong() else insert(info)
}
