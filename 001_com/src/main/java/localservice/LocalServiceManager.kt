package localservice

import android.app.Application
import android.content.Context
import app.repository.dao.SafeServiceRepository
import app.repository.dao.ServiceDao
import com.garsatia.server.repository.db.LocalRepositoryDatabase

/**
 * The services that this device holds locally, in the local repository's service table (written
 * from its callers): [init] opens the repository once, [getInstance] hands out the manager.
 */
class LocalServiceManager private constructor(context: Context) {

    /** The local services; a failed query reads as none. */
    val serviceDao: ServiceDao = SafeServiceRepository()

    init {
        LocalRepositoryDatabase.getInstance(context.applicationContext as Application)
    }

    companion object {
        @Volatile
        private var instance: LocalServiceManager? = null

        @JvmStatic
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) instance = LocalServiceManager(context)
                }
            }
        }

        @JvmStatic
        fun getInstance(): LocalServiceManager = checkNotNull(instance) { "LocalServiceManager.init was not called" }
    }
}

/** The sub-domains (the services' domains) that the local services serve, each once. */
fun ServiceDao.getEnabledSubdomains(): List<String>? =
    allEntities?.mapNotNull { entity -> entity.domain?.takeIf { it.isNotEmpty() } }?.distinct()
