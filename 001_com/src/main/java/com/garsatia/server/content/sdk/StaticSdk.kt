package com.garsatia.server.content.sdk

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.channel.server.IUserContext
import com.garsatia.server.content.decision.DecisionCenter
import com.garsatia.server.content.decision.DecisionDao
import com.garsatia.server.content.decision.SceneDecisionCenter
import com.garsatia.server.content.decision.SceneDecisionDao
import com.oplus.ums.card.common.RegionUtils
import com.garsatia.server.content.domail.SeedlingServiceHelper
import com.garsatia.server.content.domail.SeedlingServiceInfo
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.upkmanage.base.UpkRepository
import com.garsatia.server.content.upkmanage.config.SeedlingConfig
import com.garsatia.server.content.upkmanage.entity.UpkEntity
import context.AppContextHolder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.first
import observer.ListChangeObserver

/**
 * Entry of the static content SDK: keeps the context the decision and scene DAOs query the
 * service provider through, the per-user context when the host hands one in, and whether list
 * queries may run on a child thread. Callers reach it under several forms (instance, get(),
 * contextProvider, getUserContextManager()); all of them are this one object.
 */
object StaticSdk {

    @Volatile
    private var heldContext: Context? = null

    @Volatile
    private var heldUserContext: IUserContext? = null

    @Volatile
    private var heldEngineVersion: Int? = null

    /**
     * Whether list queries may run on the caller's child thread instead of the main scope.
     */
    @Volatile
    @JvmStatic
    @get:JvmName("supportChildThreadValue")
    var isSupportChildThread: Boolean = false
        private set

    fun isSupportChildThread(): Boolean = isSupportChildThread

    /**
     * The upk entities that loaded cards use, each with its use count.
     */
    val upkEntityMap: ConcurrentHashMap<String, UpkEntity> = ConcurrentHashMap()

    fun getUpkMap(): ConcurrentHashMap<String, UpkEntity> = upkEntityMap

    @JvmStatic
    fun getInstance(): StaticSdk = this

    @JvmStatic
    fun get(): StaticSdk = this

    @get:JvmName("instanceValue")
    val instance: StaticSdk
        get() = this

    val contextProvider: StaticSdk
        get() = this

    val userState: StaticSdk
        get() = this

    fun getUserContextManager(): StaticSdk = this

    val config: StaticSdk
        get() = this

    val staticSdk: StaticSdk
        get() = this

    /**
     * Binds the SDK to the user the host runs for; queries then go through that user's resolver.
     */
    fun init(userContext: IUserContext, isSupportChildThread: Boolean) {
        heldUserContext = userContext
        heldContext = userContext.context.applicationContext ?: userContext.context
        this.isSupportChildThread = isSupportChildThread
    }

    fun init(context: Context, isSupportChildThread: Boolean) {
        heldUserContext = null
        heldContext = context.applicationContext ?: context
        this.isSupportChildThread = isSupportChildThread
    }

    /**
     * The context handed to init, or the application's before the SDK is initialised.
     */
    @JvmStatic
    fun getContext(): Context = heldContext ?: AppContextHolder.appContext

    fun context(): Context = getContext()

    @get:JvmName("contextValue")
    val context: Context
        get() = getContext()

    @JvmStatic
    fun getApplicationContext(): Context = getContext().applicationContext ?: getContext()

    /**
     * Null unless the host handed a per-user context to init.
     */
    @JvmStatic
    fun getUserContext(): IUserContext? = heldUserContext

    @get:JvmName("userContextValue")
    val userContext: IUserContext?
        get() = heldUserContext

    fun userContext(): IUserContext? = heldUserContext

    /** Records that a card loaded [upkEntity]: its launch and one more card using it. */
    fun onUpkLoaded(upkEntity: UpkEntity) = UpkRepository.getInstance().save(getContext(), upkEntity)

    /** Deletes a loaded upk that its card no longer reads (a remote-views card's): its files and its rows. */
    fun delete(upkEntity: UpkEntity) = UpkRepository.getInstance().delete(getContext(), upkEntity)

    /** A card of [upkEntity] ended (1 subscribed, 2 not subscribed, 3 failed to load): one card fewer uses its upk. */
    fun updateUpkStatus(upkEntity: UpkEntity, status: Int) = UpkRepository.getInstance().release(upkEntity)

    @Volatile
    private var seedlingConfigObserver: ((List<SeedlingConfig>) -> Unit)? = null

    /** The cards of the installed seedling services, as their upks declare them; read off the main thread. */
    fun getSeedlingConfigInfo(): List<SeedlingConfig> {
        val cardDao = app.repository.dao.ServiceCursorRepositoryProxy()
        val upks = kotlinx.coroutines.runBlocking { upk.dao.UpkDaoProxy().selectAll()?.first() }.orEmpty()
        return upks.filter { it.needDelete != 1 }.mapNotNull { it.serviceId }.distinct().flatMap { serviceId ->
            cardDao.getCardsByServiceId(serviceId).map { card ->
                SeedlingConfig(
                    card.serviceId, card.name, card.desc, card.preview, card.packageName, card.displayArea ?: 0,
                    card.size, null, card.group?.groupTitle
                )
            }
        }
    }

    /** [observer] gets the seedling configs again each time a upk is installed; one observer at a time. */
    fun registerSeedlingConfig(observer: (List<SeedlingConfig>) -> Unit) {
        seedlingConfigObserver = observer
    }

    fun unregisterSeedlingConfig() {
        seedlingConfigObserver = null
    }

    fun notifySeedlingConfigChanged() {
        seedlingConfigObserver?.let { it(getSeedlingConfigInfo()) }
    }

    /** Forgets the user the host ran for and the upk entities its cards used. */
    fun release() {
        heldUserContext = null
        upkEntityMap.clear()
    }

    /** Forgets the host's context too, as its process quits; init binds the SDK again. */
    fun quit() {
        release()
        heldContext = null
    }

    /**
     * Gives the SDK the application's context when the host reaches a helper before init.
     */
    fun onAttachBaseContext() {
        if (heldContext == null) heldContext = AppContextHolder.appContext
    }

    // The decision client's view of the UMS decision provider: each entrance registers one observer
    // of its recommended services (multi-instance or not) and one of its scenes; recomdType, the
    // host's page, is not told apart by the provider.

    fun observeList(entranceType: Int, recomdType: Int, isSupportMultiInstance: Boolean, observer: ListObserver) =
        DecisionCenter.register2(entranceType, isSupportMultiInstance, observer)

    fun register(entranceType: Int, recomdType: Int, isSupportMultiInstance: Boolean, observer: ListObserver) =
        observeList(entranceType, recomdType, isSupportMultiInstance, observer)

    fun stopObserverList(entranceType: Int, recomdType: Int, isSupportMultiInstance: Boolean) =
        DecisionCenter.unregister2(entranceType, isSupportMultiInstance)

    fun unregister(entranceType: Int, recomdType: Int, isSupportMultiInstance: Boolean) =
        stopObserverList(entranceType, recomdType, isSupportMultiInstance)

    /**
     * The services the provider now recommends to the entrances, asked on the caller's thread; without
     * multi-instance support only the newest record of each service is kept.
     */
    fun list(entrances: Set<Int>, recomdType: Int, isSupportMultiInstance: Boolean): MutableList<ServiceInfo> {
        val services = DecisionDao.queryServices(entrances, null)
        return if (isSupportMultiInstance) services else DecisionCenter.filterMultiInstance(services).toMutableList()
    }

    fun getCurRecommendList(entrances: Set<Int>, recomdType: Int): MutableList<ServiceInfo> =
        list(entrances, recomdType, false)

    /** Every recommended service, whatever its entrance, one record per service. */
    fun getAllList(): MutableList<ServiceInfo> =
        DecisionCenter.filterMultiInstance(DecisionDao.queryServices(null, null)).toMutableList()

    /** The entrance's recommended scenes, asked on the caller's thread. */
    fun querySceneList(entranceType: Int, isSupportMultiInstance: Boolean): List<SceneInfo> =
        SceneDecisionCenter.getSceneListByEntrance(entranceType, SceneDecisionDao.queryAll(null), isSupportMultiInstance)

    fun registerSceneListObserver(entranceType: Int, observer: ListChangeObserver) =
        SceneDecisionCenter.registerScene(entranceType, false, observer)

    fun registerSceneMultiInstanceObserver(entranceType: Int, observer: ListChangeObserver) =
        SceneDecisionCenter.registerScene(entranceType, true, observer)

    fun unregisterSceneListObserver(entranceType: Int, observer: ListChangeObserver?) =
        SceneDecisionCenter.unRegisterScene(entranceType, false)

    fun unregisterSceneMultiInstanceObserver(entranceType: Int, observer: ListChangeObserver?) =
        SceneDecisionCenter.unRegisterScene(entranceType, true)

    /**
     * The seedling engine version from the app's meta-data "seedlingEngineVersion", read once;
     * 0 when the app declares none.
     */
    /**
     * The service's title and sub-domain that the UMS decision provider holds.
     */
    fun queryServiceInfo(serviceId: String): SeedlingServiceInfo = SeedlingServiceHelper.queryServiceInfo(serviceId)

    /**
     * Turns a sub-domain off in the assistant's settings; true when it was updated.
     */
    fun disableSubDomain(subDomain: String): Boolean = SeedlingServiceHelper.disableSubDomain(subDomain)

    /**
     * The export (overseas) build, which takes the export preset cards.
     */
    val isExport: Boolean
        get() = RegionUtils.isOverseas()

    val engineVersion: Int
        get() = heldEngineVersion ?: readEngineVersion().also { heldEngineVersion = it }

    private fun readEngineVersion(): Int = try {
        val context = getContext()
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getInt("seedlingEngineVersion") ?: 0
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }
}
