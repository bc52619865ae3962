/*
 * Groups flat ServiceInfo lists into per-scene SceneInfo lists for one entrance, and keeps track
 * of which entrances are listening for scene changes. Callers register a ListChangeObserver per
 * entranceType in one of two maps, chosen by multi-instance support. Each registration attaches
 * UmsContentObserver through the dao, queries for that entrance and writes registration status 1.
 * Queries and status writes are launched on a one-thread dispatcher, so their code never executes
 * on two threads at once. Removing the last entrance from both maps detaches the content observer
 * and writes status 0.
 */
package com.garsatia.server.content.decision

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.utils.UTraceUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext
import kotlinx.coroutines.withTimeoutOrNull
import app.card.Logger2 as Logger
import observer.ListChangeObserver

/**
 *  场景决策类
 */
object SceneDecisionCenter {

    /**
     * Also used as the log tag by UmsContentObserver, so both classes log under one name.
     */
    internal const val TAG = "SceneDecisionCenter"

    /**
     * 查询场景列表的单线程调度器
     */
    private val querySceneScope = newFixedThreadPoolContext(1, "#query_scene_data")

    private val mSceneSupportObserverMap by lazy {
        ConcurrentHashMap<Int, ListChangeObserver>()
    }

    /**
     * 非多实例入口的回调，以entranceType为键
     */
    private val mSceneListObserverMap by lazy {
        ConcurrentHashMap<Int, ListChangeObserver>()
    }

    /**
     * 多实例入口的回调，以entranceType为键
     */
    private val mSceneMultiInstanceListObserverMap by lazy {
        ConcurrentHashMap<Int, ListChangeObserver>()
    }

    /**
     * Exposed through sceneRecommendList and getSceneRecommendList; as a CopyOnWriteArrayList,
     * each iteration walks a snapshot even while another thread writes.
     */
    private val mSceneRecommendList by lazy {
        CopyOnWriteArrayList<ServiceInfo>()
    }

    private val sceneDecisionDao by lazy { SceneDecisionDao() }

    /**
     * Despite the names, sceneSupportObserverMap returns the non-multi-instance map and
     * sceneListObserverMap returns the multi-instance map.
     */
    internal val sceneSupportObserverMap get() = mSceneListObserverMap
    internal val sceneListObserverMap get() = mSceneMultiInstanceListObserverMap
    internal val sceneRecommendList get() = mSceneRecommendList

    /**
     * One shared instance, so unRegisterScene detaches the same object that registerScene
     * attached.
     */
    private val umsContentObserver = UmsContentObserver()

    /**
     * 预置卡片查询的超时时间（毫秒）
     */
    private const val UMS_PRESET_CARD_TIMEOUT = 2000L

    /**
     * Groups services by sceneId, in the order each scene first appears; for example sceneIds [5,
     * 3, 5] give scene 5 with two services, then scene 3 with one.
     */
    fun ArrayList<ServiceInfo>.toSceneList(
    ): ArrayList<SceneInfo> {
        // 获取所有ServiceInfo对应的SceneId
        val sceneMap = linkedMapOf<Long, ArrayList<ServiceInfo>>()
        // getOrPut creates a scene's list on first sight, and each later service with that sceneId
        // is appended to it.
        forEach { serviceInfo ->
            val serviceList = sceneMap.getOrPut(serviceInfo.sceneId) {
                ArrayList()
            }
            serviceList.add(serviceInfo)
        }

        // 转成SceneList
        val sceneList = arrayListOf<SceneInfo>()

        // Every scene-level field is copied from the first service of the group, so scene data on
        // later services in the same group is ignored.
        sceneMap.forEach {
            if (it.value.isNotEmpty()) {
                val firstService = it.value.first()
                sceneList.add(
                    SceneInfo(
                        sceneId = it.key,
                        cardSleeveType = firstService.cardSleeveType,
                        serviceList = it.value,
                        sceneCreateTime = firstService.sceneCreateTime,
                        sceneUpdateTime = firstService.sceneUpdateTime,
                        sceneWeight = firstService.sceneWeight,
                        sceneStatus = firstService.sceneStatus,
                        sceneScore = firstService.sceneScore,
                        sceneShouldFocus = firstService.sceneShouldFocus,
                        focusTime = firstService.focusTime,
                        expectSceneCnt = firstService.expectSceneCnt,
                        combinationStrategy = firstService.combinationStrategy,
                        homeFlag = firstService.homeFlag,
                        sceneLevel = firstService.sceneLevel,
                        forceGuaranteed = firstService.forceGuaranteed
                    )
                )
            } else {
                Logger.warn(
                    TAG,
                    "sceneId(${it.key}), service list is null or empty!"
                )
            }
        }
        return sceneList
    }

    fun getSceneListObserverMap(): ConcurrentHashMap<Int, ListChangeObserver> {
        return mSceneListObserverMap
    }

    fun getSceneMultiInstanceListObserverMap(): ConcurrentHashMap<Int, ListChangeObserver> {
        return mSceneMultiInstanceListObserverMap
    }

    fun getSceneRecommendList(): CopyOnWriteArrayList<ServiceInfo> {
        return mSceneRecommendList
    }

    /**
     * Waits at most 2000 ms; a null result from withTimeoutOrNull is logged and turned into an
     * empty list, so callers never receive null.
     */
    suspend fun fetchPresetCardWithTimeout(): List<ServiceInfo> =
        withTimeoutOrNull(UMS_PRESET_CARD_TIMEOUT, SceneDecisionCenterFetchPresetCardWithTimeoutClosure2())
            ?: run {
                Logger.error(TAG, "query: Timeout while obtaining preset new phone scene service list")
                emptyList()
            }

    /**
     *  获取场景列表
     */
    fun getSceneListByEntrance2(
        entranceType: Int,
        serviceInfoList: List<ServiceInfo>?,
        hasUnique: Boolean,
        uTraceContext: UTraceContext?
    ): ArrayList<SceneInfo> {
        // Collects the services that survive filtering; it stays empty when the input is null or
        // empty, and the method then returns an empty scene list.
        val targetSceneInfo = ArrayList<ServiceInfo>()
        if (!serviceInfoList.isNullOrEmpty()) {
            Logger.info(
                TAG,
                "entranceType(${entranceType}), filter before:${serviceInfoList.map {
                    "${it.sceneId}|${it.serviceId}|${it.supportEntrance}|${it.supportCardSizes}|${it.serviceInstanceId}"
                }}"
            )
            // 先过滤入口
            val entranceFilterList = ArrayList<ServiceInfo>()
            serviceInfoList.forEach {
                if (it.isSupportEntrance(entranceType)) {
                    // The clone is what gets kept and edited below, so serviceInstanceId is reset
                    // only on the copies.
                    entranceFilterList.add(it.clone())
                }
            }

            // With hasUnique every entrance-matching copy is kept; otherwise only one record per
            // serviceId survives.
            if (hasUnique) {
                targetSceneInfo.addAll(entranceFilterList)
            } else {
                // For a repeated serviceId the record with the larger timeStamp wins, and its
                // serviceInstanceId is cleared; for example timestamps 10 then 20 keep the 20
                // record.
                entranceFilterList.forEach {
                    val existService =
                        targetSceneInfo.firstOrNull { serviceInfo -> serviceInfo.serviceId == it.serviceId }
                    existService ?: kotlin.run {
                        // This edits the copies taken above, not the caller's ServiceInfo objects.
                        it.serviceInstanceId = ""
                        targetSceneInfo.add(it)
                    }
                    // Here this is the record already kept and it is the candidate. The comparison
                    // is strict, so an equal timestamp keeps the earlier record. A replacement is
                    // removed and re-added, which moves it to the end of the list and changes
                    // scene order.
                    existService?.apply {
                        // 找到原数据，Id相同
                        if (it.timeStamp > timeStamp) {
                            //  新数据，时间新
                            targetSceneInfo.remove(this)
                            it.serviceInstanceId = ""
                            targetSceneInfo.add(it)
                            Logger.debug(
                                TAG,
                                "[getSceneListByEntrance] serviceId: ${it.serviceId} has multi records, " +
                                    "remain time:${it.timeStamp}, abandon time:$timeStamp"
                            )
                        } else {
                            //  旧数据,时间旧
                            Logger.debug(
                                TAG,
                                "[getSceneListByEntrance] serviceId: ${it.serviceId} has multi records, " +
                                    "remain time:$timeStamp, abandon time:${it.timeStamp}"
                            )
                        }
                    }
                }
            }
            // Only when a trace context is given, the original input is scanned again and services
            // that do not support the entrance are reported as one PROCEDURE error listing their
            // serviceIds.
            uTraceContext?.apply {
                val notSupportServices = ArrayList<ServiceInfo>()
                serviceInfoList.forEach {
                    if (!it.isSupportEntrance(entranceType)) {
                        notSupportServices.add(it)
                    }
                }
                if (notSupportServices.isNotEmpty()) {
                    UTraceUtils.reportError(
                        this,
                        UTraceUtils.ErrorType.PROCEDURE,
                        "service notSupportEntrance:${notSupportServices.map { it.serviceId }}",
                        9310023
                    )
                    Logger.debug(
                        TAG,
                        "[getSceneListByEntrance] notSupportServices:${notSupportServices.map { 
                            "sceneId:${it.sceneId} serviceId:${it.serviceId} supportEntrance:${it.supportEntrance}" 
                        }} "
                    )
                }
            }

            Logger.info(
                TAG,
                "entranceType(${entranceType}), filter after:${targetSceneInfo.map {
                    "${it.sceneId}|${it.serviceId}|${it.supportEntrance}|${it.supportCardSizes}|${it.serviceInstanceId}|${it.timeStamp}"
                }}"
            )
        } else {
            Logger.warn(
                TAG,
                "getSceneListByEntrance($entranceType) service list is null or empty!"
            )
        }
        // The deduplicated services are grouped into scenes here; scene order follows the list
        // order left after replacements.
        return targetSceneInfo.toSceneList()
    }

    /**
     * Entry point with defaults: no unique flag, so duplicates are reduced, and no trace
     * reporting.
     */
    fun getSceneListByEntrance(
        entranceType: Int,
        serviceInfoList: List<ServiceInfo>?,
        hasUnique: Boolean = false,
        uTraceContext: UTraceContext? = null,
    ): ArrayList<SceneInfo> {
        return getSceneListByEntrance2(
            entranceType,
            serviceInfoList,
            hasUnique,
            uTraceContext
        )
    }

    /**
     * Returns at once; the query runs later on the single-thread dispatcher, and entranceType and
     * uTraceContext are passed to the closure as given.
     */
    fun query(entranceType: Int? = null, uTraceContext: UTraceContext? = null) {
        GlobalScope.launch(querySceneScope, block = SceneDecisionCenterQueryClosure(uTraceContext, entranceType))
    }

    /**
     * A second registration for the same entranceType in the same map replaces the earlier
     * observer.
     */
    fun registerScene(entranceType: Int, isSupportMultiInstance: Boolean, observer: ListChangeObserver) {
        Logger.info(
            TAG,
            "registerScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance"
        )
        if (isSupportMultiInstance) {
            getSceneMultiInstanceListObserverMap()[entranceType] = observer
        } else {
            getSceneListObserverMap()[entranceType] = observer
        }

        // Called on every registration, not only the first.
        sceneDecisionDao.registerContentObserver(umsContentObserver)

        Logger.info(
            TAG, "registerScene isSupportMultiInstance:$isSupportMultiInstance putInt " +
                "group_card_registration_status: 1"
        )
        // The new entrance gets a query right away instead of waiting for the next content change.
        query(entranceType = entranceType)

        GlobalScope.launch(querySceneScope, block = SceneDecisionCenterSaveGroupCardRegistrationStatusClosure(1))
    }

    /**
     * Removing an entranceType that is not registered changes nothing in the map, but the
     * empty-map check below still runs.
     */
    fun unRegisterScene(entranceType: Int, isSupportMultiInstance: Boolean) {
        Logger.info(
            TAG,
            "unRegisterScene entranceType:$entranceType isSupportMultiInstance:$isSupportMultiInstance"
        )
        if (isSupportMultiInstance) {
            getSceneMultiInstanceListObserverMap().remove(entranceType)
        } else {
            getSceneListObserverMap().remove(entranceType)
        }

        // The content observer stays attached while either map still holds any entrance.
        if (getSceneListObserverMap().isEmpty() && getSceneMultiInstanceListObserverMap().isEmpty()) {
            Logger.info(
                TAG,
                "unRegisterScene mSceneListObserverMap and mSceneMultiInstanceListObserverMap " +
                    "is empty unregisterContentObserver"
            )
            sceneDecisionDao.unregisterContentObserver(umsContentObserver)

            Logger.info(
                TAG, "unRegisterScene isSupportMultiInstance:$isSupportMultiInstance putInt " +
                    "group_card_registration_status: 0"
            )
            // Status 0 is written only once no entrance remains registered.
            GlobalScope.launch(querySceneScope, block = SceneDecisionCenterSaveGroupCardRegistrationStatusClosure(0))
        }
    }
}
