/*
 * Bridges scene lists from StaticSdk to observers outside panta, keyed by entrance type and split
 * into a common (non-split-screen) path and a multi-instance (split-screen) path. For each path,
 * one map holds the outer PantaSceneListObserver set of every entrance, and another holds the
 * single ListChangeObserver registered with StaticSdk for that entrance. The first outer
 * registration for an entrance registers with StaticSdk, and later ones trigger an immediate query
 * and push. Scene lists come either through the StaticSDK callback entry parseSceneListAndNotity
 * or through a direct query; they are converted to PantaSceneInfo, reported to TrackEventManager,
 * logged and handed to every observer of the entrance. Removing the last outer observer of an
 * entrance drops both map entries for it and unregisters from StaticSdk.
 */
package garsatia.decision

import android.content.Context

import com.garsatia.fundation.internal.track.ServiceDecisionTrackEvent
import com.garsatia.fundation.internal.track.TrackEventManager
import com.garsatia.server.content.recommendlist.SceneInfo as StaticSceneInfo
import com.garsatia.server.content.sdk.StaticSdk

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

import logging.LogLevelHolder
import observer.ListChangeObserver

import garsatia.app.bean.Entrance

class SceneDecisionAdapter(private val context: Context?) {

    companion object {
        const val TAG = "SceneDecisionAdapter"
    }

    /**
     * 非分屏卡片：向panta外传递 sceneData 的上下文列表
     */
    private val entranceToOuterCommonObservers: ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> by lazy(
        SceneDecisionAdapterEntranceToOuterCommonObserversClosure2
    )

    /**
     * 分屏卡片：向panta外传递sceneData的上下文列表
     */
    private val entranceToOuterMultiInstanceObservers: ConcurrentHashMap<Int, CopyOnWriteArraySet<PantaSceneListObserver>> by lazy(
        SceneDecisionAdapterEntranceToOuterMultiInstanceObserversClosure2
    )

    /**
     * 非分屏卡片：向staticSdk注册的Observer
     */
    private val entranceToStaticCommonObserver: ConcurrentHashMap<Int, ListChangeObserver> by lazy(
        SceneDecisionAdapterEntranceToStaticCommonObserverClosure2
    )

    /**
     * 分屏卡片：向staticSdk注册的Observer
     */
    private val entranceToStaticMultiInstanceObserver: ConcurrentHashMap<Int, ListChangeObserver> by lazy(
        SceneDecisionAdapterEntranceToStaticMultiInstanceObserverClosure2
    )

    /**
     * Each call creates a new observer that captures this adapter, the entrance and the
     * split-screen flag, so every entrance and mode gets its own instance, stored in the matching
     * static-observer map.
     */
    private fun buildStaticSceneObserver(entrance: Int, isMultiInstance: Boolean): ListChangeObserver {
        return SceneDecisionAdapterBuildStaticSceneObserverClosure(isMultiInstance, this, entrance)
    }

    /**
     * Services are mapped one to one through DecisionHelper.toDecisionServiceInfo, so the result
     * keeps the size and order of staticSceneInfo.serviceList. The other fields are copied
     * positionally into the PantaSceneInfo constructor, so a change to that constructor's
     * parameter order must be mirrored here. The callback is forwarded unchanged and is null by
     * default.
     */
    private fun convertToPantaSceneBean(
        entrance: Int, staticSceneInfo: StaticSceneInfo, printThrowableValueCallback: ((isMultiProcess: Int, cloudId: String) -> Unit)? = null
    ): PantaSceneInfo {
        val staticServiceInfoList = staticSceneInfo.serviceList

        val pantaDecisionServiceList = staticServiceInfoList.map { staticServiceInfo ->
            DecisionHelper.toDecisionServiceInfo(staticServiceInfo, entrance, printThrowableValueCallback)
        }.toList()

        return PantaSceneInfo(
            staticSceneInfo.sceneId,
            staticSceneInfo.cardSleeveType,
            pantaDecisionServiceList,
            staticSceneInfo.sceneCreateTime,
            staticSceneInfo.sceneUpdateTime,
            staticSceneInfo.sceneScore,
            staticSceneInfo.sceneShouldFocus,
            staticSceneInfo.expectSceneCnt,
            staticSceneInfo.homeFlag,
            staticSceneInfo.sceneLevel,
            staticSceneInfo.focusTime,
            staticSceneInfo.combinationStrategy,
            staticSceneInfo.forceGuaranteed
        )
    }


    /**
     * Keeps the count and order of the input scenes, and builds one report string by appending
     * each scene's reportSceneInfo with no separator. For example, two scenes whose report values
     * are "a" and "b" produce "ab".
     */
    private fun convertToPantaSceneList(
        entrance: Int, originSceneInfoList: List<StaticSceneInfo>, printThrowableValueCallback: ((isMultiProcess: Int, cloudId: String) -> Unit)? = null
    ): List<PantaSceneInfo> {
        val finallySendCloudIds = StringBuffer()
        val result = originSceneInfoList.map { staticSceneInfo ->
            return@map convertToPantaSceneBean(entrance, staticSceneInfo, printThrowableValueCallback).also { pantaSceneInfo ->
                finallySendCloudIds.append(pantaSceneInfo.reportSceneInfo)
            }
        }.toList()
        // The report runs only after every scene is converted, so it carries the full list; an
        // empty input still reports, with an empty string.
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .filterServices(
                2, finallySendCloudIds.toString(), null
            )
        return result
    }

    //notity panta外各个收到直达大卡回调的列表变更通知
    private fun notifyToObservers(entrance: Int, resultSceneInfoList: List<PantaSceneInfo>, supportMultiInstance: Boolean) {
        // A missing entry falls back to an empty set, so the logging and the reporting below still
        // run with an observer count of 0 and nothing is dispatched.
        val towardPantaObservers = if (supportMultiInstance) {
            entranceToOuterMultiInstanceObservers[entrance] ?: emptySet<PantaSceneListObserver>()
        } else {
            entranceToOuterCommonObservers[entrance] ?: emptySet<PantaSceneListObserver>()
        }
        LogLevelHolder.logD(
            TAG,
            "notifyToObservers begin,supportMultiInstance =$supportMultiInstance,finally to entrance scene list size = ${resultSceneInfoList.size},total observer count = ${towardPantaObservers.size}"
        )
        printPantaSceneList(resultSceneInfoList)
        // The observer count is reported before dispatch, so it reflects the set as it is when
        // this notify starts.
        ServiceDecisionTrackEvent.reportFilter(
            TrackEventManager.getInstance().getServiceDecisionEvent(entrance),
            null, towardPantaObservers.size
        )
        // CopyOnWriteArraySet iterates over a snapshot, so registrations or removals during
        // dispatch do not disturb this loop. Every observer receives the same list instance. An
        // exception thrown by one observer escapes the loop and skips the remaining observers.
        towardPantaObservers.forEach { observer ->
            observer.onSceneListChanged(resultSceneInfoList)
        }
        LogLevelHolder.logD(TAG, "notifyToObservers done,total observer count = ${towardPantaObservers.size}")
    }

    /**
     * 接收到StaticSDK的回调
     */
    internal fun parseSceneListAndNotity(
        entrance: Int, originSceneInfoList: List<StaticSceneInfo>,
        supportMultiInstance: Boolean,
    ) {
        //参数任何一个改变的场景列表，处理后最终对外的上下文列表
        val finalSceneList = convertToPantaSceneList(entrance, originSceneInfoList, SceneDecisionAdapterParseSceneListAndNotityErrorCallbackClosure)
        // Only this callback path passes an error callback into the conversion;
        // queryRecommendSceneList converts with none.
        notifyToObservers(entrance, finalSceneList, supportMultiInstance)
    }

    /**
     * Sensitive text from each scene is gathered separately and passed as sensitiveMsg, and only
     * non-empty values are appended. The logged full data uses a copy with the simplified service
     * list, while the service count still comes from the original list.
     */
    internal fun printOriginSceneList(originSceneInfoList: List<StaticSceneInfo>, supportMultiInstance: Boolean) {
        val sb = StringBuilder("printOriginSceneList scene count = ${originSceneInfoList.size},supportMultiInstance=$supportMultiInstance,scene detail:\n")

        val sensitiveMsgSb = StringBuilder()
        for (item in originSceneInfoList) {
            val keyInfo = DecisionHelper.getSensitiveMessageOfServiceList(item.serviceList)
            if (keyInfo.isNotEmpty()) {
                sensitiveMsgSb.append("$keyInfo\n")
            }
            val requireServiceList = DecisionHelper.getSimplifyServiceList(item.serviceList)
            // copy leaves item unchanged, so simplifying the service list affects only the log
            // text.
            val temp = item.copy(serviceList = requireServiceList)
            sb.append("scene:${item.sceneId},service count = ${item.serviceList.size},full data= ${temp}\n")
        }
        LogLevelHolder.logD(TAG, sb.toString(), sensitiveMsg = sensitiveMsgSb.toString())
    }

    /**
     * Logs each converted scene through its own string form, one line per scene.
     */
    private fun printPantaSceneList(resultSceneInfoList: List<PantaSceneInfo>) {
        val sb = StringBuilder("notifyToObservers begin,printPantaSceneList scene count = ${resultSceneInfoList.size},scene detail:\n")
        for (item in resultSceneInfoList) {
            sb.append("scene:${item.sceneID},service count = ${item.serviceList.size},full data= ${item}\n")
        }
        LogLevelHolder.logD(TAG, sb.toString())
    }

    private fun queryAndNotify(pageId: Int, entrance: Int, isMultiInstance: Boolean) {
        LogLevelHolder.logD(TAG, "queryAndNotify,begin entrance = ${Entrance.findByType(entrance)}")
        // Records decision step 1 before the query, which itself records step 2, so each
        // pull-and-push logs the two steps in that order.
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordDecision(1)
        // The query already returns converted PantaSceneInfo items, so notifyToObservers receives
        // them without a second conversion.
        val originSceneInfoList = queryRecommendSceneList(entrance, pageId, isMultiInstance)
        notifyToObservers(entrance, originSceneInfoList, isMultiInstance)
    }


    /**
     * 获取上下文推荐的场景列表（主动查询）
     */
    fun queryRecommendSceneList(entranceType: Int, recmdType: Int, supportMultiInstance: Boolean = false): List<PantaSceneInfo> {
        // A synchronous pull: it asks StaticSdk for the current list of this entrance and mode,
        // records decision step 2 and converts without an error callback. The result is only
        // returned; it reaches observers only when the caller is queryAndNotify.
        LogLevelHolder.logD(TAG, "queryRecommendSceneList begin,entrance = ${Entrance.findByType(entranceType)}")
        val originSceneInfoList = StaticSdk.getInstance().querySceneList(entranceType, supportMultiInstance)
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entranceType)
            .recordDecision(2)
        val finalSceneList = convertToPantaSceneList(entranceType, originSceneInfoList)

        LogLevelHolder.logD(TAG, "queryRecommendSceneList end,entrance = ${Entrance.findByType(entranceType)},supportMultiInstance = $supportMultiInstance,originList size = ${originSceneInfoList.size},resultList size = ${finalSceneList.size}")
        return finalSceneList
    }

    /**
     * 1. 非分屏观察者注册(panta外)
     *
     * @param entrance 用户主态顶层Activity所在卡片类型
     */
    fun registerSceneListObserver(curPageId: Int, entrance: Int, sceneListObserver: PantaSceneListObserver) {
        LogLevelHolder.logD(TAG, "registSceneListObserver begin,entrance=${Entrance.findByType(entrance)}")
        // getOrPut creates the entrance's set on first use. Adding an observer that is already
        // present changes nothing, so the recorded size counts distinct observers.
        val sceneListObservers = entranceToOuterCommonObservers.getOrPut(entrance) { CopyOnWriteArraySet() }

        sceneListObservers.add(sceneListObserver)
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordRecommend(sceneListObservers.size, curPageId, "register")

        // The presence of a static observer marks that StaticSdk already delivers for this
        // entrance. The first registration only subscribes and waits for the SDK callback. Later
        // ones query at once, so the current list goes to every common observer of the entrance,
        // including earlier ones.
        if (!entranceToStaticCommonObserver.containsKey(entrance)) {
            registerSceneCommonObserverToStaticSdk(entrance)
        } else {
            //已注册过，就主动下发一次
            LogLevelHolder.logD(TAG, "registerSceneListObserver,already register to staticSdk,entrance=${Entrance.findByType(entrance)},no more do it again.")
            queryAndNotify(curPageId, entrance, false)
        }
        LogLevelHolder.logD(TAG, "entrance=${Entrance.findByType(entrance)} registerSceneListObserver done,total observer size = ${sceneListObservers.size}")
    }

    /**
     * 2. 分屏观察者注册
     *
     * @param entrance 用户主态顶层Activity所在卡片类型
     */
    fun registerSceneMultiInstanceObserver(curPageId: Int, entrance: Int, sceneMultiInstanceObserver: PantaSceneListObserver) {
        LogLevelHolder.logD(TAG, "registerSceneMultiInstanceObserver begin,entrance=${Entrance.findByType(entrance)}")
        // Same flow as the common path, but with the split-screen maps and isMultiInstance true.
        val observers = entranceToOuterMultiInstanceObservers.getOrPut(entrance) { CopyOnWriteArraySet() }
        observers.add(sceneMultiInstanceObserver)
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordRecommend(observers.size, curPageId, "register_multi_instance")

        if (!entranceToStaticMultiInstanceObserver.containsKey(entrance)) {
            registSceneMultiInstanceObserverToStaticSdk(entrance)
            return
        } else {
            //已注册过，就主动下发一次
            LogLevelHolder.logD(TAG, "registerSceneMultiInstanceObserver,already register to staticSdk,entrance=${Entrance.findByType(entrance)},no more do it again.")
            queryAndNotify(curPageId, entrance, true)
        }
        LogLevelHolder.logD(TAG, "entrance=${Entrance.findByType(entrance)} registerSceneMultiInstanceObserver done,total observer size = ${observers.size}")
    }

    /**
     * 1. 非分屏注册 StaticSDK
     */
    private fun registerSceneCommonObserverToStaticSdk(entrance: Int) {
        //不支持分屏
        val staticCommonListChangeObserver = buildStaticSceneObserver(entrance, false)
        // The SDK registration happens before the observer is stored, and the stored entry is what
        // later registrations test and what unregisterAllSceneCommonObserver hands back to
        // StaticSdk.
        StaticSdk.getInstance().registerSceneListObserver(entrance, staticCommonListChangeObserver)
        // Service step 11 is recorded only on this common path; the split-screen registration
        // records no step.
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordServiceStep(11)
        entranceToStaticCommonObserver[entrance] = staticCommonListChangeObserver
        LogLevelHolder.logD(TAG, "registerSceneObserverToStaticSdk done,entrance=${Entrance.findByType(entrance)}")
    }

    /**
     * 2. 注册至StaticSdk(分屏)
     */
    private fun registSceneMultiInstanceObserverToStaticSdk(entrance: Int) {
        val staticMultiInstanceListChangeObserver = buildStaticSceneObserver(entrance, true)
        StaticSdk.getInstance().registerSceneMultiInstanceObserver(entrance, staticMultiInstanceListChangeObserver)
        // This entry is the flag that sends later split-screen registrations to queryAndNotify.
        entranceToStaticMultiInstanceObserver[entrance] = staticMultiInstanceListChangeObserver
        LogLevelHolder.logD(TAG, "registSceneMultiInstanceObserverToStaticSdk done,entrance=${Entrance.findByType(entrance)}")
    }

    /**
     * 1. 注销非分屏 (PANTA)
     *
     */
    fun unregisterAllSceneCommonObserver(curPageId: Int, entrance: Int) {
        LogLevelHolder.logD(TAG, "unregisterAllSceneListObserverOfCurEntrance begin,entrance = ${Entrance.findByType(entrance)}")
        // remove returns null when no static observer exists for the entrance, and that value is
        // still passed to StaticSdk below.
        val curEntranceStaticObserver = entranceToStaticCommonObserver.remove(entrance)
        // The removed set is cleared as well, so a notify that has already fetched it finds it
        // empty, while an iteration already in progress keeps its snapshot.
        entranceToOuterCommonObservers.remove(entrance)?.also { observers ->
            observers.clear()
        }

        //1.1 注销StaticSdk非分屏回调
        StaticSdk.getInstance().unregisterSceneListObserver(entrance, curEntranceStaticObserver)
        // The count recorded here is the number of entrances that still hold a common observer
        // set, because it reads the map size and not a set size.
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordObserverEvent(entranceToOuterCommonObservers.size, curPageId, "unregister")
    }

    /**
     * 2. 注销分屏 (PANTA)
     */
    fun unregisterAllSceneMultiInstanceObserver(curPageId: Int, entrance: Int) {
        LogLevelHolder.logD(TAG, "unregisterAllSceneMultiInstanceObserver begin,entrance = ${Entrance.findByType(entrance)}")
        val curEntranceStaticMultiInstanceObserver = entranceToStaticMultiInstanceObserver.remove(entrance)
        entranceToOuterMultiInstanceObservers.remove(entrance)?.also { observers ->
            observers.clear() //清理当前point的分屏观察者
        }
        //2.1 注销StaticSdk分屏运营位回调
        StaticSdk.getInstance().unregisterSceneMultiInstanceObserver(entrance, curEntranceStaticMultiInstanceObserver)
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordObserverEvent(entranceToOuterMultiInstanceObservers.size, curPageId, "unregister_multi_instance")
    }

    /**
     * 1. 注销非分屏 (PANTA)
     *
     */
    fun unregisterSceneListObserver(curPageId: Int, entrance: Int, sceneListObserver: PantaSceneListObserver) {
        // A null set means the entrance was never registered, or was already torn down.
        val sceneListObserverList = entranceToOuterCommonObservers[entrance]
        val removeResult = sceneListObserverList?.remove(sceneListObserver)

        LogLevelHolder.logD(TAG, "unregisterSceneListObserver begin,entrance= ${Entrance.findByType(entrance)},remain observer count = ${sceneListObserverList?.size},removeResult = $removeResult")

        // Teardown runs when no set exists or the removal left it empty. For example, with two
        // observers, the first removal leaves one and returns, and the second removal leaves zero
        // and unregisters the entrance from StaticSdk.
        if (sceneListObserverList.isNullOrEmpty()) {
            //总观察者全部注销完，注销各自的迷你观察者
            unregisterAllSceneCommonObserver(curPageId, entrance)
        } else {
            LogLevelHolder.logD(TAG, "unregisterSceneListObserver do nothing,remain observer count = ${sceneListObserverList.size}")
            return
        }
        // Reached only after the teardown, so the set has been removed and cleared, and the count
        // logged is 0 or null.
        LogLevelHolder.logD(TAG, "unregisterSceneListObserver to static sdk,entrance= ${Entrance.findByType(entrance)},total observer count = ${sceneListObserverList?.size}")
    }

    /**
     * 2. 注销分屏 (PANTA)
     */
    fun unregisterSceneMultiInstanceObserver(curPageId: Int, entrance: Int, sceneListObserver: PantaSceneListObserver) {
        val sceneListObserverList = entranceToOuterMultiInstanceObservers[entrance]
        val removeResult = sceneListObserverList?.remove(sceneListObserver)

        LogLevelHolder.logD(TAG, "unregisterSceneMultiInstanceObserver begin,entrance= ${Entrance.findByType(entrance)},remain observer count = ${sceneListObserverList?.size},removeResult = $removeResult")

        // Same rule as the common path: an empty or missing set tears down the whole split-screen
        // registration of the entrance.
        if (sceneListObserverList.isNullOrEmpty()) {
            //总观察者全部注销完，注销各自的迷你观察者
            unregisterAllSceneMultiInstanceObserver(curPageId, entrance)
        } else {
            LogLevelHolder.logD(TAG, "unregisterSceneMultiInstanceObserver do nothing,remain observer count = ${sceneListObserverList.size}")
            return
        }
        LogLevelHolder.logD(TAG, "unregisterSceneMultiInstanceObserver to static sdk,entrance= ${Entrance.findByType(entrance)},total observer count = ${sceneListObserverList?.size}")

        // Runs after teardown, so the size is 0 or null. A removal through this method therefore
        // records two observer events: the one inside unregisterAllSceneMultiInstanceObserver,
        // then this one.
        TrackEventManager.getInstance()
            .getServiceDecisionEvent(entrance)
            .recordObserverEvent(sceneListObserverList?.size, curPageId, "unregister_multi_instance")
    }
}
