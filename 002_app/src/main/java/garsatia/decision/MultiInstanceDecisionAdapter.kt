/*
 * Connects decision observers for one entrance type to the recommendation lists of the static
 * content SDK. The first registered observer installs a single ListObserver with the SDK. Later
 * registrations instead query the SDK once and push the result to every observer. Every list that
 * reaches notifyToObservers is cached in mRecommendList, then filtered for the entrance, converted
 * to decision ServiceInfo and delivered through onListChanged. Removing the last observer, or all
 * of them, drops the SDK registration and both map entries, so the next registration installs a
 * fresh SDK observer.
 */
package garsatia.decision

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo as StaticServiceInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import com.oplus.seedling.common.log.SDPLog as Logger
import org.json.JSONObject
import garsatia.app.bean.Entrance
import app.track.ReportManager
import trace.TraceReporter

/**
 * Every map access in this class uses the constructor's entranceType, so each of the two maps
 * holds at most one key per instance.
 */
class MultiInstanceDecisionAdapter(private val entranceType: Int) {

    // Observers registered by callers, keyed by entrance type
    private val entranceToOuterObserver: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>> =
        ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>()
    // Observer registered with the static sdk, keyed by entrance type
    private val entranceToInnerObserver: ConcurrentHashMap<Int, ListObserver> =
        ConcurrentHashMap<Int, ListObserver>()
    /**
     * Holds the last unfiltered list from the SDK, replaced as a whole on each notification.
     * Writes and the snapshot read both lock on this list, so a reader never sees it cleared but
     * not yet refilled.
     */
    private val mRecommendList: CopyOnWriteArrayList<StaticServiceInfo> by lazy {
        CopyOnWriteArrayList<StaticServiceInfo>()
    }

    private fun addObserver(
        map: ConcurrentHashMap<Int, CopyOnWriteArraySet<DecisionObserver>>,
        entranceType: Int,
        observer: DecisionObserver,
    ) {
        // computeIfAbsent creates the set atomically, so concurrent first registrations share one
        // set. Adding the same observer twice leaves the set and its count unchanged.
        val observers = map.computeIfAbsent(entranceType) { CopyOnWriteArraySet<DecisionObserver>() }
        observers.add(observer)
        Logger.i(
            TAG,
            "addObserver, entranceType = $entranceType, observer count:" + observers.size
        )
    }

    private fun getEntranceName(): String {
        val entrance: Entrance = Entrance.findByType(entranceType)
        return entrance.toString()
    }

    private fun notifyObserversByEntranceType(
        parentCtx: UTraceContext?,
        newList: List<StaticServiceInfo?>,
    ) {
        val garsatiaLocalClient: CopyOnWriteArrayList<StaticServiceInfo?> =
            CopyOnWriteArrayList<StaticServiceInfo?>()
        garsatiaLocalClient.addAll(newList)
        val entranceName = getEntranceName()
        Logger.d(
            TAG,
            "notifyObserversByEntranceType begin, entranceType:" + entranceName
        )
        val observers = entranceToOuterObserver[entranceType]
        val filterResultExtra = JSONObject()
        // The filter also receives the observer count, which is null when no observer set exists.
        // It fills filterResultExtra, and the next line reports that object as the invalid
        // services.
        val filterListToEntrance =
            DecisionHelper.filterStaticServiceList(
                entranceType, garsatiaLocalClient,
                observers?.size,
                filterResultExtra
            )
        TraceReporter.reportNotValidServices(filterResultExtra, parentCtx, TAG)
        // The conversion runs on first use. The closing log reads its size, so the conversion runs
        // even when there are no observers. All observers receive the same converted list
        // instance.
        val newListToEntrance by lazy {
            filterListToEntrance.map {
                DecisionHelper.toDecisionServiceInfo(it, entranceType)
            }
        }
        val entranceToServiceIds: MutableMap<Entrance, String> = LinkedHashMap<Entrance, String>()
        // Because the inner map holds only this entrance type, this loop runs once when an SDK
        // observer is registered and not at all otherwise.
        for (addEntranceType in entranceToInnerObserver.keys) {
            entranceToServiceIds[Entrance.findByType(addEntranceType)] =
                TraceReporter.collectServiceIds(filterListToEntrance).toString()
        }

        if (observers != null) {
            ReportManager.getInstance().getServiceEvent(entranceType)
                .addObserverStep(observerCount = observers.size)
            for ((index, serviceInfo) in newListToEntrance.withIndex()) {
                Logger.i(
                    TAG, "notifyObserversByEntranceType entranceType:" + entranceName +
                            ", finally to entrance serviceInfo, index:" + index + ", totalSize:" + newListToEntrance.size + ", info:" + serviceInfo
                )
            }
            // Iterating a CopyOnWriteArraySet walks a snapshot. An observer added or removed
            // during onListChanged does not change who is called in this pass.
            for (observer in observers) {
                observer.onListChanged(newListToEntrance)
            }
        }
        Logger.i(
            TAG,
            "notifyObserversByEntranceType done, entranceType:" + entranceName +
                    ",total observer count = " + (observers?.size ?: 0) +
                    ", total service size = " + newListToEntrance.size
        )
    }

    /**
     * The cache is updated before observers are called. An observer that reads
     * getCacheMultiInstanceRecommendList inside onListChanged therefore sees the new list.
     */
    private fun notifyToObservers(newList: List<StaticServiceInfo>, uTraceContext: UTraceContext?) {
        updateRecommendList(newList)
        notifyObserversByEntranceType(uTraceContext, newList)
    }

    /**
     * Used when the SDK observer already exists, so a newly added observer gets current data
     * without waiting for a push. An empty result is still delivered, which replaces the cache and
     * hands observers an empty filtered list. No trace context is passed on this path.
     */
    private fun queryAndNotify(recomdType: Int) {
        Logger.i(TAG, "queryAndNotify,begin entrance = " + getEntranceName())
        ReportManager.getInstance().getServiceEvent(entranceType).addQueryStep()
        val listFromStaticSdk =
            queryMultiInstanceRecListToStaticSdk(recomdType)
        if (listFromStaticSdk.isEmpty()) {
            Logger.e(TAG, "queryAndNotify" + ", list from ums is empty!")
        } else {
            Logger.i(
                TAG,
                "queryAndNotify, received data from ums" + ",size = " + listFromStaticSdk.size + ",begin notify observers!",
                true
            )
        }
        notifyToObservers(listFromStaticSdk, null)
    }

    private fun queryMultiInstanceRecListToStaticSdk(
        recomdType: Int,
    ): List<StaticServiceInfo> {
        val fromStaticSdk = ContentSdk.instance
            .queryRecommendList(mutableSetOf(entranceType), recomdType, true)
        ReportManager.getInstance().getServiceEvent(entranceType)
            .addDecisionStep(2)
        Logger.i(
            TAG,
            "queryMultiInstanceRecListToStaticSdk from static sdk end" + ",recomdType = " + recomdType + ",list size = " + fromStaticSdk.size + ",entranceType=" + entranceType,
            true
        )
        return fromStaticSdk
    }

    private fun registerMultiInstanceObserverToStaticSdk(
        recomdType: Int,
    ) {
        val entranceName = getEntranceName()
        ReportManager.getInstance()
            .getServiceEvent(entranceType).addTimedStep(1)
        Logger.i(
            TAG,
            "registerMultiInstanceObserverToStaticSdk" + ", recomdType = " + recomdType + ",entrance = " + entranceType,
            true
        )
        // Runs when the SDK pushes a list. It logs, reports the completed step, then hands
        // TraceReporter a block that notifies with the trace context it supplies as it. That
        // context becomes the parent for the invalid-service report.
        val observer = ListObserver { newList, parent ->
            val sensitiveMessage =
                DecisionHelper.getSensitiveMessageOfServiceList(newList)
            val simplifyServiceList =
                DecisionHelper.getSimplifyServiceList(newList)
            Logger.i(
                TAG,
                "registerMultiInstanceObserverToStaticSdk, $entranceName receive new list from staic sdk,list size = $simplifyServiceList,parentCtx=$parent",
                true,
                sensitiveMessage
            )
            ReportManager.getInstance()
                .getServiceEvent(entranceType)
                .addCompletedStep(1)

            TraceReporter.traceServiceList(
                TAG, newList, parent, entranceToInnerObserver
            ) {
                notifyToObservers(
                    newList, it
                )
            }
        }
        ContentSdk.instance.registerListObserver(
            entranceType,
            recomdType, true, observer
        )
        // This entry is stored only after the SDK registration call. Its presence is what sends
        // later registrations down the query path instead of registering again.
        entranceToInnerObserver[entranceType] = observer
        Logger.i(
            TAG,
            "registerMultiInstanceObserverToStaticSdk done,entrance=$entranceName"
        )
    }

    private fun unregisterEntranceTypeInStaticSdkObserver(
        entranceType: Int,
        recomType: Int,
    ) {
        ContentSdk.instance
            .unregisterListObserver(entranceType, recomType, true)
    }

    private fun updateRecommendList(newList: List<StaticServiceInfo>) {
        synchronized(mRecommendList) {
            mRecommendList.clear()
            mRecommendList.addAll(newList)
        }
    }

    /**
     * Makes no SDK call. It filters and converts the cached list, so it returns an empty list
     * before the first notification.
     */
    fun getCacheMultiInstanceRecommendList(): List<ServiceInfo> {
        return DecisionHelper.filterStaticServiceListByEntrance(
            synchronized(mRecommendList) { mRecommendList.toList() }, entranceType
        )
            .map {
                DecisionHelper.toDecisionServiceInfo(
                    it, entranceType
                )
            }
    }

    /**
     * Queries the SDK synchronously on every call. The result is filtered and converted for the
     * caller only: neither the cache nor the observers are touched.
     */
    fun getCurMultiInstanceRecommendList(
        recomdType: Int,
    ): List<ServiceInfo> {
        val entranceName = getEntranceName()
        Logger.i(
            TAG,
            "getCurMultiInstanceRecommendList begin, entrance = $entranceName"
        )
        val serviceList = queryMultiInstanceRecListToStaticSdk(recomdType)
        val resultList =
            DecisionHelper.filterStaticServiceListByEntrance(
                serviceList,
                entranceType
            )
                .map {
                    DecisionHelper.toDecisionServiceInfo(
                        it,
                        entranceType
                    )
                }

        Logger.i(
            TAG,
            "getCurMultiInstanceRecommendList end,entrance = " + entranceName + ",originList size = " + serviceList.size + ",resultList size = " + resultList.size
        )
        return resultList
    }

    fun registerMultiInstanceDecisionListCallBack(
        observer: DecisionObserver,
        recomdType: Int,
    ) {
        val entranceName = getEntranceName()
        Logger.i(
            TAG,
            "registerMultiInstanceDecisionListCallBack begin,entrance=$entranceName"
        )
        addObserver(entranceToOuterObserver, entranceType, observer)
        ReportManager.getInstance().getServiceEvent(entranceType)
            .registerMultiInstance(entranceToOuterObserver[entranceType]?.size ?: 0, recomdType)
        // An SDK observer already exists for this entrance. The new observer joins the set, and
        // all observers are refreshed by a direct query.
        if (entranceToInnerObserver.containsKey(entranceType)) {
            queryAndNotify(recomdType)
            Logger.i(
                TAG,
                "registerMultiInstanceDecisionListCallBack,already register to staticSdk,entrance=" + entranceName + ",no more do it again."
            )
        } else {
            registerMultiInstanceObserverToStaticSdk(
                recomdType
            )
        }
        Logger.i(
            TAG,
            "registerMultiInstanceDecisionListCallBack done,entrance=$entranceName"
        )
    }

    fun unregisterAllMultiInstanceListCallback(recomdType: Int) {

        // No caller observers are registered. Any inner entry is still removed, and the SDK
        // unregister call is made in either case.
        if (!entranceToOuterObserver.containsKey(entranceType)) {
            Logger.i(
                TAG,
                "unregisterAllMultiInstanceListCallback ,entrance= " + getEntranceName() + ",unregister entranceType = " + entranceType + " in StaticSdk\u3001entranceToOuterObserver and entranceToInnerObserver"
            )
            entranceToInnerObserver.remove(entranceType)
            unregisterEntranceTypeInStaticSdkObserver(
                entranceType, recomdType
            )
        } else if (!entranceToInnerObserver.containsKey(entranceType)) {
            // Caller observers exist but no SDK observer was registered, so only the observer set
            // is dropped and no SDK call is made.
            entranceToOuterObserver.remove(entranceType)
            Logger.i(
                TAG,
                "unregisterAllMultiInstanceListCallback ,entrance= " + getEntranceName() + ",not register"
            )
        } else {

            // Both sides are registered: unregister from the SDK, clear both maps and report a
            // remaining count of zero.
            val observerMap = entranceToOuterObserver[entranceType]
            unregisterEntranceTypeInStaticSdkObserver(
                entranceType, recomdType
            )
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            ReportManager.getInstance()
                .getServiceEvent(entranceType)
                .unregisterMultiInstance(0, recomdType)
            Logger.i(
                TAG,
                "unregisterAllMultiInstanceListCallback entrance= " + getEntranceName() + ",remove " + entranceType + " observer size = " + observerMap?.size
            )

        }
    }

    fun unregisterMultiInstanceListCallback(
        observer: DecisionObserver,
        recomdType: Int,
    ) {

        // Despite its name, this holds the observer set itself. After the removal, its size is the
        // number of observers that remain.
        val observerCount = entranceToOuterObserver[entranceType]
        val removeResult = observerCount?.remove(observer)
        Logger.i(
            TAG,
            "unregisterMultiInstanceListCallback begin,entrance= " + getEntranceName() + ",remain observer count = " + observerCount?.size.toString() + ",removeResult = $removeResult"
        )
        // Example: with two observers, removing one leaves size 1 and the SDK registration stays.
        // Removing the last leaves size 0 and falls through to the teardown. A missing set also
        // reaches the teardown, so the SDK unregister runs even if this entrance was never
        // registered.
        if (observerCount != null && observerCount.isNotEmpty()) {
            Logger.i(
                TAG,
                "unregisterMultiInstanceListCallback do nothing,remain observer count = " + observerCount.size
            )
        } else {
            unregisterEntranceTypeInStaticSdkObserver(
                entranceType, recomdType
            )
            entranceToInnerObserver.remove(entranceType)
            entranceToOuterObserver.remove(entranceType)
            Logger.i(
                TAG,
                "unregisterMultiInstanceListCallback to static sdk,entrance= " + getEntranceName() + ",total observer count = " + observerCount?.size.toString()
            )
        }
        // Reports the remaining size: 0 after a teardown, or null when no observer set existed.
        ReportManager.getInstance().getServiceEvent(entranceType)
            .unregisterMultiInstance(observerCount?.size, recomdType)
    }

    companion object {
        const val TAG = "MultiInstanceDecisionAdapter"
    }
}
