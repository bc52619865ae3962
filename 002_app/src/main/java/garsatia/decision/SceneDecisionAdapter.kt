/*
 * Bridges the content SDK's recommended scene lists to in-app observers, keyed by an integer
 * entrance and split into a common and a multi-instance channel. Each SceneInfo list is converted
 * into PantaSceneInfo, reported to ReportManager and pushed to every observer of that entrance and
 * channel, optionally inside a UTrace span that the notify step closes. Four lazily created
 * concurrent maps hold, per entrance, the observer registered with the SDK and the set of outer
 * observers. The first outer registration per entrance and channel registers with the SDK, later
 * ones query and push at once, and removing the last observer tears the entrance down.
 */
package garsatia.decision

import android.content.Context
import com.oplus.seedling.common.log.SDPLog as LogHelper
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.SceneInfo
import com.garsatia.server.content.sdk.StaticSdk as ContentSdk
import app.callback.BundleCallback
import observer.SceneListObserver
import org.json.JSONArray
import garsatia.app.bean.Entrance
import app.track.ReportManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Holds no per-entrance state of its own beyond the four maps declared at the bottom; the context
 * is stored but not read by any method here.
 */
class SceneDecisionAdapter(private val context: Context?) {

    private fun buildStaticSceneObserver(
        entrance: Int,
        supportMultiInstance: Boolean
    ): SceneListObserver {
        // The returned observer captures this adapter, the entrance and the channel flag, so one
        // instance is built per entrance and channel and later kept in the matching static map.
        return SceneDecisionAdapterBuildStaticSceneObserverClosure(supportMultiInstance, this, entrance)
    }

    /**
     * Copies the scene's fields positionally into PantaSceneInfo, swapping only the service list,
     * whose entries are converted one by one in their original order; any per-service conversion
     * problem is handed to the optional error callback rather than thrown here.
     */
    private fun convertToPantaSceneBean(
        entrance: Int,
        scene: SceneInfo,
        utraceContext: UTraceContext? = null,
        onToDecisionServiceInfoError: ((serviceId: Int, msg: String) -> Unit)? = null
    ): PantaSceneInfo {
        val resultList = scene.serviceList.map {
            DecisionHelper.toDecisionServiceInfo(it, entrance, utraceContext, onToDecisionServiceInfoError)
        }.toMutableList()

        return PantaSceneInfo(
            scene.sceneId,
            scene.cardSleeveType,
            resultList,
            scene.createTime,
            scene.updateTime,
            scene.score,
            scene.shouldFocus,
            scene.expectSceneCnt,
            scene.homeFlag,
            scene.sceneLevel,
            scene.focusTime,
            scene.combinationStrategy,
            scene.forceGuaranteed
        )
    }

    /**
     * Converts every scene in order and, in the same pass, concatenates each converted scene's
     * reportSceneInfo into one string. For two scenes whose report strings are "a" and "b" the
     * single report call receives "ab". An empty input yields an empty list and an empty report
     * string, but the report is still sent.
     */
    private fun convertToPantaSceneList(
        entrance: Int,
        originList: List<SceneInfo>,
        utraceContext: UTraceContext?,
        onToDecisionServiceInfoError: ((serviceId: Int, msg: String) -> Unit)? = null
    ): List<PantaSceneInfo> {
        //也维护一个信息串用于上报
        val reportSceneInfoBuilder =  StringBuffer()
        val resultList = originList.map {
            val pantaSceneInfo = convertToPantaSceneBean(entrance, it, utraceContext, onToDecisionServiceInfoError)
            //累加上报信息
            reportSceneInfoBuilder.append(pantaSceneInfo.reportSceneInfo)
            pantaSceneInfo
        }.toMutableList()
        //上报信息
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportSceneListInfo(2, reportSceneInfoBuilder.toString(), null)
        return resultList
    }

    /**
     * Opens a child span under the given parent, which may be null, and tags it with the SDK
     * version, launcher support for the entrance, app version and every service id across all
     * scenes. For scenes holding services 1, 2 and 3 the service_ids tag is "[1,2,3]". The span is
     * returned open; notifyToObservers is what ends it.
     */
    internal fun getUTraceContext(originList: List<SceneInfo>, parent: UTraceContext? , entrance: Int): UTraceContext{
        val utraceContext = UTrace.start(parent, spanName = "922014")
        val serviceList = originList.map { it.serviceList }.flatten().map { it.serviceId }
        val traceTags = mapOf(
            "panta_client_ver" to LogHelper.getSdkVersionName(),
            "launcher_support_scene" to BundleCallback.isLauncherSupport(entrance).toString()
        )
        UTrace.addTraceTags(utraceContext, traceTags)
        val spanTags = mapOf(
            "app_ver" to LogHelper.getAppVerCode(),
            "service_ids" to JSONArray(serviceList).toString()
        )
        UTrace.addSpanTags(utraceContext, spanTags)
        // An empty list is still returned normally; it is only flagged as an error on the span.
        if (originList.size == 0) {
            UTrace.error(utraceContext, 9220141, "originList from StaticSdk is null")
        }
        return utraceContext
    }

    /**
     * Chooses the observer set by channel, logs, reports the observer count and hands the same
     * list instance to each observer. When a trace is passed, this method is where it ends, so
     * callers must not end it themselves.
     */
    private fun notifyToObservers(
        entrance: Int,
        resultList:  List<PantaSceneInfo>,
        utrace:UTraceContext? = null,
        supportMultiInstance: Boolean
    ) {
        val finalObserverSet = if (supportMultiInstance) {
            entranceToOuterMultiInstanceObservers[entrance]
        } else {
            entranceToOuterCommonObservers[entrance]
        } ?: emptySet()

        LogHelper.log(
            TAG,
            "notifyToObservers begin," +
                "supportMultiInstance =$supportMultiInstance," +
                "finally to entrance scene list size = ${resultList.size}," +
                "total observer count = ${finalObserverSet.size}"
        )

        // Only traced calls record the empty-observer error; the query path passes no trace and so
        // skips it.
        if (finalObserverSet.isEmpty() && utrace != null) {
            UTrace.error(utrace,
            9220144, "entrance:$entrance observerSet is empty")
        }

        printPantaSceneList(resultList)
        ReportManager.holder.getServiceDecisionTrack(entrance).reportTerminalInfo(
            observerCount = finalObserverSet.size)
        // CopyOnWriteArraySet iterates over a snapshot, so observers added or removed during these
        // callbacks are not seen until the next notification.
        finalObserverSet.forEach {
            it.onSceneListChanged(resultList)
        }
        LogHelper.log(
            TAG, "notifyToObservers done," +
                "total observer count = ${finalObserverSet.size}"
        )
        if (utrace != null) {
            UTrace.end(utrace)
        }
    }

    /**
     * Used when a scene list arrives with a trace: conversion errors for single services are
     * reported through a callback bound to the same trace, and the trace is then ended inside
     * notifyToObservers.
     */
    internal fun parseSceneListAndNotity(
        utraceContext : UTraceContext?, entrance: Int,
        originList: List<SceneInfo>,
        supportMultiInstance: Boolean
    ) {
        //转换过程
        val resultList = convertToPantaSceneList(
            entrance, originList, utraceContext,
            SceneDecisionAdapterParseSceneListAndNotityErrorCallbackClosure(utraceContext)
        )
        //再通知
        notifyToObservers(entrance, resultList, utraceContext, supportMultiInstance)
    }

    /**
     * Builds two logs from the raw scenes: a readable one with each scene rendered through copy
     * with a simplified service list, leaving the original scene untouched, and a separate
     * sensitive log passed through the sensitiveMsg parameter.
     */
    internal fun printOriginSceneList(
        originList: List<SceneInfo>,
        supportMultiInstance: Boolean
    ) {
        val log = StringBuilder(
            "printOriginSceneList scene count = ${originList.size}," +
                "supportMultiInstance=$supportMultiInstance,scene detail:\n"
        )
        val securityLog = StringBuilder()
        originList.forEach { scene ->
            val tmpSensitiveLog = DecisionHelper.getSensitiveMessageOfServiceList(
                scene.serviceList
            )
            // Scenes whose services yield no sensitive text add nothing, so the sensitive log can
            // stay empty.
            if (tmpSensitiveLog.isNotEmpty()) {
                securityLog.append("${tmpSensitiveLog}\n")
            }
            log.append("scene:${scene.sceneId},service count = ${scene.serviceList.size}," +
                "full data= ${
                    scene.copy(
                        serviceList = DecisionHelper.getSimplifyServiceList(scene.serviceList)
                    )
                }\n")
        }
        LogHelper.log(TAG, "$log", sensitiveMsg = securityLog.toString())
    }

    /**
     * Logs each converted scene's id, service count and full toString in one entry.
     */
    private fun printPantaSceneList(
        pantaSceneList: List<PantaSceneInfo>
    ) {
        val log = StringBuilder(
            "notifyToObservers begin," +
                "printPantaSceneList scene count = ${pantaSceneList.size},scene detail:\n"
        )
        pantaSceneList.forEach { pantaSceneInfo ->
            log.append("scene:${pantaSceneInfo.sceneID}," +
                "service count = ${pantaSceneInfo.serviceList.size},full data= ${
                    pantaSceneInfo
                }\n")
        }
        LogHelper.log(TAG, "$log")
    }

    /**
     * Runs a fresh query and pushes the result with no trace, so the empty-observer trace error
     * and span end in notifyToObservers are skipped.
     */
    private fun queryAndNotify(instanceCount: Int,
                               entrance: Int,
                               multiInstance: Boolean) {
        LogHelper.log(
            TAG,
            "queryAndNotify,begin entrance = ${Entrance.findByType(entrance)}"
        )
        //查询
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportInquiryTimesStart()
        val originList = queryRecommendSceneList(entrance, instanceCount, multiInstance)
        //再通知
        notifyToObservers(entrance, originList, supportMultiInstance = multiInstance)
    }

    /**
     * Registers one multi-instance observer with the SDK and records it so that later
     * registrations for the same entrance see the key and skip this step.
     */
    private fun registSceneMultiInstanceObserverToStaticSdk(entrance: Int) {
        val multiInstanceObserver: SceneListObserver =
            buildStaticSceneObserver(entrance, true)
        ContentSdk.getInstance().registerMultiInstanceSceneListener(
            entrance,
            true, multiInstanceObserver
        )
        entranceToStaticMultiInstanceObserver[entrance] = multiInstanceObserver
        LogHelper.log(
            TAG, "registSceneMultiInstanceObserverToStaticSdk " +
                "done,entrance=${Entrance.findByType(entrance)}"
        )
    }

    /**
     * Common-channel counterpart: registers with the SDK, reports a static observer count of 1 and
     * records the observer so the entrance is not registered with the SDK twice.
     */
    private fun registerSceneCommonObserverToStaticSdk(entrance: Int) {
        val commonObserver :SceneListObserver =
            buildStaticSceneObserver(entrance, false)
        ContentSdk.getInstance().registerSceneListener(
            entrance, commonObserver
        )
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportStaticObserverCount(1)
        entranceToStaticCommonObserver[entrance] = commonObserver
        LogHelper.log(
            TAG, "registerSceneObserverToStaticSdk" +
                " done,entrance=${Entrance.findByType(entrance)}"
        )
    }

    /**
     * 获取智能推荐后的编排的service实例
     *
     * @return the list of PantaSceneInfo
     */
    fun queryRecommendSceneList(
        entrance: Int,
        instanceCount: Int,
        supportMultiInstance: Boolean = false
    ): List<PantaSceneInfo> {
        // Queries the SDK synchronously and converts the result without a trace; instanceCount is
        // accepted but not read.
        LogHelper.log(
            TAG, "queryRecommendSceneList begin,entrance = ${Entrance.findByType(entrance)}"
        )
        val originList: List<SceneInfo> =
            ContentSdk.getInstance().queryRecommendSceneList(
                entrance, supportMultiInstance = supportMultiInstance
            )
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportDeviceListInfo(2)
        // No error callback is given, so per-service conversion problems are not reported on this
        // path.
        val finallySceneList = convertToPantaSceneList(entrance, originList, null)
        LogHelper.log(
            TAG,
            "queryRecommendSceneList end,entrance = ${Entrance.findByType(entrance)}," +
                    "supportMultiInstance = $supportMultiInstance," +
                    "originList size = ${originList.size}," +
                    "resultList size = ${finallySceneList.size}"
        )
        return finallySceneList
    }

    /**
     * 注册通用场景监听
     *
     * @param entrance          entrance
     * @param sceneListObserver 监听
     */
    fun registerSceneListObserver(instanceCount: Int,
                                  entrance: Int,
                                  sceneListObserver: PantaSceneListObserver) {
        // Adds the observer to the entrance's common set, then either registers with the SDK for
        // the first time or, if that was already done, queries and pushes the current list to
        // every common observer, including the new one.
        LogHelper.log(
            TAG, "registSceneListObserver begin," +
                "entrance=${Entrance.findByType(entrance)}"
        )
        // A set is created only when the entrance has none, and it is seeded with the observer
        // being registered. If another registration put a set in meanwhile, the observer joins it.
        entranceToOuterCommonObservers.apply {
            get(entrance).also { commonObserverSet ->
                if (commonObserverSet == null) {
                    val newSet = CopyOnWriteArraySet<PantaSceneListObserver>().apply {
                        add(sceneListObserver)
                    }
                    putIfAbsent(entrance, newSet)?.add(sceneListObserver)
                } else {
                    commonObserverSet.add(sceneListObserver)
                }
                // Reads the map again, not the local set, so the count reflects whichever set
                // ended up stored; if the entrance was removed in between, it reports 0.
                val newCommonObserverSet = this[entrance] ?: CopyOnWriteArraySet()
                ReportManager.holder.
                        getServiceDecisionTrack(entrance).reportCommonObserverCount(
                    newCommonObserverSet.size
                    , instanceCount)
            }
        }
        //only first time regist to staticSdk
        if (!entranceToStaticCommonObserver.containsKey(entrance)) {
            registerSceneCommonObserverToStaticSdk(entrance)
        } else {
            LogHelper.log(
                TAG, "registerSceneListObserver," +
                    "already register to staticSdk,entrance=${Entrance.findByType(entrance)}," +
                    "no more do it again."
            )
            queryAndNotify(instanceCount, entrance, false)
        }
        // The final size is read from the map, so it includes registrations made concurrently.
        val finalObserverSet = entranceToOuterCommonObservers[entrance] ?: emptySet()
        LogHelper.log(
            TAG, "entrance=${Entrance.findByType(entrance)} registerSceneListObserver" +
                " done,total observer size = ${finalObserverSet.size}"
        )
    }

    /**
     * 注册多实例场景监听
     *
     * @param entrance                  entrance
     * @param sceneMultiInstanceObserver 监听
     */
    fun registerSceneMultiInstanceObserver(
        instanceCount: Int,
        entrance: Int,
        sceneMultiInstanceObserver: PantaSceneListObserver) {
        // Same flow as the common channel, except that a first registration returns right after
        // registering with the SDK, skipping both the query and the closing log.
        LogHelper.log(
            TAG, "registerSceneMultiInstanceObserver begin," +
                "entrance=${Entrance.findByType(entrance)}"
        )
        entranceToOuterMultiInstanceObservers.apply {
            get(entrance).also { multiInstanceObserverSet ->
                if (multiInstanceObserverSet == null) {
                    val newSet = CopyOnWriteArraySet<PantaSceneListObserver>().apply {
                        add(sceneMultiInstanceObserver)
                    }
                    putIfAbsent(entrance, newSet)?.add(sceneMultiInstanceObserver)
                } else {
                    multiInstanceObserverSet.add(sceneMultiInstanceObserver)
                }
                val newMultiInstanceObserverSet = this[entrance] ?: CopyOnWriteArraySet()
                ReportManager.holder.
                        getServiceDecisionTrack(entrance).reportMultiInstanceObserverCount(
                        instanceCount, newMultiInstanceObserverSet.size
                )
            }
        }
        //only first time regist to staticSdk
        if (!entranceToStaticMultiInstanceObserver.containsKey(entrance)) {
            registSceneMultiInstanceObserverToStaticSdk(entrance)
            return
        } else {
            LogHelper.log(
                TAG, "registerSceneMultiInstanceObserver," +
                    "already register to staticSdk,entrance=${Entrance.findByType(entrance)}," +
                    "no more do it again."
            )
        }
        queryAndNotify(instanceCount, entrance, true)
        val finalObserverSet = entranceToOuterMultiInstanceObservers[entrance] ?: emptySet()
        LogHelper.log(
            TAG, "entrance=${Entrance.findByType(entrance)} registerSceneMultiInstanceObserver" +
                " done,total observer size = ${finalObserverSet.size}"
        )
    }

    /**
     * 取消注册通用场景监听
     *
     * @param entrance          entrance
     * @param sceneListObserver 监听
     */
    fun unregisterSceneListObserver(
        instanceCount :Int,
        entrance: Int,
        sceneListObserver: PantaSceneListObserver
    ) {
        // Removes the observer; the entrance is torn down only when its set is then empty or never
        // existed, so unregistering an unknown entrance still calls the SDK.
        val commonObserverSet = entranceToOuterCommonObservers[entrance]
        val removeResult = commonObserverSet?.remove(sceneListObserver)
        LogHelper.log(
            TAG, "unregisterSceneListObserver begin," +
                "entrance= ${Entrance.findByType(entrance)}," +
                "remain observer count = ${commonObserverSet?.size}," +
                "removeResult = $removeResult"
        )
        // Any remaining observer keeps the SDK registration and the set alive.
        if (commonObserverSet != null && commonObserverSet.isNotEmpty()) {
            LogHelper.log(
                TAG, "unregisterSceneListObserver do nothing," +
                    "remain observer count = ${commonObserverSet?.size}"
            )
            return
        }
        unregisterAllSceneCommonObserver(instanceCount, entrance)
        LogHelper.log(
            TAG, "unregisterSceneListObserver to static sdk," +
                "entrance= ${Entrance.findByType(entrance)}," +
                "total observer count = ${commonObserverSet?.size}"
        )
    }

    /**
     * 取消注册多实例场景监听
     *
     * @param entrance          entrance
     * @param sceneListObserver 监听
     */
    fun unregisterSceneMultiInstanceObserver(
        instanceCount: Int,
        entrance: Int,
        sceneListObserver: PantaSceneListObserver
    ) {
        // Same rule as the common channel: tear down only when no multi-instance observer remains
        // or no set exists.
        val multiInstanceObserverSet = entranceToOuterMultiInstanceObservers[entrance]
        val removeResult = multiInstanceObserverSet?.remove(sceneListObserver)
        LogHelper.log(
            TAG, "unregisterSceneMultiInstanceObserver begin," +
                "entrance= ${Entrance.findByType(entrance)}," +
                "remain observer count = ${multiInstanceObserverSet?.size}," +
                "removeResult = $removeResult"
        )
        if (multiInstanceObserverSet != null && multiInstanceObserverSet.isNotEmpty()) {
            LogHelper.log(
                TAG, "unregisterSceneMultiInstanceObserver do nothing," +
                    "remain observer count = ${multiInstanceObserverSet?.size}"
            )
            return
        }
        unregisterAllSceneMultiInstanceObserver(instanceCount, entrance)
        LogHelper.log(
            TAG, "unregisterSceneMultiInstanceObserver to static sdk," +
                "entrance= ${Entrance.findByType(entrance)}," +
                "total observer count = ${multiInstanceObserverSet?.size}"
        )
        // Runs after the teardown has cleared the set, so the size passed here is 0, or null when
        // there was no set.
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportMultiInstanceObserverUnregister(
            multiInstanceObserverSet?.size, instanceCount)
    }

    /**
     * 取消当前入口的所有通用场景监听
     *
     * @param entrance entrance
     */
    fun unregisterAllSceneCommonObserver(instanceCount: Int, entrance: Int) {
        // Drops the recorded SDK observer first so the next registration for this entrance
        // registers with the SDK again, then clears and removes the outer set and unregisters with
        // the SDK using flag false.
        LogHelper.log(
            TAG, "unregisterAllSceneListObserverOfCurEntrance begin," +
                "entrance = ${Entrance.findByType(entrance)}"
        )
        entranceToStaticCommonObserver.remove(entrance)
        // The set is cleared before removal, so a caller still holding a reference to it sees it
        // empty.
        entranceToOuterCommonObservers[entrance]?.clear()
        entranceToOuterCommonObservers.remove(entrance)
        ContentSdk.getInstance().unregisterSceneListener(entrance, false)
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportCommonObserverUnregister(
                entranceToOuterCommonObservers.size, instanceCount)
    }

    /**
     * 取消当前入口的所有多实例场景监听
     *
     * @param entrance entrance
     */
    fun unregisterAllSceneMultiInstanceObserver(instanceCount: Int, entrance: Int) {
        // Multi-instance counterpart: same order of steps, but the SDK is told to unregister with
        // flag true.
        LogHelper.log(
            TAG, "unregisterAllSceneMultiInstanceObserver begin," +
                "entrance = ${Entrance.findByType(entrance)}"
        )
        entranceToStaticMultiInstanceObserver.remove(entrance)
        entranceToOuterMultiInstanceObservers[entrance]?.clear()
        entranceToOuterMultiInstanceObservers.remove(entrance)
        ContentSdk.getInstance().unregisterSceneListener(entrance, true)
        ReportManager.holder.
                getServiceDecisionTrack(entrance).reportMultiInstanceObserverUnregister(
                entranceToOuterMultiInstanceObservers.size, instanceCount)
    }

    //key:entrance
    //value:sceneObserverList

    //注册才懒加载
    private val entranceToStaticCommonObserver:
            ConcurrentHashMap<Int, SceneListObserver>
            by lazy(SceneDecisionAdapterEntranceToStaticCommonObserverClosure2)
    /**
     * Key is the entrance; an entry exists only between the first multi-instance registration and
     * the teardown for that entrance.
     */
    private val entranceToStaticMultiInstanceObserver:
            ConcurrentHashMap<Int, SceneListObserver>
            by lazy(SceneDecisionAdapterEntranceToStaticMultiInstanceObserverClosure2)

    /**
     * Per-entrance outer observers for the common channel; CopyOnWriteArraySet ignores duplicate
     * adds and allows notification while registrations change.
     */
    private val entranceToOuterCommonObservers:
            ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>>
            by lazy(SceneDecisionAdapterEntranceToOuterCommonObserversClosure2)

    /**
     * Per-entrance outer observers for the multi-instance channel, created and removed along with
     * the multi-instance teardown.
     */
    private val entranceToOuterMultiInstanceObservers:
            ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>>
            by lazy(SceneDecisionAdapterEntranceToOuterMultiInstanceObserversClosure2)

    companion object {
        // Log tag passed to every LogHelper call in this class.
        const val TAG = "SceneDecisionAdapter"
    }
}
