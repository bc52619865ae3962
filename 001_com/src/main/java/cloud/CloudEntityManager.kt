package cloud

import com.garsatia.server.repository.db.ServiceGovernDatabase
import com.garsatia.server.repository.db.service_govern_db.dao.ActionMappingSafeDao
import com.garsatia.server.repository.db.service_govern_db.dao.CardIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.dao.NegativeFeedBackSafeDao
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSystemResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SafeServiceMappingDao
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoByIdSafeDao
import com.garsatia.server.repository.db.service_govern_db.dao.SafeDecisionResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceIntentMappingDaoSafe
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDaoGuard
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSubdomainServiceDao
import com.garsatia.server.repository.support.SeedlingCacheInfoProvider
import com.garsatia.server.repository.support.ServiceCacheManager
import kotlinx.coroutines.runBlocking

/**
 * The DAOs of the service govern database (service_govern.db), which is opened on first use. Each
 * DAO reports a database error and answers an empty result instead of throwing.
 */
object CloudEntityManager {

    @get:JvmName("instanceValue")
    val instance: CloudEntityManager
        get() = this

    @JvmStatic
    fun getInstance(): CloudEntityManager = this

    val database: ServiceGovernDatabase
        get() = ServiceGovernDatabase.getInstance()

    /** Opens the database ahead of the DAO calls that follow. */
    @JvmStatic
    fun init() {
        database
    }

    /** decision_result */
    @JvmStatic
    val resultDao: SafeDecisionResultDao by lazy { SafeDecisionResultDao() }

    @JvmStatic
    fun resultDao(): SafeDecisionResultDao = resultDao

    /** scene_decision_result */
    @JvmStatic
    val sceneResultDao: SafeSceneResultDao by lazy { SafeSceneResultDao() }

    /** system_decision_result */
    @JvmStatic
    val systemResultDao: SafeSystemResultDao by lazy { SafeSystemResultDao() }

    @JvmStatic
    fun systemResultDao(): SafeSystemResultDao = systemResultDao

    /** action_mapping */
    @JvmStatic
    val actionMappingDao: ActionMappingSafeDao by lazy { ActionMappingSafeDao() }

    /** service_mapping */
    @JvmStatic
    val serviceMappingDao: SafeServiceMappingDao by lazy { SafeServiceMappingDao() }

    @JvmStatic
    val srvMappingDao: ServiceIntentMappingDaoSafe
        get() = serviceIntentMappingDao

    /** card_service_intent_mapping */
    @JvmStatic
    val elleNoDao: CardIntentMappingDaoSafe by lazy { CardIntentMappingDaoSafe() }

    /** service_intent_mapping */
    @JvmStatic
    val serviceIntentMappingDao: ServiceIntentMappingDaoSafe by lazy { ServiceIntentMappingDaoSafe() }

    /** The service that the cloud's service_intent_mapping sets for [action]; null without one. */
    @JvmStatic
    fun getDefaultSettingServiceId(action: String): String? =
        serviceIntentMappingDao.findByIds(arrayListOf(action))?.firstOrNull { !it?.serviceId.isNullOrEmpty() }?.serviceId

    /** The stored services with their cards (the local repository's service_entity and card_info). */
    @JvmStatic
    fun getSeedlingRepository(): ServiceCacheManager =
        ServiceCacheManager.instance ?: synchronized(this) {
            ServiceCacheManager.instance ?: ServiceCacheManager().also { ServiceCacheManager.instance = it }
        }

    /** negative_feedback_table */
    @JvmStatic
    val negativeFeedBackDao: NegativeFeedBackSafeDao by lazy { NegativeFeedBackSafeDao() }

    @JvmStatic
    fun dao(): NegativeFeedBackSafeDao = negativeFeedBackDao

    /** service_lifecycle_table */
    @JvmStatic
    internal val serviceLifeCycleDao: ServiceLifeCycleDaoGuard by lazy { ServiceLifeCycleDaoGuard() }

    /** service_cache_by_id */
    @JvmStatic
    val seedlingCacheInfoByIdDao: SeedlingCacheInfoByIdSafeDao by lazy { SeedlingCacheInfoByIdSafeDao() }

    @JvmStatic
    fun serviceCacheDao(): SeedlingCacheInfoByIdSafeDao = seedlingCacheInfoByIdDao

    /** subDomain_service_cache_table */
    @JvmStatic
    val subdomainServiceDao: SafeSubdomainServiceDao by lazy { SafeSubdomainServiceDao() }

    /** intent_cache, service_cache and discovery_intent */
    @JvmStatic
    val softwareCacheInfoProvider: SeedlingCacheInfoProvider by lazy { SeedlingCacheInfoProvider(database) }

    @JvmStatic
    fun getSeedlingCacheInfoProvider(): SeedlingCacheInfoProvider = softwareCacheInfoProvider

    /** Drops the discovery caches (the intents and the services found for them), so later reads look again. */
    @JvmStatic
    fun clear() = runBlocking { softwareCacheInfoProvider.clearCache() }
}
