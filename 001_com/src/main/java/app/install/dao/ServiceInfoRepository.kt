/*
 * Wraps the InstallInfoDao taken from PmsDatabase behind the same InstallInfoDao interface, so
 * install records can be read and changed without any failure reaching the caller. The database
 * and then the DAO open lazily on the first method call, because the DAO's initializer reads the
 * database. Every method has the same shape: forward the call, and on a Throwable report it and
 * return a fallback of null, 0, 0L or an empty list. The return value alone therefore cannot tell
 * "no matching row" apart from "the query failed".
 */
package app.install.dao

import app.install.InstallInfo
import com.garsatia.server.repository.db.PmsDatabase
import context.AppContextHolder
import com.garsatia.server.repository.util.DatabaseThrowableHandler

/**
 * Every call goes to the database DAO, and any Throwable is passed to DatabaseThrowableHandler (when
 * the database could be opened) and turned into a neutral value, so callers never see a database exception.
 */
class ServiceInfoRepository : InstallInfoDao {
    /**
     * Lazy, so the database is opened only on first use; the handlers also receive this instance
     * when it could be opened.
     */
    private val database: PmsDatabase by lazy { PmsDatabase.getInstance(AppContextHolder.instance.get()) }
    /**
     * Reading database inside this initializer means a failure to open it is thrown within a
     * method's try block, not at construction. Kotlin lazy does not cache an initializer that
     * threw, so the next call tries to open the database again.
     */
    private val delegate: InstallInfoDao by lazy { database.getInstallInfoDao() }

    override fun getByHash(serviceId: String): InstallInfo? {
        return try {
            delegate.getByHash(serviceId)
        } catch (e: Throwable) {
            // The database goes in as a lambda, so it is evaluated only if the handler calls it.
            // Reading it eagerly here would retry the lazy open inside the catch block, where a
            // second failure would not be caught.
            DatabaseThrowableHandler.handleDbError({ database }, e)
            null
        }
    }

    /**
     * A failure returns 0, the same value as an empty table.
     */
    override fun getCount(): Int {
        return try {
            delegate.getCount()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            0
        }
    }

    override fun getByServiceAndName(id: Long, serviceId: String): InstallInfo? {
        return try {
            delegate.getByServiceAndName(id, serviceId)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            null
        }
    }

    override fun getByUrl(hash: String): InstallInfo? {
        return try {
            delegate.getByUrl(hash)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            null
        }
    }

    /**
     * A failure returns an empty list, the same as no rows; the same holds for the two list
     * queries below.
     */
    override fun getAllSorted(): List<InstallInfo> {
        return try {
            delegate.getAllSorted()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            emptyList()
        }
    }

    override fun getAllRaw(): List<InstallInfo> {
        return try {
            delegate.getAllRaw()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            emptyList()
        }
    }

    override fun getAllInstalled(): List<InstallInfo> {
        return try {
            delegate.getAllInstalled()
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            emptyList()
        }
    }

    /**
     * On failure the id is 0L, not a row id produced by the DAO.
     */
    override fun insertAndGetId(info: InstallInfo): Long {
        return try {
            delegate.insertAndGetId(info)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            0L
        }
    }

    /**
     * The cutoff goes to the DAO unchanged, so the window is whatever millisecond value the caller
     * computes, despite the parameter name.
     */
    override fun getByLastUsedSince(threeMonthsAgoMillis: Long): List<InstallInfo> {
        return try {
            delegate.getByLastUsedSince(threeMonthsAgoMillis)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            emptyList()
        }
    }

    /**
     * A failure returns 0 affected rows, the same as an update that matched nothing; deleteRow
     * behaves the same way.
     */
    override fun updateRow(info: InstallInfo): Int {
        return try {
            delegate.updateRow(info)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            0
        }
    }

    override fun deleteRow(info: InstallInfo): Int {
        return try {
            delegate.deleteRow(info)
        } catch (e: Throwable) {
            DatabaseThrowableHandler.handleDbError({ database }, e)
            0
        }
    }
}
