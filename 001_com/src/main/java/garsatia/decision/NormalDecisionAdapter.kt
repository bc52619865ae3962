/*
 * Adapts a static recommendation SDK to decision observers for one entrance type. Callers register
 * DecisionObserver instances. The first registration for the entrance attaches one ListObserver to
 * StaticSdk, and later registrations trigger a background query of the current list instead. Each
 * list that arrives replaces the cached recommend list, is filtered for the entrance by
 * DecisionHelper, converted to decision service info and pushed to the registered observers,
 * either on the delivering thread or on the main dispatcher. Unregistering the last observer, or
 * all of them, removes both maps' entries and stops the SDK observation.
 */
package garsatia.decision

import com.oplus.utrace.sdk.UTraceContext
import dispatch.DispatchersUtil2 as DispatchersUtil
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.fundation.internal.track.ServiceDecisionTrackEvent
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.oplus.pantanal.log.common.LogSink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.LogLevelHolder
import org.json.JSONObject
import garsatia.app.bean.Entrance
import garsatia.decision.ServiceInfo as DecisionServiceInfo
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * entranceType fixes which entrance this instance's registrations, queries, conversions and
 * tracking events use; isSupportChildThread decides whether observers are called on the delivering
 * thread or posted to Dispatchers.Main.
 */
class NormalDecisionAdapter(
    private val entranceType: Int,
    private val isSupportChildThread: Boolean
) {

    /**
     * Outer observers per entrance; a CopyOnWriteArraySet lets delivery iterate while observers
     * are added or removed, and adding the same observer twice leaves one entry.
     */
    private val entranceToOuterObserver: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>> =
        ConcurrentHashMap()

    /**
     * Holds at most one SDK ListObserver, keyed by this adapter's entranceType; the presence of
     * the key marks the entrance as already attached to StaticSdk.
     */
    private val entranceToInnerObserver: ConcurrentHashMap<Int, ListObserver> = ConcurrentHashMap()

    /**
     * Last list received from the SDK, replaced wholesale by updateRecommendList; writers and
     * snapshot readers lock on this list object, so a reader never sees it between clear and
     * addAll.
     */
    private val mRecommendList by lazy {
        CopyOnWriteArrayList<ServiceInfo>()
    }

    companion object {
        const val TAG = "NormalDecisionAdapter"
    }

    /**
     * Adds the observer to the entrance's set, creating the set on first use; a duplicate leaves
     * the logged count unchanged.
     */
    private fun addObserver(
        observerMap: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>,
        entranceType: Int,
        observer: DecisionObserver
    ) {
        // getOrPut on a ConcurrentMap uses putIfAbsent, so concurrent first registrations share one set.
        val observers = observerMap.getOrPut(entranceType) { CopyOnWriteArraySet() }
        observers.add(observer)
        LogSink.d(
            LogLevelHolder,
            TAG,
            "addObserver, entranceType = $entranceType, observer count:${observers.size}"
        )
    }

    private fun getEntranceName(): String {
        return Entrance.findByType(entranceType).toString()
    }

    /**
     * The JVM name recommendList replaces the default getter-style name for this accessor; every
     * access to the cache in this class goes through it.
     */
    @JvmName("recommendList")
    private fun getMRecommendList(): CopyOnWriteArrayList<ServiceInfo> {
        return mRecommendList
    }

    /**
     * ConcurrentHashMap never stores null values, so the null check never drops a key and the
     * result equals the key set at iteration time; it is used only for logging in queryAndNotify.
     */
    private fun getRegisteredEntrance(): Set<Int> {
        val entranceSet: MutableSet<Int> = mutableSetOf()
        for (entrance in entranceToInnerObserver.keys) {
            val observer = entranceToInnerObserver[entrance]
            if (observer != null) {
                entranceSet.add(entrance)
            }
        }
        return entranceSet
    }

    /**
     * Each call builds a new scope on the dispatcher from DispatchersUtil and does not keep the
     * Job, so the work cannot be cancelled from this class and may still be running after the
     * caller returns.
     */
    private fun launchSingleThread(op: () -> Unit) {
        CoroutineScope(DispatchersUtil.getDefaultDispatcher()).launch {
            op()
        }
    }

    /**
     * Copies the incoming list so the filtering below works on its own snapshot even if the caller
     * mutates its list meanwhile.
     */
    private fun notifyAllObservers(list: List<ServiceInfo>) {
        val serviceInfoList = CopyOnWriteArrayList<ServiceInfo>()
        serviceInfoList.addAll(list)
        LogSink.d(
            LogLevelHolder,
            TAG,
            "notifyAllObservers, receive changed from static sdk,step2,observers = ${entranceToInnerObserver}"
        )
        val serviceCache: MutableMap<Entrance, String> = mutableMapOf()
        for (entrance in entranceToInnerObserver.keys) {
            val entranceValue = Entrance.findByType(entrance)
            val observerCnt = entranceToOuterObserver[entrance]?.size
            val tempList = DecisionHelper.filterStaticServiceList(
                entrance, serviceInfoList, observerCnt
            )
            serviceCache[entranceValue] =
                DecisionHelper.getServiceIds(tempList).toString()
        }
        // For every key in entranceToInnerObserver the list is filtered again and each result goes
        // through notifyOutObserver, which delivers to the observers of this adapter's own
        // entranceType.
        for (entrance in entranceToInnerObserver.keys) {
            // collects the reasons why services were filtered out for this entrance
            val filterMap = JSONObject()
            val tempList =
                DecisionHelper.filterStaticServiceListByEntrance(
                    serviceInfoList, entrance, filterMap
                )
            val resultList = ArrayList<String>()
            // An empty filterMap yields an empty tips list rather than the text "{}", so the
            // filter report carries content only when the helper recorded at least one entry.
            if (filterMap.length() > 0) {
                resultList.add(filterMap.toString())
            }
            notifyOutObserver(tempList, resultList)
        }
    }

    internal fun notifyObserver(list: List<ServiceInfo>) {
        // Any exception from caching or delivery is logged and swallowed, so the callback
        // coroutine does not fail because of it.
        runCatching {
            updateRecommendList(list)
            notifyAllObservers(list)
        }.onFailure {
            LogSink.e(LogLevelHolder, TAG, "notifyObserver failed: $it")
        }
        // An empty list has already been cached and delivered by the time this error is logged, so
        // observers receive an empty list rather than keeping their previous one.
        if (list.isEmpty()) {
            LogSink.e(LogLevelHolder, TAG, "list from static sdk is empty!")
        }
    }

    private fun notifyObserversByEntranceType(entranceType: Int) {
        val entranceName = Entrance.findByType(entranceType)
        LogSink.d(
            LogLevelHolder,
            TAG,
            "notifyObserversByEntranceType entrance:$entranceName begin"
        )
        val observerCnt = entranceToOuterObserver[entranceType]?.size
        // Filters a copy taken under the cache lock, so a concurrent updateRecommendList cannot
        // change the list while the helper walks it; observerCnt is null when no observer set
        // exists.
        val entrance2Observer = DecisionHelper.filterStaticServiceList(
            entranceType, synchronized(getMRecommendList()) { CopyOnWriteArrayList(getMRecommendList()) }, observerCnt
        )
        notifyOutObserver(entrance2Observer)
    }

    private fun notifyOutMainThreadObserverList(
        observerList: CopyOnWriteArraySet<DecisionObserver>,
        list: List<DecisionServiceInfo>
    ) {
        // Posts one coroutine that calls each observer in turn on the main dispatcher; the set is
        // iterated only when the coroutine runs, so additions or removals made before then are
        // reflected.
        CoroutineScope(Dispatchers.Main).launch {
            for (observer in observerList) {
                observer.onListChanged(list)
            }
        }
    }

    /**
     * tipsId carries filter-reason strings for the tracking report and is null on the query path;
     * every item is converted with this adapter's entranceType.
     */
    private fun notifyOutObserver(list: List<ServiceInfo>, tipsId: List<String>? = null) {
        val decisionList: List<DecisionServiceInfo> = list.map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }

        val entranceName = getEntranceName()
        val observers = entranceToOuterObserver[entranceType]
        // With no observer set for the entrance nothing is reported or delivered, and only the
        // summary log below runs, with a count of 0.
        if (observers != null) {
            ServiceDecisionTrackEvent.reportFilter(
                TrackEventManager.getInstance()
                    .getServiceDecisionEvent(entranceType), tipsId, observers.size
            )
           decisionList.forEachIndexed{ index, it ->
               LogSink.d(LogLevelHolder,
                   TAG,
                   "notifyOutObserver entranceType:$entranceName, " +
                           "finally to entrance serviceInfo, index:$index, " +
                           "totalSize:${decisionList.size}, " +
                           "info:$it"
               )
            }
            // Direct delivery calls observers on whatever thread invoked this method, which on the
            // coroutine paths started by this class is the DispatchersUtil default dispatcher.
            if (isSupportChildThread) {
                for (observer in observers) {
                    observer.onListChanged(decisionList)
                }
            } else {
                notifyOutMainThreadObserverList(observers, decisionList)
            }
        }
        val observerCount: Int = observers?.size ?: 0
        LogSink.d(
            LogLevelHolder,
            TAG,
            "notifyOutObserver done, entranceType:$entranceType," +
                    "total observer count = $observerCount, total service size = ${list.size}"
        )
    }

    /**
     * Records decision step 1 on the caller's thread, then in the background fetches the current
     * list, records step 2, caches the list and notifies this entrance's observers; recomdType
     * defaults to 3 when omitted.
     */
    private fun queryAndNotify(recomdType: Int = 3) {
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordDecision(1)
        launchSingleThread {
            val entranceSet = getRegisteredEntrance()

            LogSink.d(
                LogLevelHolder,
                TAG,
                "queryAndNotify, registeredEntrances = $entranceSet," +
                        "recomdType = $recomdType",
                true
            )
            // The SDK is queried for this entrance alone, whatever registered entrance set was
            // logged above.
            val setData = setOf(entranceType)
            val list = StaticSdk.get().getCurRecommendList(
                setData, recomdType
            )
            LogSink.d(
                LogLevelHolder,
                TAG,
                "queryAndNotify from static sdk end," +
                        "recomdType = $recomdType,list size = ${list.size},entranceSet=$setData",
                true
            )
            TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
                .recordDecision(2)
            // Caching must come first because notifyObserversByEntranceType reads the list back
            // from the cache rather than using list directly.
            updateRecommendList(list)
            notifyObserversByEntranceType(entranceType)
        }
    }

    /**
     * Attaches one ListObserver to StaticSdk for this entrance and records it in
     * entranceToInnerObserver. This path does not fetch the current list, so a newly registered
     * observer gets data only when the SDK calls back.
     */
    private fun registerInstanceObserverToStaticSdk(recomdType: Int) {
        val entranceName = getEntranceName()
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordServiceStep(11)
        LogSink.d(
            LogLevelHolder,
            TAG,
            "registerInstanceObserverToStaticSdk, recomdType = $recomdType," +
                    "entrance = $entranceType",
            true
        )
        val observer = object : ListObserver {
            override fun onListChanged(list: MutableList<ServiceInfo>, context: UTraceContext?) {
                val recProducers = DecisionHelper.getSensitiveMessageOfServiceList(list)
                val result = DecisionHelper.getSimplifyServiceList(list)
                LogSink.d(LogLevelHolder,
                    TAG,
                    "registerInstanceObserverToStaticSdk, $entranceName receive new list from staic sdk,list  = $result",
                    true,
                recProducers)
                val serviceEvent =
                    TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
                // start a tracking event when none is in progress yet
                if (serviceEvent.processLists.isEmpty()) {
                    serviceEvent.startEvent("ums_notity")
                }
                serviceEvent.recordServiceStep(31)
                // The SDK callback returns at once; updateRecommendList runs here and again inside
                // notifyObserver, and both calls store the same list.
                launchSingleThread {
                    updateRecommendList(list)
                    notifyObserver(list)
                }
            }
        }
        // observeList is called before the map entry is written, so the key appears only after
        // observeList has returned.
        StaticSdk.get().observeList(entranceType, recomdType, false, observer)
        entranceToInnerObserver[entranceType] = observer
        LogSink.d(
            LogLevelHolder,
            TAG,
            "registerInstanceObserverToStaticSdk done,entrance=$entranceName"
        )
    }

    /**
     * clear and addAll run under the lock the readers take, so when 4 services are replaced by 6 a
     * snapshot sees either the old 4 or the new 6, never 0 or a mix.
     */
    private fun updateRecommendList(list: List<ServiceInfo>) {
        synchronized(getMRecommendList()) {
            getMRecommendList().clear()
            getMRecommendList().addAll(list)
        }
    }

    /**
     * Returns the cached list filtered for this entrance without calling the SDK; before any list
     * has been cached it returns an empty list.
     */
    fun queryCacheRecommendList(): List<DecisionServiceInfo> {
        val snapshot: List<ServiceInfo> =
            synchronized(getMRecommendList()) { getMRecommendList().toList() }
        val filteredList: List<ServiceInfo> =
            DecisionHelper.filterStaticServiceListByEntrance(snapshot, entranceType)
        return filteredList.map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
    }

    /**
     * Queries StaticSdk synchronously on the caller's thread and leaves both the cache and the
     * observers untouched.
     */
    fun queryCurRecommendList(recomdType: Int): List<DecisionServiceInfo> {
        val setData = setOf(entranceType)
        val list = StaticSdk.get().getCurRecommendList(
            setData, recomdType
        )
        LogSink.d(
            LogLevelHolder,
            TAG,
            "getCurrentList from static sdk end," +
                    "recomdType = $recomdType,list size = ${list.size},entranceSet= $setData",
            true
        )
        val filteredList: List<ServiceInfo> =
            DecisionHelper.filterStaticServiceListByEntrance(list, entranceType)
        return filteredList.map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
    }

    /**
     * Returns the SDK's full list converted for this entrance, with no entrance filtering and no
     * caching.
     */
    fun queryDecisionAllData(): List<DecisionServiceInfo> {
        LogSink.d(
                LogLevelHolder,
                TAG,
                "getAllList begin",
                true
        )
        val list = StaticSdk.get().getAllList()
        LogSink.d(
                LogLevelHolder,
                TAG,
                "getAllList from static sdk end,list size = ${list.size}",
                true
        )
        val decisionList: List<DecisionServiceInfo> = list.map {
            DecisionHelper.toDecisionServiceInfo(it, entranceType)
        }
        LogSink.d(
            LogLevelHolder,
            TAG,
            "queryDecisionAllData, list size = ${decisionList.size}",
            true
        )
        return decisionList
    }

    /**
     * Adds the observer, reports the new observer count to tracking, and then either attaches to
     * the SDK on the first registration or refreshes the list through queryAndNotify.
     */
    fun registerDecisionListCallback(observer: DecisionObserver, recomdType: Int) {
        val entranceName = getEntranceName()
        LogSink.d(
            LogLevelHolder,
            TAG,
            "registerDecisionListCallback begin,entrance=$entranceName"
        )
        addObserver(entranceToOuterObserver, entranceType, observer)
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordRecommend(entranceToOuterObserver[entranceType]?.size ?: 0, recomdType, "register")
        if (!entranceToInnerObserver.containsKey(entranceType)) {
            registerInstanceObserverToStaticSdk(recomdType)
        } else {
            // Re-querying delivers the fresh list to every observer in the set, so when A is
            // registered and B joins, both A and B receive the list again.
            queryAndNotify(recomdType)
            LogSink.d(
                LogLevelHolder,
                TAG,
                "registerDecisionListCallback,already register to staticSdk,entrance=$entranceName,no more do it again."
            )
        }
        LogSink.d(
            LogLevelHolder,
            TAG,
            "registerDecisionListCallback," +
                    "entrance=$entranceName,register size = ${entranceToOuterObserver[entranceType]?.size}"
        )
        LogSink.d(
            LogLevelHolder,
            TAG,
            "registerDecisionListCallback done,entrance=$entranceName"
        )
    }

    /**
     * Drops every observer and the SDK observer for this entrance whatever their count, then stops
     * SDK observation; a later registration goes through the first-registration path again.
     */
    fun unregisterAllDecisionListCallback(recomdType: Int) {
        LogSink.e(
            LogLevelHolder,
            TAG,
            "unregisterAllDecisionListCallback, entranceType= $entranceType " +
                    "， recmdType= $recomdType,entranceToOuterObserver size = ${entranceToOuterObserver[entranceType]?.size}"
        )
        // After these removals, notifications still pending find no observer set and deliver
        // nothing.
        entranceToOuterObserver.remove(entranceType)
        entranceToInnerObserver.remove(entranceType)
        StaticSdk.get().stopObserverList(
            entranceType, recomdType, false
        )
    }

    /**
     * Removes one observer and tears down SDK observation only when none remain: with two
     * registered, the first removal keeps observation running, and the second clears both maps and
     * calls stopObserverList.
     */
    fun unregisterDecisionListCallback(observer: DecisionObserver, recomdType: Int) {
        // The logged size counts entrance keys in entranceToOuterObserver, not the observers in a
        // set.
        LogSink.e(
            LogLevelHolder,
            TAG,
            "unregisterDecisionListCallback begin,entranceType = $entranceType" +
                    " ,observer size= ${entranceToOuterObserver.size}"
        )
        entranceToOuterObserver[entranceType]?.remove(observer)
        val observers = entranceToOuterObserver[entranceType]
        // The null case covers a call made after unregisterAllDecisionListCallback, which still
        // reaches stopObserverList.
        if (observers == null || observers.isEmpty()) {
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            StaticSdk.get().stopObserverList(
                entranceType, recomdType, false
            )
        }
        LogSink.e(
            LogLevelHolder,
            TAG,
            "unregisterDecisionListCallback end,entranceType = $entranceType" +
                    " ,observer size= ${entranceToOuterObserver.size}"
        )
        // Only entranceType is ever used as a key in entranceToInnerObserver, so the tracked size
        // here is 0 or 1.
        TrackEventManager.getInstance().getServiceDecisionEvent(entranceType)
            .recordObserverEvent(
                entranceToInnerObserver.size, recomdType, "unregister"
            )
    }

}
