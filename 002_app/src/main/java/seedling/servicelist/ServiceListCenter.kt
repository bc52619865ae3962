/*
 * Keeps one list of services from a data source shared by several entrances, and gives each
 * registered observer the part of that list that fits its entrance. Observers are grouped per
 * entrance in a concurrent map. The first registration attaches a change listener to the dao, and
 * removing the last observer detaches it. Data arrives in two ways: queryAndNotify queries the dao
 * on an IO dispatcher and then notifies one entrance or all of them, while the dao's change
 * callback always notifies all of them. Each delivery replaces the cached list, then filters it
 * per entrance through isSupportEntrance, isValidSize and applyFilter before calling
 * onListChanged.
 */
package seedling.servicelist

import app.cardanim.ServiceListObserver
import app.dispatch.DispatchersUtil2
import app.track2.GarsatiaTrackUtil
import business.UserUnlockNotifier
import com.oplus.seedling.common.log.SDPLog
import com.oplus.seedling.framework.manager.SeedlingSdkInternal
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import garsatia.app.bean.Entrance as SeedlingEntrance
import statistics.StatisticsTrackUtil2 as StatisticsTrackUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.coroutines.CoroutineContext

/**
 * T is the service item type. Subclasses supply the log tag, id extraction, item description and
 * the two per-entrance checks, and may narrow results through applyFilter or record filtering
 * through trackFilterServiceStep.
 */
abstract class ServiceListCenter<T : Any>(private val serviceDao: BaseDao<T>) : CoroutineScope,
    UserUnlockNotifier.ChangeListener {

    /**
     * Coroutines started with launch in this class take this scope's context, so they begin on the
     * main dispatcher.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Sums list sizes across all entrances, so {A: [o1, o2], B: []} gives 2. Entrances whose lists
     * are empty still have keys but add nothing.
     */
    private fun countObservers(
        map: Map<SeedlingEntrance, List<ServiceListObserver<T>>>
    ): Int {
        var count = 0
        map.values.forEach { count += it.size }
        return count
    }

    /**
     * Uploads a tech event tagged with the host package name. Both the query path and the change
     * callback call it when the list they receive is empty.
     */
    private fun reportEmptyList() {
        val params = mapOf(
            "packagename" to SeedlingSdkInternal.sAppContext.packageName
        )
        StatisticsTrackUtil.uploadTechTrack(
            SeedlingSdkInternal.sAppContext, "seedlingsdk_decision_list_empty",
            params
        )
    }

    abstract fun getTag(): String

    /**
     * The same function object is passed to registerListener and unregisterListener, so detaching
     * refers to what was attached.
     */
    private val changeListener: (list: List<T>, traceContext: UTraceContext) -> Unit =
        this::onStaticSdkChanged

    /**
     * Keys are never removed: unregistering only empties an entrance's list. All changes happen
     * inside synchronized(observerMap), but notify methods and getRegisteredEntrances read it
     * without the lock. The copy-on-write lists let that iteration run over a snapshot.
     */
    private val observerMap: ConcurrentHashMap<SeedlingEntrance, MutableList<ServiceListObserver<T>>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Subscribes to unlock events at construction, so onUserUnlock requeries even before any
     * observer has registered.
     */
    init {
        SDPLog.i(getTag(), "Decision register user unlock")
        UserUnlockNotifier.changeSubject.addListener(this)
    }

    /**
     * Holds the latest list as delivered, before any per-entrance filtering.
     */
    private val serviceList: CopyOnWriteArrayList<T> by lazy {
        CopyOnWriteArrayList<T>()
    }

    /**
     * Runs on the output of filterServices, after the entrance and size checks. The default passes
     * it through unchanged.
     */
    protected open fun applyFilter(serviceList: List<T>): List<T> = serviceList

    abstract fun getServiceIds(list: List<T>): List<String>

    abstract fun describeInfo(info: T): String

    abstract fun isSupportEntrance(service: T, entrance: SeedlingEntrance): Boolean

    protected abstract fun isValidSize(service: T, entrance: SeedlingEntrance): Boolean

    /**
     * Returns the live cache object, not a copy. Later calls to updateServiceList change what the
     * caller holds.
     */
    fun getServiceSnapshot(): CopyOnWriteArrayList<T> {
        return serviceList
    }

    /**
     * Keeps an item only when both isSupportEntrance and isValidSize pass for this entrance, and
     * keeps the input order. Every rejected item is logged with its description.
     */
    private fun filterServices(
        entrance: SeedlingEntrance,
        list: CopyOnWriteArrayList<T>, reportObj: JSONObject? = null
    ): List<T> {
        val invalidEntrance = CopyOnWriteArraySet<String>()
        val invalidSize = CopyOnWriteArraySet<String>()
        val filterResultList: MutableList<T> = ArrayList()
        val needRecord = reportObj != null
        list.forEach {
            val isSupport = isSupportEntrance(it, entrance)
            val isContainValidSize = isValidSize(it, entrance)
            val isValidInfo = isSupport && isContainValidSize
            if (!isValidInfo) {
                val describeInfo = describeInfo(it)
                SDPLog.i(
                    getTag(),
                    "getFilterList info is inValid, entrance:$entrance, isSupportEntrance:$isSupport," +
                            " isContainValidSize:${isContainValidSize}, info:$describeInfo"
                )
                // Ids are recorded only when a report object is passed and the item is a
                // ServiceInfo. An item that fails both checks goes into both sets, and a repeated
                // id is stored once.
                if (needRecord && it is ServiceInfo) {
                    if (!isSupport) {
                        invalidEntrance.add(it.serviceId)
                    }
                    if (!isContainValidSize) {
                        invalidSize.add(it.serviceId)
                    }
                }
            }
            if (isValidInfo) {
                filterResultList.add(it)
            }
        }
        // A key is written only when it has ids. The value is the set serialized as a JSON array
        // string, for example ["s1","s2"].
        if (needRecord && invalidEntrance.isNotEmpty()) {
            reportObj?.put(invalidEntranceKey, JSONArray(invalidEntrance).toString())
        }
        if (needRecord && invalidSize.isNotEmpty()) {
            reportObj?.put(invalidSizeKey, JSONArray(invalidSize).toString())
        }
        return filterResultList
    }

    /**
     * Passing an entrance traces the call for it and notifies only that entrance. Passing null, as
     * onUserUnlock does, notifies every registered entrance.
     */
    fun queryAndNotify(entrance: SeedlingEntrance? = null) {
        entrance?.let {
            GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(it.entranceType).addStep(
            TRACK_STEP_INVOKE_QUERY_AND_NOTIFY
        ).flush() }
        launch {
            val registeredEntrances = getRegisteredEntrances()
            SDPLog.i(
                getTag(),
                "queryAndNotify, registeredEntrances = $registeredEntrances"
            )
            // Only the dao query moves to the IO dispatcher. The cache update and the
            // notifications after it run back on the scope's main context.
            val list = withContext(DispatchersUtil2.getIoDispatcher()) {
                getServiceDao().query(registeredEntrances)
            }
            // The cache is replaced before the empty check, so an empty result also clears it, and
            // observers still receive the empty list.
            updateServiceList(list)
            if (list.isEmpty()) {
                SDPLog.e(getTag(), "queryAndNotify $entrance list from static sdk is empty!")
                reportEmptyList()
            }
            notifyObservers(entrance, list)
        }
    }

    /**
     * Creates a copy-on-write list the first time an entrance is seen. Duplicates are not checked,
     * so an observer added twice is notified twice.
     */
    private fun addObserver(
        map: MutableMap<SeedlingEntrance, MutableList<ServiceListObserver<T>>>,
        entrance: SeedlingEntrance,
        observer: ServiceListObserver<T>
    ) {
        val observers = map[entrance]
        if (observers == null) {
            val tempList: MutableList<ServiceListObserver<T>> = CopyOnWriteArrayList(listOf(observer))
            map[entrance] = tempList
        } else {
            observers.add(observer)
        }
        SDPLog.i(
            getTag(), "addObserver, entrance:$entrance, " +
                    "observer count of $entrance = ${map[entrance]?.size}"
        )
    }

    /**
     * The count is checked before the new observer is added, so the dao listener is attached only
     * when the total across all entrances is zero. The initial query is launched after the lock is
     * released.
     */
    fun register(entrance: SeedlingEntrance, observer: ServiceListObserver<T>) {
        SDPLog.i(getTag(), "register before synchronized $entrance")
        synchronized(observerMap) {
            // Example: with {A: [o1]}, registering o2 for B only adds it, because the dao listener
            // is already attached.
            if (countObservers(observerMap) < 1) {
                SDPLog.e(
                    getTag(),
                    "register entrance:$entrance register to static sdk"
                )
                GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(entrance.entranceType).registerStep(
                    TRACK_STEP_REGISTER)
                serviceDao.registerListener(changeListener)
            } else {
                val registeredEntrances = getRegisteredEntrances()
                SDPLog.i(
                    getTag(),
                    "register entrance:$entrance has already register, " +
                            "so do not register to static sdk again, registerEntrances = $registeredEntrances"
                )
            }
            addObserver(
                observerMap,
                entrance, observer
            )
        }
        SDPLog.i(getTag(), "register after synchronized $entrance")
        launch { queryAndNotify(entrance) }
    }

    /**
     * Hook called once per entrance on every delivery, with the filtered items, the ids the
     * filters dropped and that entrance's observer count. The default only logs.
     */
    open fun trackFilterServiceStep(entranceType: Int, serviceIdsAfterFilter: List<T>, serviceIdsSetByFilter: List<String>, observerCount:Int) {
        SDPLog.d(getTag(), " trackFilterServiceStep entranceType:${entranceType}")
    }

    /**
     * Removes one occurrence of the observer. If it is absent, the rest still runs, including
     * detaching the dao listener when the total is zero.
     */
    fun unregister(entrance: SeedlingEntrance, observer: ServiceListObserver<T>) {
        SDPLog.i(getTag(), "unregister before synchronized $entrance")
        synchronized(observerMap) {
            val observers = observerMap[entrance]
            observers?.remove(observer)
            // Passes the number of entrance keys, which still counts entrances whose lists have
            // emptied.
            GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(entrance.entranceType)
                .unregisterCallback(observerMap.size)
            if (countObservers(observerMap) < 1) {
                SDPLog.e(
                    getTag(), "$entrance unregister from static sdk"
                )
                serviceDao.unregisterListener(changeListener)
            } else {
                val registeredEntrances = getRegisteredEntrances()
                SDPLog.i(
                    getTag(),
                    "unregister entrance:$entrance still have observers, " +
                            "so do not unregister, registerEntrances = $registeredEntrances"
                )
            }
        }
        SDPLog.i(getTag(), "unregister after synchronized $entrance")
    }

    /**
     * Drops every observer of the entrance at once but keeps its key. The dao listener is detached
     * only if no other entrance has observers.
     */
    open fun unregisterByEntrance(entrance: SeedlingEntrance) {
        SDPLog.i(getTag(), "unregisterByEntrance before synchronized $entrance")
        synchronized(observerMap) {
            val observers = observerMap[entrance]
            observers?.clear()
            GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(entrance.entranceType)
                .unregisterCallback(observerMap.size)
            if (countObservers(observerMap) < 1) {
                SDPLog.e(
                    getTag(), "$entrance unregisterByEntrance from static sdk"
                )
                serviceDao.unregisterListener(changeListener)
            } else {
                val registeredEntrances = getRegisteredEntrances()
                SDPLog.i(
                    getTag(),
                    "unregisterByEntrance entrance:$entrance still have observers, " +
                            "so do not unregister, registerEntrances = $registeredEntrances"
                )
            }
        }
        SDPLog.i(getTag(), "unregisterByEntrance after synchronized $entrance")
    }

    /**
     * Replaces the contents in place, so the object returned by getServiceSnapshot stays the
     * cached one.
     */
    protected open fun updateServiceList(serviceList: List<T>) {
        this.serviceList.clear()
        this.serviceList.addAll(serviceList)
    }

    /**
     * Receives lists pushed by the dao while the listener is attached. It traces every registered
     * entrance, caches the list and notifies all observers, and reports an empty list only after
     * the observers have been notified.
     */
    private fun onStaticSdkChanged(list: List<T>, traceContext: UTraceContext) {
        if (list.isEmpty()) {
            SDPLog.d(
                getTag(), "seedingSDK service list is null, upload error"
            )
        }
        getRegisteredEntrances().forEach {
            GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(it.entranceType).notifyUms(
            TRACK_STEP_RECEIVE_STATIC_NOTIFY)
        }
        SDPLog.i(getTag(), "receive onChange event from static sdk:${list.size}")
        updateServiceList(list)
        notifyAllObservers(list)
        if (list.isEmpty()) {
            SDPLog.e(
                getTag(),
                "list from static sdk is empty!"
            )
            reportEmptyList()
        }
    }

    /**
     * Works on a private copy of the list. The first pass computes ids, traces and logs for each
     * entrance. The second pass filters again and delivers the results.
     */
    private fun notifyAllObservers(list: List<T>) {
        val copyWriteList = CopyOnWriteArrayList<T>()
        copyWriteList.addAll(list)
        SDPLog.i(
            getTag(),
            "notifyAllObservers registeredEntrances:${getRegisteredEntrances()}"
        )
        val serviceIdsMap = mutableMapOf<SeedlingEntrance, String>()
        observerMap.forEach { entry ->
            val entranceType = entry.key

            val obServiceIds = getServiceIds(copyWriteList)
            val registerList = applyFilter(filterServices(entranceType, copyWriteList))
            val registerServiceIds = getServiceIds(registerList)
            // Ids dropped by the filters: for instance, all ids [a, b, c] and filtered ids [a, c]
            // give {b}.
            val setServiceIds = obServiceIds subtract registerServiceIds.toSet()

            // Measures only the time spent logging each kept item, and reports it in the summary
            // line below.
            var startInfoTime = System.currentTimeMillis()
            registerList.forEachIndexed { index, info ->
                SDPLog.e(
                    getTag(),
                    "notifyAllObservers entrance:$entranceType, " +
                            "receive from static sdk after filter, index:$index, info:${info}",
                    true
                )
            }
            val logInfoCostTime = System.currentTimeMillis() - startInfoTime
            val observers = observerMap[entranceType]

            trackFilterServiceStep(entranceType.entranceType, registerList, setServiceIds.toList(), observers?.size ?: 0)
            observers?.let {
                SDPLog.e(
                    getTag(),
                    "notifyAllObservers observers count = ${it.size}, entrance:$entranceType, " +
                            "after filter finally to entrance list size = ${registerList.size}, serviceIds:$registerServiceIds, " +
                            "serviceIdsBeforeFilter size:${obServiceIds.size}, serviceIds:${obServiceIds}, " +
                            "serviceIdsSetByFilter:${setServiceIds}, logInfoCostTime:$logInfoCostTime ms"
                )
            }
            serviceIdsMap[entranceType] = registerServiceIds.toString()
        }


        // The filter is run again here, and this second result is the list each entrance's
        // observers receive.
        observerMap.forEach { entry ->
            val entranceType = entry.key
            val entranceList = applyFilter(filterServices(entranceType, copyWriteList, JSONObject()))
            observerMap[entranceType]?.forEach { observer ->
                observer.onListChanged(entranceList)
            }
        }
    }

    /**
     * With no entrance, every entrance that has observers is traced and notified. Otherwise only
     * the named entrance is traced and notified.
     */
    private fun notifyObservers(entrance: SeedlingEntrance?, list: List<T>) {
        if (entrance == null) {
            getRegisteredEntrances().forEach {
                SDPLog.i(
                    getTag(),
                    "notifyObserver, add receiveServiceData entrance $it"
                )
                GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(it.entranceType).notifyUms(
                TRACK_STEP_RECEIVE_SERVICE_DATA)
            }
            notifyAllObservers(list)
        } else {
            GarsatiaTrackUtil.getInstance().getOrCreateServiceDecisionEvent(entrance.entranceType).notifyUms(
            TRACK_STEP_RECEIVE_SERVICE_DATA)
            notifyObserversByEntrance(entrance, list)
        }
    }

    /**
     * Keys with empty lists are skipped, because unregistering leaves them in the map.
     */
    fun getRegisteredEntrances(): Set<SeedlingEntrance> {
        val set: MutableSet<SeedlingEntrance> = mutableSetOf()
        for (entrance in observerMap.keys) {
            if (!observerMap[entrance].isNullOrEmpty()) {
                set.add(entrance)
            }
        }
        return set
    }

    /**
     * Same filter and trace steps as one pass of notifyAllObservers, limited to one entrance. It
     * filters only once, and the list it logs is the list it delivers.
     */
    private fun notifyObserversByEntrance(entrance: SeedlingEntrance, list: List<T>) {
        val copyWriteList = CopyOnWriteArrayList<T>()
        copyWriteList.addAll(list)

        val allServiceIds = getServiceIds(copyWriteList)
        val registerList = applyFilter(filterServices(entrance, copyWriteList))
        val registerServiceIds = getServiceIds(registerList)
        val setServiceIds = allServiceIds subtract registerServiceIds.toSet()
        registerList.forEachIndexed { index, info ->
            SDPLog.i(
                getTag(),
                "notifyObserversByEntrance entrance:$entrance, " +
                        "receive from static sdk after filter, index:$index, info:${info}",
                true
            )
        }

        val observers = observerMap[entrance]
        // Tracking runs even when the entrance has no observers, with a count of 0, but nothing is
        // delivered.
        trackFilterServiceStep(entrance.entranceType, registerList, setServiceIds.toList(), observers?.size ?: 0)
        observers?.let {
            SDPLog.i(
                getTag(),
                "notifyObserversByEntrance observers count = ${it.size}, entrance:$entrance, " +
                        "after filter finally to entrance list size = ${registerList.size}," +
                        " serviceIds:$registerServiceIds, serviceIdsBeforeFilter size:${allServiceIds.size}," +
                        " serviceIds:${allServiceIds}, serviceIdsSetByFilter:${setServiceIds}"
            )
            it.forEach { observer ->
                observer.onListChanged(registerList)
            }
        }
    }

    /**
     * Requeries with no entrance, so every registered entrance receives a fresh list after the
     * user unlocks.
     */
    override fun onUserUnlock() {
        SDPLog.i(getTag(), "user unlock, queryAndNotify")
        queryAndNotify()
    }

    /**
     * Lets subclasses reach the dao passed to the constructor.
     */
    protected fun getServiceDao(): BaseDao<T> {
        return serviceDao
    }

    /**
     * Step values passed to the tracker. Two of them share the value 1 but go to different
     * methods, registerStep and notifyUms.
     */
    companion object {
        private const val TRACK_STEP_INVOKE_QUERY_AND_NOTIFY = 20
        private const val TRACK_STEP_REGISTER = 1
        private const val TRACK_STEP_RECEIVE_SERVICE_DATA = 1
        private const val TRACK_STEP_RECEIVE_STATIC_NOTIFY = 2
    }

    /**
     * Report keys under which filterServices stores rejected ids as JSON array strings.
     */
    private val invalidEntranceKey = "inValidEntrance"
    private val invalidSizeKey = "inValidSize"
}
