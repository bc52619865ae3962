/*
 * Wraps an ApkServiceDao taken from a lazily created LocalRepositoryDatabase and runs each call
 * inside runCatching. Any Throwable is passed with the database to
 * DatabaseThrowableHandler.handleDbError, and the method then returns an empty list or array,
 * null, or 0. The DAO is obtained from the database on first use.
 */
package app.repository.dao

import android.database.Cursor
import app.service.entity.ApkServiceEntity
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import com.oplus.garsatia.ums.headset.frontplay.ConfigValueSupplier
import com.garsatia.server.repository.util.DatabaseThrowableHandler

// Delegates to the DAO and reports database failures, falling back to empty results.
class SafeServiceInfoRepository: ApkServiceDao {
    /**
     * Created on first access through the supplier cast to Lazy. Each method reads it before
     * runCatching starts, so an exception thrown while creating it is not caught by these
     * wrappers.
     */
    private val database: LocalRepositoryDatabase by (lazy(ConfigValueSupplier(8)) as Lazy<LocalRepositoryDatabase>)
    /**
     * First touched inside a runCatching block, so a failure from apkServiceDao() is reported like
     * a query failure, and the lazy tries again on the next access.
     */
    private val dataSource: ApkServiceDao by lazy { database.apkServiceDao() }

    override fun getAllApkServices(): List<ApkServiceEntity> {
        return database.runCatching {
            dataSource.getAllApkServices()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun queryAllCursor(): Cursor? {
        return database.runCatching {
            dataSource.queryAllCursor()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        }
    }

    override fun queryAllRows(): Cursor? {
        return database.runCatching {
            dataSource.queryAllRows()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        }
    }

    override fun queryByKeys(keys: MutableList<String>): Cursor? {
        return database.runCatching {
            dataSource.queryByKeys(keys)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        }
    }

    /**
     * An empty array on failure: a caller comparing the result length with the input, for example
     * 3 entities, sees 0 instead of 3.
     */
    override fun insertAll(serviceInfoList: MutableList<ApkServiceEntity>): LongArray {
        return database.runCatching {
            dataSource.insertAll(serviceInfoList)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            longArrayOf()
        }
    }

    override fun updateAll(serviceInfoList: MutableList<ApkServiceEntity>): Int {
        return database.runCatching {
            dataSource.updateAll(serviceInfoList)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            0
        }
    }

    /**
     * The elvis turns both a failed query and a null DAO result into an empty list, so this method
     * never returns null despite its nullable type.
     */
    override fun getByIds(keys: ArrayList<String>): List<ApkServiceEntity>? {
        return database.runCatching {
            dataSource.getByIds(keys)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        } ?: emptyList()
    }

    override fun deleteAll(needDeleteList: ArrayList<String>): Int {
        return database.runCatching {
            dataSource.deleteAll(needDeleteList)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            0
        }
    }
}
