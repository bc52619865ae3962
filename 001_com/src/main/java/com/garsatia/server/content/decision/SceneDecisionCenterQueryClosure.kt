/*
 * Loads the scene recommendation list for one query, reports it to tracing, stores it in
 * SceneDecisionCenter.sceneRecommendList and pushes per-entrance lists to registered observers.
 * Services come from SceneDecisionDao. When that returns nothing and the app package is the
 * launcher, preset cards are fetched instead. The stored list is replaced before any observer is
 * notified, because each observer gets a list that SceneDecisionCenter.getSceneListByEntrance
 * builds from it. The trace context is ended only after all notifications.
 */
package com.garsatia.server.content.decision

import com.oplus.utrace.sdk.UTraceContext
import com.garsatia.server.content.recommendlist.ServiceInfo
import com.garsatia.server.content.sdk.StaticSdk
import com.garsatia.server.content.utils.OSUtils
import com.garsatia.server.common.utils.SharedPrefsUtils as PreferenceUtils
import com.garsatia.server.content.utils.TraceLogger
import com.garsatia.server.content.utils.UTraceUtils
import kotlinx.coroutines.CoroutineScope
import app.card.Logger2
import org.json.JSONArray

private const val TAG = "SceneDecisionCenter"

/**
 * 查询场景策略并通知订阅者
 */
internal class SceneDecisionCenterQueryClosure(
    private val uTraceContext: UTraceContext?,
    private val entranceType: Int?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val serviceInfoListFromUMS = SceneDecisionDao.queryAll(uTraceContext)
        TraceLogger.log(TAG, "query", "serviceInfoListFromUMS", serviceInfoListFromUMS)
        // There are three outcomes. A non-empty UMS result is used as is. An empty result in the
        // launcher package uses the preset cards, or a new empty list if there are none. An empty
        // result anywhere else keeps the empty UMS list.
        val serviceInfoList = if (serviceInfoListFromUMS.isEmpty() && isLauncherBreenoEntry()) {
            val presetCardList = SceneDecisionCenter.fetchPresetCardWithTimeout()
            TraceLogger.log(TAG, "query", "presetCardList", presetCardList)
            if (presetCardList.isNotEmpty()) presetCardList as MutableList<ServiceInfo>
            else mutableListOf()
        } else {
            Logger2.i(TAG, "get decision from ums")
            // Only the UMS branch checks for this service id, so the OS version record is touched
            // at most once per query, and only when a returned service carries it.
            serviceInfoListFromUMS.firstOrNull { it.serviceId == "536877566" }?.let {
                Logger2.i(TAG, "call updateOsVersion if needed")
                updateOsVersion()
            }
            serviceInfoListFromUMS
        }
        // The three arrays are parallel, one entry per service at the same index; two services
        // give three two-element arrays that line up by position.
        val serviceIdArray = JSONArray()
        val sceneIdArray = JSONArray()
        val serviceInstanceIdArray = JSONArray()

        serviceInfoList.forEach {
            serviceIdArray.put(it.serviceId)
            sceneIdArray.put(it.sceneId)
            serviceInstanceIdArray.put(it.serviceInstanceId)
        }

        val traceReportMap = mapOf(
            "service_id" to serviceIdArray.toString(),
            "scene_id" to sceneIdArray.toString(),
            "service_instance_id" to serviceInstanceIdArray.toString()
        )

        Logger2.i(TAG, "scene query : $traceReportMap")
        UTraceUtils.report(uTraceContext, traceReportMap)
        // The shared list is cleared and refilled in place rather than replaced, and this must
        // happen before notifying, since observers read from it.
        SceneDecisionCenter.sceneRecommendList.clear()
        SceneDecisionCenter.sceneRecommendList.addAll(serviceInfoList)

        // 根据入口通知观察者，或通知所有观察者
        if (entranceType == null) {
            // 通知所有观察者
            notifyAllObservers(uTraceContext)
        } else {
            // 根据入口通知观察者
            notifyObserversByEntranceType(entranceType, uTraceContext)
        }

        // The trace ends only after every observer call returns, so the notification work and any
        // error recorded in notifyObserversByEntranceType fall inside it.
        UTraceUtils.end(uTraceContext)
    }

    /**
     * Compares the application's package name, not a process name, with the launcher package. Any
     * exception from reading the context yields false, which keeps the query on the UMS branch.
     */
    private fun isLauncherBreenoEntry(): Boolean {
        return try {
            val currentProcessName = StaticSdk.getApplicationContext().packageName
            Logger2.d(TAG, "isLauncherBreenoEntry: currentProcessName:$currentProcessName")
            currentProcessName == "com.android.launcher"
        } catch (e: Exception) {
            Logger2.e(TAG, "isLauncherBreenoEntry: e.msg:${e.message}")
            false
        }
    }

    /**
     * Keeps a "timestamp,osVersion" record in preferences and rewrites it only when the saved
     * version differs or cannot be read. For example, saved "123,13" with current version 13
     * returns early, while "123,12" or "abc" (no second field, so indexing throws) falls through
     * and stores a fresh value.
     */
    private fun updateOsVersion() {
        val context = StaticSdk.getApplicationContext()
        // With an empty default, a first run skips the comparison and writes directly.
        val spInfo = PreferenceUtils.get(context, "OS_SERVICE_TIME_VERSION", "") as String?
        val newInfo = "${System.currentTimeMillis()},${OSUtils.getOsVersion()}"
        Logger2.i(TAG, "update os version")
        Logger2.i(TAG, "shouldUpdateVersion sp info:$spInfo")
        if (!spInfo.isNullOrEmpty()) {
            try {
                // 已保存的版本与当前版本一致时无需更新
                if (spInfo.split(",")[1].toInt() == OSUtils.getOsVersion()) {
                    return
                }
            } catch (e: Exception) {
                // 保存内容无法解析时重新写入
            }
        }
        Logger2.i(TAG, "shouldUpdateVersion store sp")
        PreferenceUtils.put(context, "OS_SERVICE_TIME_VERSION", newInfo)
    }

    /**
     * Walks both observer maps against the same stored list. sceneSupport observers get lists
     * built with the flag false, sceneList observers with true. An empty map only logs a warning.
     */
    private fun notifyAllObservers(traceContext: UTraceContext?) {
        // 通知 sceneSupportObserverMap 中的所有观察者
        if (SceneDecisionCenter.sceneSupportObserverMap.isNotEmpty()) {
            SceneDecisionCenter.sceneSupportObserverMap.forEach { (entrance, observer) ->
                val sceneInfoList = SceneDecisionCenter.getSceneListByEntrance(
                    entrance, SceneDecisionCenter.sceneRecommendList, false, traceContext
                )
                observer.onListChanged(sceneInfoList, traceContext)
            }
        } else {
            Logger2.w(TAG, "[notifyAllObservers] register entrance is null!")
        }

        // 通知 sceneListObserverMap 中的所有观察者
        if (SceneDecisionCenter.sceneListObserverMap.isNotEmpty()) {
            SceneDecisionCenter.sceneListObserverMap.forEach { (entrance, observer) ->
                val sceneInfoList = SceneDecisionCenter.getSceneListByEntrance(
                    entrance, SceneDecisionCenter.sceneRecommendList, true, traceContext
                )
                observer.onListChanged(sceneInfoList, traceContext)
            }
        } else {
            Logger2.w(TAG, "[notifyAllObservers] multi instance register entrance is null!")
        }
    }

    /**
     * Notifies at most one observer in each map, the one keyed by entranceType. The sceneSupport
     * list uses getSceneListByEntrance's default arguments, while the sceneList list passes true.
     * Verbose logs show each service as sceneId|serviceId|supportEntrance.
     */
    private fun notifyObserversByEntranceType(entranceType: Int, traceContext: UTraceContext?) {
        // 根据入口通知相应的观察者
        if (SceneDecisionCenter.sceneSupportObserverMap.isNotEmpty() &&
            SceneDecisionCenter.sceneSupportObserverMap[entranceType] != null
        ) {
            val sceneInfoList = SceneDecisionCenter.getSceneListByEntrance(
                entranceType, SceneDecisionCenter.sceneRecommendList
            )
            sceneInfoList.forEach { sceneInfo ->
                Logger2.v(TAG, "notifyObserversByEntrance($entranceType), sceneId:${sceneInfo.sceneId}, " +
                        "serviceList size:${sceneInfo.serviceList.size}, " +
                        "serviceList:${sceneInfo.serviceList.map { service ->
                            "${service.sceneId}|${service.serviceId}|${service.supportEntrance}"
                        }}")
            }
            SceneDecisionCenter.sceneSupportObserverMap[entranceType]?.onListChanged(sceneInfoList, traceContext)
        } else {
            Logger2.w(TAG, "[notifyObserversByEntranceType] entrance($entranceType) can not found!")
        }

        if (SceneDecisionCenter.sceneListObserverMap.isNotEmpty() &&
            SceneDecisionCenter.sceneListObserverMap[entranceType] != null
        ) {
            val sceneInfoList = SceneDecisionCenter.getSceneListByEntrance(
                entranceType, SceneDecisionCenter.sceneRecommendList, true
            )
            sceneInfoList.forEach { sceneInfo ->
                Logger2.v(TAG, "notifyObserversByEntrance multi instance($entranceType), sceneId:${sceneInfo.sceneId}, " +
                        "serviceList size:${sceneInfo.serviceList.size}, " +
                        "serviceList:${sceneInfo.serviceList.map { service ->
                            "${service.sceneId}|${service.serviceId}|${service.supportEntrance}"
                        }}")
            }
            SceneDecisionCenter.sceneListObserverMap[entranceType]?.onListChanged(sceneInfoList, traceContext)
        } else {
            Logger2.w(TAG, "[notifyObserversByEntranceType] multi instance entrance($entranceType) can not found!")
            // A missing multi-instance observer is also recorded as a procedure error on the
            // trace; a missing sceneSupport observer is only logged.
            UTraceUtils.error(
                traceContext,
                UTraceUtils.ErrorType.PROCEDURE,
                "multi instance entrance($entranceType) can not found!",
                9310024
            )
        }
    }
}
