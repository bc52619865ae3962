/*
 * Implements ServiceInfoDao by sending each call to the service-info DAO of the shared
 * LocalRepositoryDatabase inside DatabaseThrowableHandler.execute. On a null result, each method
 * except findServiceById returns a neutral value: 0L for a single insert, an empty LongArray for a
 * batch insert, 0 for a delete count and an empty list for queries. findServiceById returns null
 * as it is. The database is opened lazily on the first call, and the DAO is then taken from it.
 */
package app.repository.dao

import com.garsatia.server.repository.db.LocalRepositoryDatabase
import context.AppContextHolder
import com.garsatia.server.repository.db.local_respository_db.entity.ServiceInfo
import com.garsatia.server.repository.util.DatabaseThrowableHandler

class ServiceInfoRepositoryProxy : ServiceInfoDao {

    /**
     * Opened through getInstance with the application from AppContextHolder, on the first read of
     * value only.
     */
    internal val databaseLazy = lazy {
        LocalRepositoryDatabase.getInstance(AppContextHolder.getApplication())
    }

    /**
     * Uses the same database instance, so the first DAO use opens the database if nothing has
     * opened it yet.
     */
    private val dao by lazy {
        databaseLazy.value.serviceInfoDao()
    }

    override fun insertService(serviceInfo: ServiceInfo): Long {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.insertService(serviceInfo)
        } ?: 0L
    }

    override fun insertServices(serviceInfoList: List<ServiceInfo>): LongArray {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.insertServices(serviceInfoList)
        } ?: LongArray(0)
    }

    override fun findServiceById(serviceId: String): ServiceInfo? {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            // Null passes through unchanged, so a missing row and a null handler result look the
            // same to the caller.
            dao.findServiceById(serviceId)
        }
    }

    override fun getAllServices(): List<ServiceInfo> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getAllServices()
        } ?: emptyList()
    }

    override fun getAllServiceIds(): List<String> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getAllServiceIds()
        } ?: emptyList()
    }

    override fun getServicesByIds(serviceId: ArrayList<String>): List<ServiceInfo> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getServicesByIds(serviceId)
        } ?: emptyList()
    }

    override fun deleteServices(serviceIds: List<String>): Int {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            // Zero is returned both when no rows matched and when the handler result was null.
            dao.deleteServices(serviceIds)
        } ?: 0
    }

    override fun getServiceIdsByName(packageName: String): List<String> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getServiceIdsByName(packageName)
        } ?: emptyList()
    }

    override fun getServicesByQuery(): List<ServiceInfo> {
        return DatabaseThrowableHandler.execute(databaseLazy.value) {
            dao.getServicesByQuery()
        } ?: emptyList()
    }
}
