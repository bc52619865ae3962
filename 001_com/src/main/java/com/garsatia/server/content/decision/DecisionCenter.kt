/*
 * Keeps the recommended service list in memory and hands each registered entrance its own filtered
 * view through ListObserver callbacks. register2 stores an observer in one of two maps keyed by
 * entrance type and records the entrance's multi-instance flag. When the first observer appears it
 * registers the content observer, then queries for that entrance; unregister2 reverses this and
 * unregisters the content observer once both maps are empty. A change notification starts a trace
 * and queries with no entrance. updateRecommendList swaps the list under its lock and calls back
 * one entrance or all of them, each with getListByEntranceType's result, then ends the trace.
 */
package com.garsatia.server.content.decision

import android.database.ContentObserver
import android.net.Uri
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ListObserver
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.utils.UTraceUtils
import app.card.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

/**
 * 推荐列表决策中心
 */
object DecisionCenter : CoroutineScope by MainScope() {
    private const val TAG = "DecisionCenter"
    /**
     * One thread backs this context, so query coroutines dispatched here never run on two threads
     * at once.
     */
    private val queryDataFlow = newFixedThreadPoolContext(1, "#query_data")
    /**
     * One observer per entrance type; registering the same entrance again replaces the previous
     * observer.
     */
    internal val observersMap by lazy { ConcurrentHashMap<Int, ListObserver>() }
    internal val multiInstanceObserversMap by lazy { ConcurrentHashMap<Int, ListObserver>() }
    /**
     * Registration order of entrances, used as the notification order when non-empty; addIfAbsent
     * keeps each entrance at most once.
     */
    val registeredEntrances = CopyOnWriteArrayList<Int>()
    /**
     * key:entranceType
     * value:isSupportMultiInstance
     */
    private val entranceMultiSupportMap by lazy { ConcurrentHashMap<Int, Boolean>() }
    /**
     * Its entranceRegisterLock is used as the coroutine context for registering and unregistering
     * the content observer.
     */
    val decisionDao by lazy { DecisionDao() }
    private val multiInstanceSupportObserverMap by lazy { ConcurrentHashMap<Int, Any>() }

    /**
     * With a null Handler, onChange runs directly on the thread that delivers the change; the real
     * work is moved off it by query.
     */
    private val changeObserver: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            //trigger trace 为onChange
            val context = UTraceUtils.startTrace("931000", UTraceUtils.describeUri(uri)).apply {
                UTraceUtils.addAttributes(this, mapOf("static_sdk_ver" to "1.1.46-betaa9370b2-SNAPSHOT"))
            }
            Logger2.info(TAG, "receive onChange event from ums,call DecisionCenter onChange()")
            // A null entrance makes updateRecommendList, when reached with it, notify every
            // registered entrance instead of one.
            query(null,context)
        }
    }

    /**
     * 推荐服务列表
     */
    private val recommendList by lazy { CopyOnWriteArrayList<ServiceInfo>() }

    /**
     * Copies of the records, so clearing an instance id for one entrance leaves the shared records,
     * and with them the multi-instance entrances, untouched.
     */
    private fun recommendSnapshot(): List<ServiceInfo> = synchronized(recommendList) { recommendList.map { it.clone() } }

    /**
     * Clears and refills recommendList under its lock, so readers taking a snapshot never see it
     * half replaced.
     */
    internal fun updateRecommendList(newList: List<ServiceInfo>, context: UTraceContext?, entrance: Int?) {
        // Each CopyOnWriteArrayList call is atomic on its own; the lock is what joins clear and
        // addAll into one step.
        synchronized(recommendList) {
            recommendList.clear()
            recommendList.addAll(newList)
        }
        // Log form is serviceId&instanceId&multiFlag per record.
        val serviceList = newList.map { serviceInfo ->
            serviceInfo.serviceId + "&" + serviceInfo.serviceInstanceId + "&" + serviceInfo.isSupportMultiInstance + ""
        }
        Logger2.debug(TAG, "[updateRecommendList] all list:$serviceList")
        if (entrance == null) {
            Logger2.notice(TAG, "receive changed from ums, notifyAllObservers")
            if (observersMap.isNotEmpty()) {
                // When registeredEntrances has entries, entrances are visited in registration
                // order and ones without an observer in this map are skipped by the safe call;
                // otherwise the map's own keys are walked.
                if (registeredEntrances.isNotEmpty()) {
                    registeredEntrances.forEach { key ->
                        observersMap[key]?.onListChanged(getListByEntranceType(key,context),context)
                        Logger2.verbose(TAG, "notifyAllObservers key = ${key}")
                    }
                } else {
                    observersMap.keys.forEach { key ->
                        observersMap[key]?.onListChanged(getListByEntranceType(key,context),context)
                        Logger2.verbose(TAG, "notifyAllObservers key = ${key}")
                    }
                }
            } else {
                Logger2.error(TAG, "register error,please check register...")
            }
            // An entrance present in both maps is called back twice, each time with a freshly
            // built list.
            if (multiInstanceObserversMap.isNotEmpty()) {
                if (registeredEntrances.isNotEmpty()) {
                    registeredEntrances.forEach { key ->
                        multiInstanceObserversMap[key]?.onListChanged(getListByEntranceType(key,context),context)
                        Logger2.verbose(TAG, "notifyAllMultiInstanceObservers key = ${key}")
                    }
                } else {
                    multiInstanceObserversMap.keys.forEach { key ->
                        multiInstanceObserversMap[key]?.onListChanged(getListByEntranceType(key,context),context)
                        Logger2.verbose(TAG, "notifyAllMultiInstanceObservers key = ${key}")
                    }
                }
            } else {
                Logger2.warn(TAG, "mMultiInstanceObserversMap is empty...")
            }
        } else {
            // Each call builds its own list, so the two observers never share one ArrayList.
            observersMap[entrance]?.onListChanged(getListByEntranceType(entrance,context),context)
            multiInstanceObserversMap[entrance]?.onListChanged(getListByEntranceType(entrance,context),context)
        }
        // Reached after either branch, ending the trace started for this update.
        UTraceUtils.endTrace(context)
    }

    /*
    对同一服务的多个实例进行过滤, 只保留时间戳最新的一条.
     */
    fun filterMultiInstance(filterList: List<ServiceInfo>?): List<ServiceInfo> {
        Logger2.info(TAG, "[filterMultiInstance] start")
        // Null or empty input yields a new empty list rather than null.
        if (filterList.isNullOrEmpty()) {
            Logger2.warn(TAG, "[filterMultiInstance] filter list is null or empty.")
            return emptyList()
        }
        val resultList = arrayListOf<ServiceInfo>()
        // Example: records A(t=1), A(t=5), B(t=2) give A(t=5) and B, both with their instance id
        // set to empty; groupBy keeps the order in which service ids first appear.
        filterList.groupBy { it.serviceId }.forEach { (serviceId, list) ->
            if (list.isNotEmpty()) {
                if (list.size == 1) {
                    // This mutates the ServiceInfo passed in; getListByEntranceType passes copies.
                    list[0].serviceInstanceId = ""
                    resultList.addAll(list)
                } else {
                    // The group is non-empty, so a record is always found; on equal timestamps the
                    // first one in the group wins.
                    val maxTimeStampInfo = list.maxByOrNull { it.timeStamp }
                    maxTimeStampInfo?.serviceInstanceId = ""
                    maxTimeStampInfo?.let { resultList.add(it) }
                    Logger2.debug(
                        TAG,
                        "[filterMultiInstance] serviceId: $serviceId has ${list.size} records, remain last time:${maxTimeStampInfo?.timeStamp}"
                    )
                }
            }
        }
        Logger2.info(TAG, "[filterMultiInstance] end")
        return resultList
    }

    /*
     * @return All services that supports this entranceType.
     * @param entranceType 不等于Int.MIN_VALUE时返回支持入口entranceType的所有服务，否则返回过滤多开后的所有服务。
     * @param context 不为空时上报不支持该入口的服务。
     */
    fun getListByEntranceType(entranceType: Int,context: UTraceContext? = null): ArrayList<ServiceInfo> {
        // Int.MIN_VALUE asks for every service regardless of entrance, reduced to one record per
        // serviceId.
        if (entranceType == Int.MIN_VALUE) {
            Logger2.info(TAG, "[getAllServiceWithoutMulti] start")
            val newList = arrayListOf<ServiceInfo>()
            // Taken once so the filter and the log work on the same entries.
            val snapshot = recommendSnapshot()
            if (snapshot.isNotEmpty()) {
                val filterMultiList = filterMultiInstance(snapshot)
                newList.addAll(filterMultiList)
                val serviceList = newList.map { serviceInfo ->
                serviceInfo.serviceId + "&" + serviceInfo.serviceInstanceId + "&" + serviceInfo.timeStamp + serviceInfo.isSupportMultiInstance
                }
                Logger2.debug(TAG, "[getListByEntranceType] serviceList:$serviceList")
            } else {
                Logger2.info(TAG, "[getAllServiceWithoutMulti] mRecommendList is null or empty.")
            }
            return newList
        } else {
            val newList = arrayListOf<ServiceInfo>()
            // An entrance with no recorded flag, such as one never registered or already
            // unregistered, is handled as not supporting multiple instances.
            val isSupportMultiInstance: Boolean = entranceMultiSupportMap[entranceType] ?: false
            Logger2.debug(TAG, "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isSupportMultiInstance")
            // Example: entrance 3 without multi-instance, records S1(t=4), S1(t=9) and S2
            // supporting 3 give S1(t=9) and S2, both with empty instance ids; with multi-instance
            // support all three stay with their ids.
            recommendSnapshot().filter {
                it.isSupportEntrance(entranceType)
            }.groupBy { it.serviceId }
                .forEach {
                    val serviceSet = it.value
                    if (serviceSet.isNotEmpty()) {
                        // A single record, or any group for a multi-instance entrance, is kept
                        // whole; only the first record's id is cleared, which for a single record
                        // is the whole group.
                        if (serviceSet.size == 1 || isSupportMultiInstance) {
                            if (!isSupportMultiInstance) {
                                //不支持多开时清空实例id
                                serviceSet[0].serviceInstanceId = ""
                            }
                            newList.addAll(serviceSet)
                        } else {
                            //不支持多开且有多条记录时,只保留时间戳最新的一条并清空实例id
                            val maxTimeStampInfo = serviceSet.maxByOrNull { it.timeStamp }
                            maxTimeStampInfo?.serviceInstanceId = ""
                            maxTimeStampInfo?.let { newList.add(it) }
                        }
                    }
                }
            // Only when a trace is given: a second snapshot is taken and the ids of services not
            // supporting this entrance are reported as a procedure error on it.
            context?.let {
                var notSupportServices = recommendSnapshot().filter {
                    !it.isSupportEntrance(entranceType)
                }
                if (notSupportServices.isNotEmpty()) {
                    UTraceUtils.reportError(context, UTraceUtils.ErrorType.PROCEDURE, "service notSupportEntrance:${notSupportServices.map { it.serviceId }}", 9310003)
                    Logger2.debug(TAG, "[uploadNotSupportEntranceError] notSupportServices:${notSupportServices.map {"sceneId:${it.sceneId} serviceId:${it.serviceId} policy:${it.policy}supportEntrance:${it.supportEntrance}"}} ")
                }
            }
            Logger2.debug(TAG, "[getListByEntranceType] entranceType:$entranceType, isSupportMultiInstance:$isSupportMultiInstance, serviceList:${newList.map { serviceInfo ->
                            serviceInfo.serviceId + "&" + serviceInfo.serviceInstanceId + "&" + serviceInfo.timeStamp + "&" + serviceInfo.isSupportMultiInstance
                        }}")
            return newList
        }
    }

    fun getVersionByServiceId(serviceId: String): Long? {
        Logger2.notice(TAG, "getVersionByServiceId serviceId:${serviceId}, mRecommendList.size = :${recommendList.size}")
        // Returns the version of the first record with this serviceId, or null when no record
        // matches.
        var serviceBean = recommendSnapshot().find { it.serviceId == serviceId }
        val version = serviceBean?.versionCode?.toLong()
        Logger2.verbose(TAG, "getVersionByServiceId serviceId:${serviceId} result:${version}")
        return version
    }

    /**
     * 异步查询推荐列表
     * @param entrance 入口值
     */
    fun query(entrance: Int? = null,context: UTraceContext? = null) {
        // Launched in GlobalScope rather than this object's MainScope, so it is not tied to that
        // scope's lifetime and runs on the single query thread.
        GlobalScope.launch(queryDataFlow, block = DecisionCenterQueryClosure(context, entrance))
    }

    /**
     * 取消注册入口观察者
     */
    fun unregister2(
        entranceType: Int, isSupportMultiInstance: Boolean
    ) {
        Logger2.info(
            TAG,
            "entrance:${entranceType} call unregister() isSupportMultiInstance:$isSupportMultiInstance,registered entrance:${observersMap.keys},registered multiInstance entrance:${multiInstanceObserversMap.keys}"
        )
        // Any exception here is only logged, and the steps after it are skipped.
        runCatching {
            if (isSupportMultiInstance) {
                //多开列表取消注册
                if (multiInstanceObserversMap.containsKey(entranceType)) {
                    multiInstanceObserversMap.remove(entranceType)
                } else {
                    Logger2.warn(TAG, "entrance:${entranceType} not register multiInstanceObservers...")
                }
            } else {
                //普通列表取消注册
                if (observersMap.containsKey(entranceType)) {
                    observersMap.remove(entranceType)
                } else {
                    Logger2.warn(TAG, "entrance:${entranceType} not register...")
                }
            }
            // Once no observer of either kind remains, the content observer is unregistered
            // through the same context register2 uses to register it.
            if (observersMap.isEmpty() && multiInstanceObserversMap.isEmpty()) {
                CoroutineScope(decisionDao.entranceRegisterLock).launch(
                    block = DecisionDaoUnregisterContentObserverClosure(changeObserver)
                )
            }
            // Kept while the other map still has an observer for the entrance.
            if (!observersMap.containsKey(entranceType) && !multiInstanceObserversMap.containsKey(entranceType)) {
                registeredEntrances.remove(entranceType)
            }
            // The flag is dropped for the entrance either way, so later getListByEntranceType
            // calls for it fall back to false.
            entranceMultiSupportMap.remove(entranceType)
        }.onFailure {
            Logger2.warn(TAG, "unregister failed isSupportMultiInstance:$isSupportMultiInstance...")
        }
    }

    /**
     * 注册入口观察者
     */
    fun register2(
        entranceType: Int, isMultiInstanceSupport: Boolean, observer: ListObserver
    ) {
        Logger2.info(
            TAG,
            "entrance:${entranceType} call register(),registered entrance:${observersMap.keys}"
        )
        // An entrance already registered with this kind of observer is not added again.
        if (!(if (isMultiInstanceSupport) multiInstanceObserversMap else observersMap).containsKey(entranceType)) {
            // The list remains free of duplicates even when this guard passes twice for one
            // entrance.
            registeredEntrances.addIfAbsent(entranceType)
        }
        if (isMultiInstanceSupport) {
            multiInstanceObserversMap[entranceType] = observer
        } else {
            observersMap[entranceType] = observer
        }
        // One flag per entrance, shared by both maps; the latest registration overwrites it.
        entranceMultiSupportMap[entranceType] = isMultiInstanceSupport
        // A total of one means this is the first observer, so the content observer is registered
        // once; replacing an existing observer leaves the total unchanged.
        if (observersMap.size + multiInstanceObserversMap.size == 1) {
            CoroutineScope(decisionDao.entranceRegisterLock).launch(
                block = DecisionDaoRegisterContentObserverClosure(changeObserver)
            )
        }
        // Queries for just this entrance so the new observer receives a list without waiting for a
        // change.
        query(entranceType)
    }
}
