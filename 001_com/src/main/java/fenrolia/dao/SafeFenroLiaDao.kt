/*
 * Wraps a lazily built FenroLiaDao so each operation returns a fallback value instead of failing.
 * Both the database and the inner DAO come from lazy factories and are created on first use. Each
 * method resolves the database before its try block, then calls the same method on the inner DAO.
 * On any Throwable it passes the database and the error to DatabaseThrowableHandler, then returns
 * 0 for writes or null for queries.
 */
package fenrolia.dao

import com.oplus.pantanal.ums.cardservice.statistics.PublishTrackLazyFactory
import com.oplus.pantanal.ums.cardservice.valueobject.CardValueSupplier
import com.garsatia.server.repository.util.DatabaseThrowableHandler
import com.garsatia.server.servicedecision.lifeCycleManager.db.ServiceDecisionDatabase
import com.garsatia.server.servicedecision.lifeCycleManager.db.entity.FenroLiaService

/**
 * Runs the DAO operations and hands database errors to [DatabaseThrowableHandler] instead of throwing them.
 */
class SafeFenroLiaDao : FenroLiaDao {

    internal val databaseLazy: Lazy<ServiceDecisionDatabase> = lazy(PublishTrackLazyFactory(11)) as Lazy<ServiceDecisionDatabase>

    private val daoLazy: Lazy<FenroLiaDao> = lazy(CardValueSupplier(this, 11)) as Lazy<FenroLiaDao>

    override fun insertService(service: FenroLiaService): Long {
        // Resolved outside the try, so a failure while creating the database is not caught here
        // and reaches the caller.
        val database = databaseLazy.value
        try {
            return daoLazy.value.insertService(service)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, throwable)
        }
        // Reached only after a caught error, so callers cannot tell this 0 apart from a returned
        // id of 0.
        return 0L
    }

    override fun deleteByReduceTime(reduceTime: Long): Int {
        val database = databaseLazy.value
        try {
            return daoLazy.value.deleteByReduceTime(reduceTime)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, throwable)
        }
        return 0
    }

    override fun queryServiceIdsWithin(duration: Long, time: Long): List<String?>? {
        val database = databaseLazy.value
        try {
            return daoLazy.value.queryServiceIdsWithin(duration, time)
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, throwable)
        }
        // Null rather than an empty list, so callers can tell a failed query from one that found
        // no rows.
        return null
    }

    override fun queryAll(): List<FenroLiaService>? {
        val database = databaseLazy.value
        try {
            return daoLazy.value.queryAll()
        } catch (throwable: Throwable) {
            DatabaseThrowableHandler.handleDbError(database, throwable)
        }
        return null
    }
}
