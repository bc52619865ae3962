/*
 * Clears cached decision results for cards whose host processes are gone. Pids reach
 * clearDecisionResult by two paths. checkAndCleanPid passes the whole pid set that HostPidService
 * reports. The process observer, registered with the activity manager, passes each died pid to a
 * background pool. In both paths, HostPidService maps the pids to per-pid card-type maps, and the
 * card-type keys are flattened, mapped to service IDs, de-duplicated and handed to
 * StaticAndDecisionSdk with a timestamp. The same observer also forwards foreground-activity
 * changes to AiSettingComponent.
 */
package com.oplus.ums.content.intent

import android.content.Context
import android.os.Build
import android.os.IBinder
import com.oplus.ums.common.aisetting.AiSettingComponent
import com.oplus.ums.common.component.ComponentManager
import com.oplus.ums.common.hostpid.HostPidService
import com.oplus.ums.common.logger.LogUtils2
import com.oplus.ums.common.thread.ThreadPools
import com.oplus.ums.common.utils.VersionUtils
import com.oplus.wrapper.app.IActivityManager
import com.oplus.wrapper.app.IProcessObserver
import com.oplus.wrapper.os.ServiceManager
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

class HostLifeObserver {

    /**
     * Falls back to the input list when HostPidService is absent or resolvePids returns null or an
     * empty list; for example, [a, b] with no mapping comes back as [a, b].
     */
    private fun queryServiceIdListByCardTypeList(cardTypeList: List<String>): List<String> {
        val hostPidService = ComponentManager.getService(HostPidService::class.java)
        // 查询是否配置了映射，未配置则使用原值
        val convertedList: List<String>? = hostPidService?.resolvePids(cardTypeList)
        return convertedList?.takeIf {
            it.isNotEmpty()
        } ?: cardTypeList
    }

    fun checkAndCleanPid() {
        // If HostPidService is not registered, this is null and the method only logs.
        val needCleanPid = ComponentManager.getService(HostPidService::class.java)?.getPids()
        LogUtils2.debug(TAG, "checkAndCleanPid, needCleanPid = $needCleanPid")
        if (needCleanPid == null) {
            LogUtils2.debug(TAG, "checkAndCleanPid, needCleanPid is null, no need clean.")
        } else {
            // 把待清理 pid 对应的 cardType 传入，清理其决策结果
            val cardTypeMap =
                ComponentManager.getService(HostPidService::class.java)?.queryPidProps(needCleanPid)
            // The timestamp is taken at clean time, not when any process exited.
            clearDecisionResult(cardTypeMap, System.currentTimeMillis())
        }
    }

    /**
     * 清理宿主进程对应卡片的决策结果
     */
    fun clearDecisionResult(
        hostCardTypeMap: HashMap<Int, ConcurrentHashMap<String, String>>?,
        time: Long,
    ) {
        // Returns early, so the SDK is not called for an empty or missing map.
        if (hostCardTypeMap.isNullOrEmpty()) {
            return
        }
        val cardTypeList: MutableList<String> = ArrayList()
        // Only the keys of each inner map are gathered; the outer pid keys and the inner values
        // are ignored.
        hostCardTypeMap.forEach { (_, value) ->
            val cardIdKey = value.keys
            cardTypeList.addAll(cardIdKey)
        }
        // 将该轮需要清理的数据，转换为对应的真实服务 ID 后执行清理
        val serviceIdList = queryServiceIdListByCardTypeList(cardTypeList).distinct()
        LogUtils2.debug(
            TAG,
            "clearDecisionResult, hostCardTypeMap = " +
                "$hostCardTypeMap, cardTypeList = $cardTypeList, serviceIdList = $serviceIdList",
        )
        StaticAndDecisionSdk.clearDecisionResultByCardTypeList(
            serviceIdList,
            time,
        )
    }

    fun registerProcessObserver() {
        // The observer is registered only on API 30 (R) and later; on older releases this method
        // does nothing.
        if (VersionUtils.sdkInt() >= Build.VERSION_CODES.R) {
            val activityService: IBinder? = ServiceManager.getService(Context.ACTIVITY_SERVICE)
            if (activityService == null) {
                LogUtils2.error(TAG, "registerProcessObserver: activityService is null!")
            }
            val activityManager = IActivityManager.Stub.asInterface(activityService)
            activityManager.registerProcessObserver(object : IProcessObserver.Stub() {

                override fun onForegroundActivitiesChanged(
                    pid: Int,
                    uid: Int,
                    foregroundActivities: Boolean,
                ) {
                    LogUtils2.debug(
                        TAG,
                        "onForegroundActivitiesChanged," +
                            "pid = $pid, uid = $uid, foregroundActivities = $foregroundActivities",
                    )
                    // Passes the uid and whether it now has foreground activities; nothing happens
                    // when AiSettingComponent is not registered.
                    ComponentManager.getService(AiSettingComponent::class.java)?.setSettingValue(
                        uid,
                        foregroundActivities,
                    )
                }

                override fun onForegroundServicesChanged(
                    pid: Int,
                    uid: Int,
                    serviceTypes: Int,
                ) {
                    LogUtils2.debug(TAG, "onForegroundServicesChanged")
                }

                override fun onProcessDied(pid: Int, uid: Int) {
                    LogUtils2.debug(TAG, "onProcessDied, pid=$pid, uid=$uid")
                    // Captured on the binder callback thread before the hand-off, so the clean
                    // uses the time of the death notice, not the time the pool runs the task.
                    val callTime = System.currentTimeMillis()
                    ThreadPools.execute {
                        // Each death notice cleans only its own pid, off the binder thread.
                        val needCleanPid: HashSet<Int> = hashSetOf(pid)
                        // 把已退出 pid 对应的 cardType 传入，清理其决策结果
                        val cardTypeMap =
                            ComponentManager.getService(HostPidService::class.java)?.queryPidProps(
                                needCleanPid,
                            )
                        clearDecisionResult(cardTypeMap, callTime)
                    }
                }
            })
        }
    }
    companion object {
        private const val TAG = "HostLifeObserver"
    }
}
