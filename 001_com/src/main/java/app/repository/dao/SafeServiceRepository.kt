/*
 * Forwards each ServiceDao call to a lazily obtained DAO inside runCatching. Any Throwable is
 * reported through DatabaseThrowableHandler.handleDbError together with the database, and the
 * method returns an empty list, null or 0 instead. The database is created on first access, and
 * the DAO's supplier is given this repository instance. Results cover service keys and IDs,
 * ServiceEntity rows, ServiceWithCards results and a count.
 */
package app.repository.dao

import app.service.entity.ServiceEntity
import app.service.entity.ServiceWithCards
import com.garsatia.server.repository.db.LocalRepositoryDatabase
import androidx.window.layout.RpkTaskSupplier
import com.oplus.ums.common.thread.ServiceFactory
import com.garsatia.server.repository.util.DatabaseThrowableHandler

// Delegates to the DAO and reports database failures, falling back to empty results.
class SafeServiceRepository: ServiceDao {
    /**
     * Internal rather than private, so other code in the module can read it. It is evaluated
     * before each runCatching block, so a failure while first creating it propagates out of these
     * methods.
     */
    internal val database: LocalRepositoryDatabase by (lazy(ServiceFactory(5)) as Lazy<LocalRepositoryDatabase>)
    /**
     * Its supplier receives this repository. It is first touched inside a runCatching block, so a
     * failure while creating it is reported and yields the fallback value, and the lazy tries
     * again on the next access.
     */
    private val dataSource: ServiceDao by (lazy(RpkTaskSupplier(this, 8)) as Lazy<ServiceDao>)

    override fun getAllServiceKeys(): List<String> {
        return database.runCatching {
            dataSource.getAllServiceKeys()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getByServiceIds(serviceIds: ArrayList<String>): List<ServiceEntity> {
        return database.runCatching {
            dataSource.getByServiceIds(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getCardInfosByServiceIds(serviceIds: MutableList<String>): List<ServiceWithCards> {
        return database.runCatching {
            dataSource.getCardInfosByServiceIds(serviceIds)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    /**
     * Null covers both a missing service and a failed query, so a null check cannot tell the two
     * apart.
     */
    override fun getCardInfoByServiceId(serviceId: String): ServiceWithCards? {
        return database.runCatching {
            dataSource.getCardInfoByServiceId(serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        }
    }

    override fun getEntityByServiceId(serviceId: String): ServiceEntity? {
        return database.runCatching {
            dataSource.getEntityByServiceId(serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            null
        }
    }

    /**
     * Takes entities rather than names and returns Long values. On failure the list is empty
     * rather than holding one entry per input entity.
     */
    override fun getByPackageNames(serviceEntityList: ArrayList<ServiceEntity>): List<Long> {
        return database.runCatching {
            dataSource.getByPackageNames(serviceEntityList)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getCardInfosByPackageNames(actions: MutableList<String>): List<ServiceWithCards> {
        return database.runCatching {
            dataSource.getCardInfosByPackageNames(actions)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getAllEntities(): List<ServiceEntity> {
        return database.runCatching {
            dataSource.getAllEntities()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getAllCardInfos(): List<ServiceWithCards> {
        return database.runCatching {
            dataSource.getAllCardInfos()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    /**
     * A failed count yields 0, which reads the same as no row having this serviceId. An existence
     * check such as countByServiceId(id) > 0 would then report false.
     */
    override fun countByServiceId(serviceId: String): Int {
        return database.runCatching {
            dataSource.countByServiceId(serviceId)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            0
        }
    }

    override fun getAllServiceIds(): List<String> {
        return database.runCatching {
            dataSource.getAllServiceIds()
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }

    override fun getCardInfosByName(action: String): List<ServiceWithCards> {
        return database.runCatching {
            dataSource.getCardInfosByName(action)
        }.getOrElse {
            DatabaseThrowableHandler.handleDbError(database, it)
            emptyList()
        }
    }
}
