/*
 * Keeps an in-memory list of recommended services, filters it per entrance and pushes the result
 * to registered list observers. Observers register per entrance in a single-instance or a
 * multi-instance map, and the first registration hooks a content observer on the store whose
 * onChange starts a refresh for all observers. startRefresh launches a QueryCoroutine block on a
 * one-thread dispatcher, and refreshAndNotify replaces the shared list before building a filtered
 * list for each entrance it notifies. Reads go through cloned snapshots taken under the list's
 * lock, so filtering can blank instance ids without touching the shared records. Int.MIN_VALUE is
 * the key of the global observer and means every service.
 */
package decision2

import android.database.ContentObserver
import android.net.Uri
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.utils.TraceNodeKey
import com.garsatia.server.content.utils.TraceReporter
import com.garsatia.server.content.utils.TraceUtils
import com.garsatia.server.content.utils.cancelSafely
import com.garsatia.server.content.utils.closeSafely
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import app.card.Logger2 as Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A single shared instance; although it is itself a CoroutineScope on the main dispatcher,
 * startRefresh launches in GlobalScope on queryScope instead.
 */
object DecisionCenter2 : CoroutineScope by MainScope() {

    /**
     * One dedicated thread, so refresh queries run there rather than in parallel; reset closes it.
     */
    private val queryScope = newSingleThreadContext("#query_data")

    /**
     * Holds only the most recently launched refresh, which is the one reset cancels.
     */
    private var recommendJob: Job? = null

    /**
     * Entrances registered without multi-instance support, plus the global observer under
     * Int.MIN_VALUE.
     */
    val singleObservers: MutableMap<Int, ListObserver> by lazy { ConcurrentHashMap<Int, ListObserver>() }

    /**
     * Entrances registered with multi-instance support; an entrance may be in this map and in
     * singleObservers at the same time.
     */
    val multiObservers: MutableMap<Int, ListObserver> by lazy { ConcurrentHashMap<Int, ListObserver>() }

    /**
     * Entrances in registration order without duplicates; while it is non-empty,
     * notifyAllObservers walks this list instead of the map keys.
     */
    private val registedEntrances = CopyOnWriteArrayList<Int>()

    /**
     * Mode of the latest register3 call per entrance; a missing entry reads as false, so the
     * global entrance is filtered as single-instance.
     */
    private val multiInstanceFlags: MutableMap<Int, Boolean> by lazy { ConcurrentHashMap<Int, Boolean>() }

    internal val store by lazy { DecisionDao() }

    private val pendingResults by lazy { ConcurrentHashMap<Int, Any>() }


    /**
     * With no Handler, onChange runs on whichever thread delivers the change notification.
     */
    private val contentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            // The trace context takes its parameter from the changed uri, so the refresh it starts
            // is traced under that change.
            val adCx = TraceUtils.createTraceContext("931000", TraceUtils.getTraceParam(uri))
            TraceUtils.addAttributes(
                adCx,
                mapOf(
                    "static_sdk_ver" to "1.1.43-beta6fc7759-SNAPSHOT"
                )
            )
            Logger.trace("DecisionCenter", "receive onChange event from ums,call DecisionCenter onChange()")
            // No key is passed, so the refresh ends in notifying every registered observer.
            startRefresh(traceContext = adCx)
        }
    }

    private val recommendList by lazy { CopyOnWriteArrayList<ServiceInfo>() }

    // Copies of the records, so blanking an instance id for one entrance leaves the shared records,
    // and with them the multi-instance entrances, untouched.
    private fun recommendSnapshot(): List<ServiceInfo> = synchronized(recommendList) { recommendList.map { it.clone() } }

    /**
     * Stores the caller's records themselves; readers only ever get clones through
     * recommendSnapshot.
     */
    private fun updateRecommendList(list: List<ServiceInfo>) {
        synchronized(recommendList) {
            recommendList.clear()
            recommendList.addAll(list)
        }
        // Each entry logs as serviceId&instanceId&multiFlag.
        val converted = list.map { "${it.serviceId}&${it.serviceInstanceId}&${it.isSupportMultiInstance}" }
        Logger.debug("DecisionCenter", "[updateRecommendList] all list:$converted")
    }

    /**
     * Does nothing for an empty list; otherwise sends one trace report with the service ids and
     * logs scene, policy and entrance support for each.
     */
    private fun reportNotSupportEntrance(
        notSupportServices: List<ServiceInfo>,
        currentTraceContext: UTraceContext
    ) {
        if (notSupportServices.isNotEmpty()) {
            // 上报该entrance应该是可以被返回，但是实际上没有返回的错误码
            TraceUtils.report(
                currentTraceContext,
                TraceUtils.TraceCategory.PROCEDURE,
                "service notSupportEntrance:${notSupportServices.map { it.serviceId }}",
                9310003
            )
            Logger.debug(
                "DecisionCenter",
                "[uploadNotSupportEntranceError] notSupportServices:" +
                        "${notSupportServices.map {
                            "sceneId:${it.sceneId} " +
                                    "serviceId:${it.serviceId} " +
                                    "policy:${it.policy}" +
                                    "supportEntrance:${it.supportEntrance}"
                        }} "
            )
        }
    }

    /**
     * 根据entrance过滤serviceInfo，如果不支持多实例查询，那么不同servicId最多返回一条多实例碰撞产生的service
     */
    private fun getListByEntranceType(entranceType: Int, traceContext: UTraceContext?): MutableList<ServiceInfo> {
        // The global entrance gets every service, one per serviceId, regardless of entrance
        // support.
        if (entranceType == Int.MIN_VALUE) {
            return getAllServices()
        }
        val serviceList: MutableList<ServiceInfo> = mutableListOf()

        // Example: after register3(5, true, o), entrance 5 keeps all records of a serviceId with
        // their instance ids.
        val isSupportMultiInstance = multiInstanceFlags[entranceType] ?: false
        Logger.debug(
            "DecisionCenter",
            "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isSupportMultiInstance"
        )
        // The snapshot is taken under the list's lock, so a concurrent updateRecommendList, which
        // clears and then refills, is never seen half done.
        recommendSnapshot()
            .filter { it.isSupportEntrance(entranceType) }
            .groupBy { it.serviceId }
            .values.forEach {
                if (it.isEmpty()) return@forEach
                // Example: records A(t=5), A(t=9), B(t=3) for a single-instance entrance yield B
                // and the A with t=9, both with blank instance ids; with multi-instance support
                // all three come back unchanged.
                if (it.size == 1 || isSupportMultiInstance) {
                    // 这个查询结果只有一条或者支持多实例，直接添加，不做多实例处理
                    if (!isSupportMultiInstance) {
                        // Without multi-instance support the instance id is blanked even for a
                        // single record. This edits the snapshot's copy, not recommendList's record.
                        it[0].serviceInstanceId = ""
                    }
                    // With multi-instance support every record of the group is kept, each with its
                    // own instance id.
                    serviceList.addAll(it)
                } else {
                    // 这个查询结果有多条，并且不支持多实例,isSupportMultiInstance为false,需要做多实例处理
                    val maxRecord = it.reduce { acc, miniService ->
                        if (acc.timeStamp >= miniService.timeStamp) acc else miniService
                    }
                    // reduce keeps acc on equal timestamps, so among several newest records the
                    // first in snapshot order wins.
                    maxRecord.serviceInstanceId = ""
                    serviceList.add(maxRecord)
                }
            }
        // Records that fail the entrance check are reported only when a trace context is given,
        // from a second snapshot of the list as it is now.
        if (traceContext != null) {
            reportNotSupportEntrance(recommendSnapshot().filter { !it.isSupportEntrance(entranceType) }, traceContext)
        }
        Logger.debug(
            "DecisionCenter",
            "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isSupportMultiInstance, serviceList:" +
                    "${serviceList.map { "${it.serviceId}&${it.serviceInstanceId}&${it.timeStamp}&${it.isSupportMultiInstance}" }}"
        )
        // A new list of cloned records, so a caller may keep or change it.
        return serviceList
    }

    /**
     * 获取当前仓中所有的serviceInfo 。如果有相同的serviceId，只保留最新的缓存记录
     */
    private fun getAllServices(): MutableList<ServiceInfo> {
        Logger.trace("DecisionCenter", "[getAllServiceWithoutMulti] start")
        val serviceList: MutableList<ServiceInfo> = mutableListOf()
        // Cloned snapshot, so filterMultiInstance can blank ids in place without touching
        // recommendList.
        val snapshot = recommendSnapshot()
        if (snapshot.isNotEmpty()) {
            // 拿到冗余时间处理后的mServiceList,然后找到最新的缓存数据进行返回
            val mutableServiceList: MutableList<ServiceInfo> = filterMultiInstance(snapshot).toMutableList()
            serviceList.addAll(mutableServiceList)

            Logger.debug(
                "DecisionCenter",
                "[getListByEntranceType] serviceList:${
                    serviceList.map {
                        "${it.serviceId}&${it.serviceInstanceId}&${it.timeStamp}${it.isSupportMultiInstance}"
                    }
                }"
            )
        } else {
            Logger.trace(
                "DecisionCenter",
                "[getAllServiceWithoutMulti] mRecommendList is null or empty."
            )
        }
        // Empty, never null, when the list holds nothing.
        return serviceList
    }

    /**
     * Reads the DAO directly, without the in-memory list and without any per-serviceId filtering.
     */
    fun getStoredServices(): List<ServiceInfo> {
        return store.queryAll()
    }

    fun queryDecisionList(entranceType: Set<Int>, isSupportMultiInstance: Boolean): List<ServiceInfo> {
        Logger.info("DecisionCenter", "query desicion list")
        // Unlike getListByEntranceType, this reads the store, and several entrances may be asked
        // for in one call.
        return if (isSupportMultiInstance) {
            store.queryServices(entranceType)
        } else {
            // filterMultiInstance blanks instance ids on the objects the store returned.
            filterMultiInstance(store.queryServices(entranceType))
        }
    }

    /**
     *  解决相同serviceId的冗余数据，选择时间戳最新的数据
     */
    private fun filterMultiInstance(filterList: List<ServiceInfo>?): List<ServiceInfo> {
        Logger.trace("DecisionCenter", "[filterMultiInstance] start")
        // Null and empty input both give an empty list.
        if (filterList.isNullOrEmpty()) {
            Logger.warn("DecisionCenter", "[filterMultiInstance] filter list is null or empty.")
            return emptyList()
        }
        val filteredList: MutableList<ServiceInfo> = mutableListOf()
        filterList.groupBy { it.serviceId }
            .forEach { (serviceId, services) ->
                if (services.isEmpty()) return@forEach
                if (services.size == 1) {
                    // A lone record loses its instance id too, so results look the same whether or
                    // not duplicates existed.
                    services.first().serviceInstanceId = ""
                    filteredList.addAll(services)
                    return@forEach
                }
                // Example: timestamps 4, 7 and 7 for one serviceId keep the first record stamped
                // 7.
                val lastServer = services.reduce { acc, miniService ->
                    if (acc.timeStamp >= miniService.timeStamp) acc else miniService
                }
                lastServer.serviceInstanceId = ""
                filteredList.add(lastServer)
                Logger.debug(
                    "DecisionCenter",
                    "[filterMultiInstance] serviceId: $serviceId has ${services.size} records, " +
                            "remain last time:${lastServer.timeStamp}"
                )
            }
        Logger.trace("DecisionCenter", "[filterMultiInstance] end")
        return filteredList
    }

    /**
     * 遍历所有类型的注册的entranceType，如果有注册全局observer，将返回null
     */
    internal fun getEntranceKeys(): Set<Int>? {
        // Null means "all observers": returned when the global observer is registered and also,
        // through ifEmpty, when nothing is registered.
        return if (singleObservers.containsKey(Int.MIN_VALUE)) {
            // 通知全局observer
            null
        } else {
            // 有注册数据，就一定不为空
            buildSet {
                if (singleObservers.isNotEmpty()) {
                    // Example: single {3} and multi {3, 5} merge into the set {3, 5}, since an
                    // entrance in both maps counts once.
                    singleObservers.keys.forEach { add(it) }
                }
                if (multiObservers.isNotEmpty()) {
                    multiObservers.keys.forEach { add(it) }
                }
            }.ifEmpty { null }
        }
    }

    private fun notifyAllObservers(traceContext: UTraceContext?) {
        Logger.info("DecisionCenter", "receive changed from ums, notifyAllObservers")
        // Each observer gets its own freshly built list, so instance ids blanked for one entrance
        // never leak into another's list.
        if (singleObservers.isNotEmpty()) {
            // 如果有单实例的注册,并且不为空
            if (registedEntrances.isNotEmpty()) {
                // Only entrances listed in registedEntrances are notified here; Int.MIN_VALUE in
                // the list gives the global observer the full service list.
                registedEntrances.forEach {
                    singleObservers[it]?.onListChanged(getListByEntranceType(it, traceContext), traceContext)
                    Logger.verbose("DecisionCenter", "notifyAllObservers key = $it")
                }
            } else {
                singleObservers.keys.forEach {
                    singleObservers[it]?.onListChanged(getListByEntranceType(it, traceContext), traceContext)
                    Logger.verbose("DecisionCenter", "notifyAllObservers key = $it")
                }
            }

        } else {
            // Only logged; the multi-instance observers below are still notified.
            Logger.error("DecisionCenter", "register error,please check register...")
            // 未注册过
        }

        // An entrance registered in both modes is notified twice, once per map, with lists built
        // under the same multiInstanceFlags value.
        if (multiObservers.isNotEmpty()) {
            if (registedEntrances.isNotEmpty()) {
                registedEntrances.forEach {
                    multiObservers[it]?.onListChanged(getListByEntranceType(it, traceContext), traceContext)
                    Logger.verbose("DecisionCenter", "notifyAllMultiInstanceObservers key = $it")
                }
            } else {
                multiObservers.keys.forEach {
                    multiObservers[it]?.onListChanged(getListByEntranceType(it, traceContext), traceContext)
                    Logger.verbose("DecisionCenter", "notifyAllMultiInstanceObservers key = $it")
                }
            }
        } else {
            Logger.warn("DecisionCenter", "mMultiInstanceObserversMap is empty...")
        }
    }

    /**
     * 更新recommendList，并且通知观察者
     */
    internal fun refreshAndNotify(
        list: List<ServiceInfo>,
        traceContext: UTraceContext?,
        entranceType: Int?
    ) {
        // The list is stored first so that the lists built in the notify step already read the new
        // records.
        updateRecommendList(list)
        if (entranceType == null) {
            notifyAllObservers(traceContext)
        } else {
            notifyObserver(entranceType, traceContext)
        }
        // The trace context is finished only after every observer has been called.
        TraceUtils.finish(traceContext)
    }

    /**
     * 只通知指定的observer
     */
    private fun notifyObserver(entranceType: Int, traceContext: UTraceContext?) {
        // Each map builds its own list, so an entrance present in both maps is filtered and
        // reported twice.
        singleObservers[entranceType]?.onListChanged(getListByEntranceType(entranceType, traceContext), traceContext)
        multiObservers[entranceType]?.onListChanged(getListByEntranceType(entranceType, traceContext), traceContext)
    }

    @JvmStatic
    fun reset() {
        // Registered observers and the in-memory list are kept; only the latest job, the store
        // registration and the query dispatcher are shut down.
        recommendJob.cancelSafely()
        store.cancelRegistration()
        queryScope.closeSafely()
    }

    fun getVersionByServiceId(serviceId: String): Long? {
        TraceReporter.reportNode(
            "tranceNode_A_6000",
            TraceNodeKey.KEY_TRACE_NODE_INFO_6_020.nodeId()
        )
        Logger.info(
            "DecisionCenter",
            "getVersionByServiceId serviceId:$serviceId, mRecommendList.size = :${recommendList.size}"
        )
        // First matching record in list order; null when no record has the serviceId or the match
        // has no version code.
        return (recommendSnapshot().firstOrNull { it.serviceId == serviceId }?.versionCode?.toLong()).also {
            Logger.verbose("DecisionCenter", "getVersionByServiceId serviceId:$serviceId result:$it")
        }
    }

    /**
     * 执行异步查询，并将结果分发给observers
     * @param key 需要刷新的entrance，为null时通知所有observers
     */
    fun startRefresh(key: Int? = null, traceContext: UTraceContext? = null) {
        // Each call overwrites recommendJob without cancelling the previous job; QueryCoroutine
        // gets the trace context and key.
        recommendJob = GlobalScope.launch(queryScope, block = QueryCoroutine(traceContext, key))
    }

    /**
     * 注册全局observer
     */
    fun registerGlobal(observer: ListObserver) {
        Logger.trace(
            "DecisionCenter",
            "entrance: call register()," +
                    "registered entrance:${singleObservers.keys}"
        )
        // A second registerGlobal replaces the earlier global observer, and addIfAbsent keeps a
        // single list entry.
        singleObservers[Int.MIN_VALUE] = observer
        this.registedEntrances.addIfAbsent(Int.MIN_VALUE)
        // Only singleObservers are counted here, so the content observer is hooked when the global
        // observer is the first single-instance one.
        if (singleObservers.size == 1) {
            // only register at the first time
            store.registerContentObserver(contentObserver)
        }
        // With no key, the refresh notifies every observer, the global one included.
        startRefresh()
    }

    /**
     * 根据类型注册observer
     */
    fun register3(entranceType: Int, isSupportMultiInstance: Boolean, observer: ListObserver) {
        Logger.trace(
            "DecisionCenter",
            "entrance:$entranceType call register()," +
                    "registered entrance:${singleObservers.keys}"
        )
        // An entrance already registered with this kind of observer is not added again.
        if (!(if (isSupportMultiInstance) multiObservers else singleObservers).containsKey(entranceType)) {
            this.registedEntrances.addIfAbsent(entranceType)
        }
        if (isSupportMultiInstance) {
            multiObservers[entranceType] = observer
        } else {
            singleObservers[entranceType] = observer
        }
        // The latest call wins, so registering an entrance in both modes makes both its observers
        // filter with the last mode given.
        multiInstanceFlags[entranceType] = isSupportMultiInstance
        // The count covers both maps, so only the very first observer overall hooks the content
        // observer.
        if (singleObservers.size + multiObservers.size == 1) {
            // only register at the first time
            store.registerContentObserver(contentObserver)
        }
        // Refreshes only this entrance, so other observers are not notified of the new
        // registration.
        startRefresh(entranceType)
    }

    /**
     * 取消所有已经注册的observer，在取消所有注册之后，将不能触发数据库的数据刷新
     * entranceType注册相关数据也会清除
     */
    fun unregisterAll() {
        Logger.trace(
            "DecisionCenter",
            "call unRegister()," +
                    "registered entrance:${singleObservers.keys}"
        )
        // Afterwards getEntranceKeys returns null and a later notifyAllObservers only logs.
        singleObservers.clear()
        multiObservers.clear()
        this.registedEntrances.clear()
        multiInstanceFlags.clear()
        store.unregisterContentObserver(contentObserver)
    }

    /**
     * 根据类型取消注册observer，所有observer都取消后解绑contentObserver
     */
    fun unregister3(entranceType: Int, isSupportMultiInstance: Boolean) {
        Logger.trace(
            "DecisionCenter",
            "entrance:$entranceType call unregister() isSupportMultiInstance:$isSupportMultiInstance," +
                    "registered entrance:${singleObservers.keys}," +
                    "registered multiInstance entrance:${multiObservers.keys}"
        )
        // Any exception is swallowed; only the mode is logged, not the exception.
        runCatching {
            if (isSupportMultiInstance) {
                if (multiObservers.containsKey(entranceType)) {
                    multiObservers.remove(entranceType)
                } else {
                    Logger.warn("DecisionCenter", "entrance:$entranceType not register multiInstanceObservers...")
                }
            } else {
                if (singleObservers.containsKey(entranceType)) {
                    singleObservers.remove(entranceType)
                } else {
                    Logger.warn("DecisionCenter", "entrance:$entranceType not register...")
                }
            }
            // Unhooking only after both maps are empty keeps change events flowing while any
            // observer of either mode remains.
            if (singleObservers.isEmpty() && multiObservers.isEmpty()) {
                // 解绑contentObserver
                store.unregisterContentObserver(contentObserver)
            }
            // The multi-instance flag is removed even when no observer was found under the given
            // mode. The entrance stays listed while the other mode still has an observer for it.
            if (!singleObservers.containsKey(entranceType) && !multiObservers.containsKey(entranceType)) {
                this@DecisionCenter2.registedEntrances.remove(entranceType)
            }
            multiInstanceFlags.remove(entranceType)
        }.exceptionOrNull()?.let {
            Logger.warn(
                "DecisionCenter",
                "unregister failed isSupportMultiInstance:$isSupportMultiInstance..."
            )
        }
    }
}
