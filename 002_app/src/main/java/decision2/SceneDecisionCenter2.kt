/*
 * Keeps a cached list of scene service records read from a SceneStore and turns it into
 * per-entrance SceneInfo lists, either for registered SceneListObserver callbacks or for direct
 * queries. registerScene files an observer under its entrance type in one of two maps: one for
 * entrances that accept several instances of a serviceId, one for those that do not. It then
 * attaches a content observer to the store and starts a query. Each query, whether from
 * registration or from a store change, runs on one dedicated thread: it re-reads the store,
 * replaces serviceCache, then filters the cache per entrance and calls the matching observers.
 * Filtering drops services that do not support the entrance, keeps only the newest record per
 * serviceId for non-multi-instance entrances, and groups the rest by sceneId. unRegisterScene
 * detaches the content observer once both maps are empty, and release hands the latest job and the
 * dispatcher to UriUtils and clears the store.
 */
package decision2

import android.database.ContentObserver
import android.net.Uri
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.DebugLogUtils
import com.garsatia.server.content.utils.SettingsUtils
import com.garsatia.server.content.utils.TraceUtils
import com.garsatia.server.content.utils.UriUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withTimeoutOrNull
import w7.SceneListObserver
import app.card.Logger2

/**
 * Single process-wide instance, so every field below is shared by all callers. The maps, cache and
 * store are created on first use through lazy.
 */
object SceneDecisionCenter2 {
    private const val TAG = "SceneDecisionCenter"

    /* job ref */
    private var queryJob: Job? = null

    /* 查询场景数据的dispatcher */
    private val querySceneDataFlow = newSingleThreadContext("#query_scene_data")

    /* 新手机卡片 */
    private val presetLazy by lazy {
        // Evaluated only on first read; it calls NewPhoneSceneHelper.q with the application
        // context once and keeps that result.
        NewPhoneSceneHelper.q(StaticSdk.getApplicationContext())
    }

    /* 入口service监听 */
    val entranceObserverMap by lazy {
        // Maps each non-multi-instance entrance type to one observer, so a second registration for
        // the same type replaces the first. It is written from callers' threads and iterated on
        // the query thread; ConcurrentHashMap iteration tolerates that without
        // ConcurrentModificationException.
        ConcurrentHashMap<Int, SceneListObserver>()
    }

    /* 多实例入口service监听 */
    private val multiInstanceObserverMap by lazy {
        // Same shape for entrances that accept several instances of one serviceId. An entrance
        // type may sit in both maps, and notifyObserversByEntrance2 then calls both observers.
        ConcurrentHashMap<Int, SceneListObserver>()
    }

    /* 场景service缓存 */
    private val serviceCache by lazy {
        // Holds the last full result of sceneStore.queryAll and is replaced wholesale by
        // updateServiceCache. Only the notify methods read it, and they run on the query thread.
        CopyOnWriteArrayList<ServiceInfo>()
    }

    /* SceneStore */
    private val sceneStore by lazy {
        SceneStore()
    }

    /* 场景数据回调监听 */
    private val sceneChangeObserver = object : ContentObserver(null) {
        // Built with a null Handler, so onChange runs on whatever thread delivers the change. It
        // only starts a trace and hands the work to the query thread.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            Logger2.i(TAG, "receive change($selfChange) from ums, call SceneDecisionCenter onChange()")
            // The trace context built from the changed uri is passed through filtering and into
            // every observer callback of this refresh.
            val traceUtil = TraceUtils.startTrace(
                "931002",
                TraceUtils.uriParam(uri)
            )
            TraceUtils.httpsLog(traceUtil, mapOf("static_sdk_ver" to "1.1.43-beta6fc7759-SNAPSHOT"))
            // With no entrance type, the whole store is re-read and every registered observer in
            // both maps is notified.
            launchSceneQuery(traceUtil = traceUtil)
        }
    }

    /**
     * 查询预置新手机场景服务
     */
    private suspend fun fetchPresetCardWithTimeout(): List<ServiceInfo> {
        // When the 2000 ms timeout is reached, withTimeoutOrNull gives null, and the elvis branch
        // logs it and returns an empty list instead.
        val presetCardList = withTimeoutOrNull(2000) {
            NewPhoneSceneHelper.q(
                StaticSdk.getApplicationContext()
            )
        } ?: run {
            Logger2.e(TAG, "query: Timeout while obtaining preset new phone scene service list")
            emptyList<ServiceInfo>()
        }
        return presetCardList
    }


    /**
     * 过滤所有获取到的场景数据中多实例卡片
     */
    private fun filterSceneMultiInstance(list: List<ServiceInfo>?): List<SceneInfo> {
        // Unlike getSceneListByEntrance3, this works on the records it is given, not clones, so
        // blanking serviceInstanceId changes the caller's objects. It does no entrance check; the
        // caller filters first.
        Logger2.i(TAG, "[filterSceneMultiInstance] start")
        if (list.isNullOrEmpty()) {
            Logger2.w(TAG, "[filterSceneMultiInstance] filter list is null or empty.")
            return emptyList()
        }

        val filteredList = ArrayList<ServiceInfo>()
        // map with serviceId
        val groupedMap = list.groupBy { it.serviceId }
        groupedMap.forEach { (serviceId, group) ->
            if (group.isEmpty()) return@forEach
            // Example: records A(ts 4), A(ts 9), B(ts 2) give A(ts 9) and B(ts 2), both with
            // serviceInstanceId blanked.
            if (group.size == 1) {
                // no multi instance, reset serviceInstanceId as empty string.
                val newService = group[0]
                newService.serviceInstanceId = ""
                filteredList.addAll(group)
            } else {
                // maxByOrNull keeps the first record among those sharing the largest timeStamp.
                // groupBy never makes an empty group, so the null case does not arise here.
                val newestService = group.maxByOrNull { it.timeStamp }
                newestService?.apply {
                    serviceInstanceId = ""
                    filteredList.add(this)
                }
                Logger2.d(
                    TAG,
                    "[filterSceneMultiInstance] serviceId: ${newestService?.serviceId} has ${group.size} records, " +
                            "remain last time:${newestService?.timeStamp} and rest serviceInstanceId empty"
                )

            }
        }

        // Groups the survivors by sceneId; buildSceneList decides which record supplies each
        // scene's fields.
        return filteredList.buildSceneList()
    }

    /**
     * 输入参数: entranceType, serviceList, isSupportMultiInstance
     *
     * 过滤逻辑：group by serviceId，
     * 按照上下文过滤后，如果同一个服务有多张卡片的情况，在不支持多实例的入口，只会取timestamp时间最新的一个service
     *
     * 输出数据包装成
     * 推荐卡片列表用
     */


    private fun getSceneListByEntrance3(
        entranceType: Int,
        serviceList: List<ServiceInfo>?,
        isSupportMultiInstance: Boolean = false,
        traceUtil: UTraceContext? = null
    ): List<SceneInfo> {
        // 根据上下文进行过滤
        val filterList = ArrayList<ServiceInfo>()
        // Returns an empty list, never null, and makes no not-supported report on this path, even
        // when a trace context is given.
        if (serviceList.isNullOrEmpty()) {
            Logger2.w(TAG, "getSceneListByEntrance($entranceType) service list is null or empty!")
            return filterList
        }

        Logger2.i(TAG, "entranceType($entranceType), filter before:${serviceList.map {
            "${it.sceneId}|${it.serviceId}|${it.supportEntrance}|${it.supportCardSizes}|${it.serviceInstanceId}"
        }}")

        // Copies of the entrance's records, so blanking an instance id below leaves serviceCache's
        // records, and with them the multi-instance entrances notified after, untouched.
        val tempFilterList = serviceList.filter {
            // The entrance check runs before grouping, so a serviceId with one supporting and one
            // non-supporting record counts here as a single record.
            it.isSupportEntrance(entranceType)
        }.map { it.clone() }.groupBy { it.serviceId }
        tempFilterList.forEach { (serviceId, group) ->
            if (group.isEmpty()) {
                return@forEach
            }
            // Worked case for a non-multi-instance entrance: clones A(ts 5, id x), A(ts 9, id y),
            // B(ts 3, id z) give A(ts 9) and B(ts 3), both with blanked ids. A multi-instance
            // entrance gets all three, with their ids kept.
            if (group.size == 1) {
                if (!isSupportMultiInstance) {
                    // 不多实例，明确设置为空
                    group[0].serviceInstanceId = ""
                }
                filterList.addAll(group)
            } else {
                // 多实例卡片：
                if (isSupportMultiInstance) {
                    // 如果支持多实例，直接返回
                    filterList.addAll(group)
                } else {

                    val newestService = group.maxByOrNull { it.timeStamp }
                    newestService?.apply {
                        serviceInstanceId = ""
                        filterList.add(this)
                    }
                    Logger2.d(
                        TAG,
                        "[getSceneListByEntrance] serviceId: ${newestService?.serviceId} has ${group.size} records, " +
                                "remain last time:${newestService?.timeStamp} and reset serviceInstance empty"
                    )
                }
            }
        }

        // Only notifyAllObservers passes a trace context here, so the not-supported report is made
        // for full refreshes but not for single-entrance notifications or direct queries.
        if (traceUtil != null) {
            // report
            val notSupportServices = serviceList.filter { !it.isSupportEntrance(entranceType) }
            reportNotSupportEntrance(notSupportServices, traceUtil)
        }
        Logger2.i(TAG, "entranceType($entranceType), filter after:${filterList.map {
            "${it.sceneId}|${it.serviceId}|${it.supportEntrance}|${it.supportCardSizes}|${it.serviceInstanceId}|${it.timeStamp}"
        }}")

        return filterList.buildSceneList()
    }

    /**
     * 是否为主屏 breeno 入口
     */
    private fun isLauncherBreenoEntry(): Boolean {
        // True only when the app's package name equals the fixed package string. Any exception
        // while reading the context is logged and gives false.
        return try {
            val currentProcessName = StaticSdk.getApplicationContext().packageName
            Logger2.v(TAG, "isLauncherBreenoEntry: currentProcessName:$currentProcessName")
            currentProcessName == "com.android.launcher"
        } catch (e: Exception) {
            Logger2.e(TAG, "isLauncherBreenoEntry: e.msg:${e.message}")
            false
        }
    }

    /**
     * Runs after updateServiceCache on the query thread. Each entrance is filtered separately from
     * the same cache: first the non-multi-instance map, then the multi-instance map with
     * isSupportMultiInstance set to true.
     */
    private fun notifyAllObservers(traceUtil: UTraceContext?) {
        if (entranceObserverMap.isEmpty()) {
            Logger2.w(TAG, "[notifyAllObservers] register entrance is null!")
        } else {
            entranceObserverMap.forEach { (entranceType, listener) ->
                val sceneInfoList = getSceneListByEntrance3(entranceType, serviceCache, false, traceUtil)
                listener.onListChanged(sceneInfoList, traceUtil)
            }
        }
        if (multiInstanceObserverMap.isEmpty()) {
            Logger2.w(TAG, "[notifyAllObservers] multi instance register entrance is null!")
        } else {
            multiInstanceObserverMap.forEach { (entranceType, listener) ->
                val sceneInfoList = getSceneListByEntrance3(entranceType, serviceCache, true, traceUtil)
                listener.onListChanged(sceneInfoList, traceUtil)
            }
        }
    }

    /**
     * 根据entranceType向对应的listener通知数据
     */
    private fun notifyObserversByEntrance2(entranceType: Int, traceUtil: UTraceContext?) {
        // Notifies only the given entrance, in each map where it is registered, and filters
        // without a trace context.
        if (entranceObserverMap.isEmpty() || entranceObserverMap[entranceType] == null) {
            Logger2.w(TAG, "[notifyObserversByEntranceType] entrance($entranceType) can not found!")
        } else {
            val sceneInfoList = getSceneListByEntrance3(entranceType, serviceCache)
            sceneInfoList.forEach {
                Logger2.d(
                    TAG,
                    "notifyObserversByEntrance($entranceType)" +
                            ", sceneId:${it.sceneId}" +
                            ", serviceList size:${it.serviceList.size}" +
                            ", serviceList:${it.serviceList.map { tmpService ->
                                "${tmpService.sceneId}|${tmpService.serviceId}|${tmpService.supportEntrance}"
                            }}"
                )
            }
            entranceObserverMap[entranceType]?.onListChanged(sceneInfoList, traceUtil)
        }

        // A missing multi-instance registration is reported to the trace even when the same
        // entrance is registered in the plain map.
        if (multiInstanceObserverMap.isEmpty() || multiInstanceObserverMap[entranceType] == null) {
            Logger2.w(TAG, "[notifyObserversByEntranceType] multi instance entrance($entranceType) can not found!")
            TraceUtils.report(
                traceUtil,
                TraceUtils.TraceCategory.PROCEDURE,
                "multi instance entrance($entranceType) can not found!",
                9310024
            )
        } else {
            val sceneInfoListMulti = getSceneListByEntrance3(entranceType, serviceCache, true)
            sceneInfoListMulti.forEach {
                Logger2.d(
                    TAG,
                    "notifyObserversByEntrance multi instance($entranceType)" +
                            ", sceneId:${it.sceneId}" +
                            ", serviceList size:${it.serviceList.size}" +
                            ", serviceList:${it.serviceList.map { tmpService ->
                                "${tmpService.sceneId}|${tmpService.serviceId}|${tmpService.supportEntrance}"
                            }}"
                )
            }
            multiInstanceObserverMap[entranceType]?.onListChanged(sceneInfoListMulti, traceUtil)
        }
    }

    fun launchSceneQuery(entranceType: Int? = null, traceUtil: UTraceContext? = null) {
        // The dispatcher has one thread and nothing in the block suspends, so queries run one at a
        // time and a cache update is never interleaved with another query's notifications.
        // queryJob keeps only the latest job; each call overwrites it.
        queryJob = GlobalScope.launch(querySceneDataFlow) {
            val totalTimeMills = measureTimeMillis {
                // A null entranceType means a full refresh, such as a store change, and notifies
                // every observer. A given type notifies only that entrance, as after
                // registerScene.
                if (entranceType == null) {
                    // 不是某个固定的入口触发的数据刷新
                    val serviceList = sceneStore.queryAll()
                    DebugLogUtils.log(TAG, "querySceneList", "serviceList", serviceList)
                    updateServiceCache(serviceList)
                    // 通知所有入口的listener数据变更
                    notifyAllObservers(traceUtil)
                } else {
                    // 针对单入口的数据通知
                    val serviceList = sceneStore.queryAll()
                    DebugLogUtils.log(TAG, "queryScene", "serviceList", serviceList)
                    // 更新场景服务缓存
                    updateServiceCache(serviceList)
                    // 通知对应入口的监听
                    notifyObserversByEntrance2(entranceType, traceUtil)
                }
            }
            // The logged time covers the store read, the cache replacement and every observer
            // callback, since all of them run synchronously inside the measured block.
            Logger2.d(TAG, "launchSceneQuery: totalTimeMills:${totalTimeMills}")

        }

    }

    /**
     * sdk注销：关闭scope
     */
    @JvmStatic
    fun release() {
        // The job is cancelled before the dispatcher is passed to UriUtils.release, and then the
        // store is cleared. The observer maps and serviceCache are left unchanged.
        UriUtils.cancelJob(queryJob)
        UriUtils.release(querySceneDataFlow)
        sceneStore.clear()
    }

    /**
     * 刷新全局service列表
     */
    private fun updateServiceCache(
        serviceList: List<ServiceInfo>
    ) {
        // These are two separate steps on the CopyOnWriteArrayList, so a reader between them would
        // see an empty list. The only readers run afterwards on the same query thread.
        serviceCache.clear()
        serviceCache.addAll(serviceList)
    }

    /**
     * 过滤之后，上报没有被卡片消费的卡片数据
     */
    private fun reportNotSupportEntrance(
        notSupportList: List<ServiceInfo>,
        traceUtil: UTraceContext?
    ) {
        // An empty list produces no trace report and no log.
        if (notSupportList.isNotEmpty()) {
            TraceUtils.report(
                traceUtil,
                TraceUtils.TraceCategory.PROCEDURE,
                "service notSupportEntrance:${notSupportList.map { it.serviceId }}",
                9310023
            )
            Logger2.d(
                TAG,
                "[getSceneListByEntrance] notSupportServices:${notSupportList.map { 
                    "sceneId:${it.sceneId} serviceId:${it.serviceId} supportEntrance:${it.supportEntrance}"
                }} "
            )
        }
    }

    /**
     * 整理输出数据SceneInfo，sceneId -> serviceList
     *
     * @return SceneInfo列表, 不为null
     */
    fun List<ServiceInfo>.buildSceneList(): List<SceneInfo> {
        // Scene-level fields come from the first record of each sceneId group in list order; the
        // same fields on later records are not used. Scenes keep the order in which their sceneId
        // first appears. Example: [S1/A, S2/B, S1/C] gives S1 with [A, C], then S2 with [B].
        val sceneInfoList = ArrayList<SceneInfo>()
        val groupedMap = this.groupBy { it.sceneId }
        groupedMap.forEach { (id, group) ->
            val firstService = if (group.isNullOrEmpty()) {
                Logger2.w(TAG, "sceneId($id), service list is null or empty!")
                return@forEach
            } else {
                group.first()
            }

            sceneInfoList.add(
                SceneInfo(
                    id,
                    firstService.cardSleeveType,
                    group,
                    firstService.sceneCreateTime,
                    firstService.sceneUpdateTime,
                    firstService.sceneWeight,
                    firstService.sceneStatus,
                    firstService.sceneScore,
                    firstService.sceneShouldFocus,
                    firstService.focusTime,
                    firstService.expectSceneCnt,
                    firstService.combinationStrategy,
                    firstService.homeFlag,
                    firstService.sceneLevel,
                    firstService.forceGuaranteed
                )
            )

        }
        return sceneInfoList
    }

    /**
     * 查询情景卡片列表，供外部主动查询调用
     * 通过响应值返回, 不主动通知监听;
     *
     * @param entranceType 入口
     * @param isSupportMultiInstance 是否支持同一个场景中多个服务实例
     * @return SceneInfo列表, 不为null
     */
    fun querySceneRecommendList(
        entranceType: Int,
        isSupportMultiInstance: Boolean
    ): List<SceneInfo> {
        Logger2.i(TAG, "query scene recommend list, entranceType:${entranceType}, isSupportMultiInstance = ${isSupportMultiInstance} ")
        // 查询ums, 根据 entranceType 处理数据, 返回到api, 供外部调用
        val serviceList = sceneStore.queryAll()
        val sceneResultList = getSceneListByEntrance3(entranceType, serviceList, isSupportMultiInstance)
        DebugLogUtils.log(TAG, "querySceneRecommendList", "sceneResultList", sceneResultList)
        if (!isSupportMultiInstance) {
            // When multi-instance is off, this result replaces the entrance-filtered list: it
            // regroups only the services that support the entrance. The earlier sceneResultList
            // is only logged on this path.
            return filterSceneMultiInstance(serviceList.filter { it.isSupportEntrance(entranceType) })
        }
        return sceneResultList
    }


    /**
     * 内部already持有观察者, listener, 初始主动查询一次, 后续由观察者, 监听callbak刷新数据, 通知前台
     * @param entranceType 入口
     * @param isSupportMultiInstance 是否支持同一个场景中多个服务实例
     * @param observer 推荐卡片监听
     */
    fun registerScene(
        entranceType: Int,
        isSupportMultiInstance: Boolean,
        observer: SceneListObserver
    ) {

        // The entrance goes into exactly one map, chosen by isSupportMultiInstance. Registering
        // again with the same type and flag replaces the earlier observer.
        Logger2.i(TAG, "registerScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance")


        // 保存入口与监听对应表
        if (isSupportMultiInstance) {
            multiInstanceObserverMap.put(entranceType, observer)
        } else {
            entranceObserverMap.put(entranceType, observer)
        }

        // 先注册数据变更监听, 再查询
        sceneStore.registerObserver(sceneChangeObserver)
        Logger2.i(TAG, "registerScene isSupportMultiInstance:$isSupportMultiInstance putInt group_card_registration_status: 1")
        // The registration status setting is set to 1 on every registration, before the first
        // query is launched.
        SettingsUtils.putInt(StaticSdk.getApplicationContext().contentResolver, "group_card_registration_status", 1)
        // Returns before the query finishes. The new observer gets its first list on the query
        // thread, and so does any observer registered under the same entrance type in the other
        // map.
        launchSceneQuery(entranceType)
    }

    /**
     * 注销对应入口的场景监听, 没有监听时注销数据变更监听
     */
    fun unRegisterScene(
        entranceType: Int,
        isSupportMultiInstance: Boolean
    ) {

        Logger2.i(TAG, "unRegisterScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance")
        // Removes the observer only from the map chosen by the flag, so the flag must match the
        // one used at registration, or the observer stays registered.
        if (isSupportMultiInstance) {
            multiInstanceObserverMap.remove(entranceType)
        } else {
            entranceObserverMap.remove(entranceType)
        }
        // The content observer stays attached, and the status stays at its last value, while any
        // entrance in either map remains.
        if (entranceObserverMap.isEmpty() && multiInstanceObserverMap.isEmpty()) {
            Logger2.i(TAG, "unRegisterScene mSceneListObserverMap and mSceneMultiInstanceListObserverMap is empty unregisterContentObserver")
            sceneStore.unregisterObserver(sceneChangeObserver)

            Logger2.i(TAG, "unRegisterScene isSupportMultiInstance:$isSupportMultiInstance putInt group_card_registration_status: 0")
            // This is written as 0 only once no entrance remains registered.
            SettingsUtils.putInt(StaticSdk.getApplicationContext().contentResolver, "group_card_registration_status", 0)
        }
    }

}
