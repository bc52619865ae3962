package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import android.content.Intent
import context.AppContextHolder
import com.garsatia.server.common.utils.AccessUtil
import com.garsatia.server.common.utils.GsonUtils
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.decision.result.SwitchGuaranteedDecisionResultManager
import com.garsatia.server.decision.result.SwitchGuaranteedDecisionResultProviderSaveResultsInlinedListToParamBeanJsonClosure
import com.garsatia.server.decision.util.UpdateFlag
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.SingleThreadPoolExecutorUtil
import com.garsatia.server.servicedecision.discovermanager.DiscoverManager
import com.garsatia.server.servicedecision.intentmanager.IntentDiscoverResult
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import com.garsatia.server.servicedecision.userbehavior.breeno.BreenoSwitchSettingObserver
import dataupdate.UpdateCallback
import decision.PreDecisionResult
import presetintents.PresetIntentsConfigUpdater
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedList
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionManager {

    companion object {
        private const val TAG = "ServiceDecisionManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: ServiceDecisionManager? = null

        /**
         * Double-checked locking on the volatile field, so only one instance is ever created
         * across threads.
         */
        val instance: ServiceDecisionManager
            get() = sInstance ?: synchronized(this) {
                sInstance ?: ServiceDecisionManager().also { sInstance = it }
            }
    }

    /**
     * Each listener is built on first use, and every update is passed to all nine in this order.
     */
    private val isIntentDecisionEnabled: Lazy<List<UpdateCallback>> = lazy {
        listOf(
            UpdateCallback(
                Feature.TRAFFIC.tag,
                TrafficFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.CHARGE.tag,
                ChargeFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.AIRPORT.tag,
                AirportFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.LISTEN.tag,
                ListenFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.FLIGHT.tag,
                FlightFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.TRAIN.tag,
                TrainFeatureDataUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.FOREGROUND_APPLICATION.tag,
                ForegroundApplicationUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.INSTALLED_APPLICATION.tag,
                InstalledApplicationUpdateListener()
            )
        ).plus(
            UpdateCallback(
                Feature.SCREEN_ON_TINY.tag,
                ScreenStatusUpdateListener()
            )
        )
    }

    private var currentServiceId: String? = null
    private var lastSceneId: String? = null

    private var isSceneDataChanged: Boolean = false
    private var fullGuaranteeDone: Boolean = false

    private var intentManager: IntentManager? = null
    private var seqId = 0
    private var timer: Timer? = null
    private val ioScope: Lazy<Boolean> = lazy { true }

    private var active = false

    private var allIntentsFoundService = false

    private var needCurrentSceneRepair = false

    private var lastDecisionTime = 0L

    private var lastCheckTime = 0L

    /**
     * Both ids are reset together, so the next decision starts with no current service or scene.
     */
    fun clearCurrentIds() {
        LogUtils2.debug(TAG) { "clearing currentServiceId and lastSceneId ..." }
        currentServiceId = null
        lastSceneId = null
    }

    fun doUpdateDataCallBack(resultList: ArrayList<ResultEntity>) {
        ServiceListLogger.logServiceList("doUpdateDataCallBack resultList: ", resultList, TAG)
        // The full result list goes to every feature listener before timestamps are cached.
        isIntentDecisionEnabled.value.forEach {
            it.doUpdate(resultList)
        }

        // 更缓存数据
        val lastDynamicUpdateData = resultList.map { "${it.serviceId}_${it.serviceInstanceId}" to it.timestamp }
        // Keys are serviceId_serviceInstanceId, so a later result for the same pair overwrites the
        // earlier timestamp.
        intentTimestamps.putAll(lastDynamicUpdateData)
        LogUtils2.info(TAG, "doUpdateDataCallBack refresh lastDynamicUpdateServiceMap:${intentTimestamps}")
    }

    fun notifyBrennoSwitchGuaranteed() {
        //只处理Breeno 14
        if (!AccessUtil.isOs14()) {
            LogUtils2.info(TAG, "notifyBrennoSwitchGuaranteed: The current OSVersion is not the 14.0 --> return")
            return
        }
        val start = System.currentTimeMillis().toString()

        // All the work runs on the single intent thread, so runs of this task never overlap each
        // other.
        SingleThreadPoolExecutorUtil.executeIntentTask {

            // A previous run has already saved switch results and set this flag, so nothing more
            // is pushed.
            if (UpdateFlag.instance.value.updating.get()) {
                LogUtils2.verbose(
                    TAG,
                    "notifyBrennoSwitchGuaranteed:  Switch card push has been completed --> return",
                )
                return@executeIntentTask
            }

            val privacySwitchStatus =
                BreenoSwitchSettingObserver.instance.getBreenoPrivacySwitch(true)
            val switchObserver = BreenoSwitchSettingObserver.instance
            LogUtils2.info(
                "BreenoSwitchSettingObserver",
                "getBreenoMasterSwitchStatus:needRenew:true,checkMasterSwitchStatus:" + switchObserver.checkMasterSwitchStatus
            )
            val masterSwitchStatus = switchObserver.checkMasterSwitch()
            // When both switches are open, no preset intents are needed.
            if (privacySwitchStatus && masterSwitchStatus) {
                LogUtils2.info(
                    TAG,
                    "notifyBrennoSwitchGuaranteed: privacySwitchStatus: true , brennoMasterSwitchStatus:true, --> return"
                )
                return@executeIntentTask
            }

            //需要处理的本地意图列表
            val brennoSwitchGuaranteedIntentList: ArrayList<GarsatiaIntent>? =
                if (privacySwitchStatus && masterSwitchStatus) {
                    LogUtils2.debug("PresetIntentsHelper") { "Breeno master switch and privacy are both open,return null!!!" }
                    null
                } else {
                    LogUtils2.debug("PresetIntentsConfigUpdater") { "getPresetIntentsConfig" }
                    // 读取配置
                    val config = PresetIntentsConfigUpdater.config
                    // A null config or intent list leaves the result null, which the empty check
                    // below treats as nothing to do.
                    val intentList = config?.intentList?.toMutableList()
                    // Each preset intent gets the current time as both create and update time,
                    // read separately, so the two can differ by a millisecond.
                    intentList?.forEach {
                        it.createTime = System.currentTimeMillis()
                        it.updateTime = System.currentTimeMillis()
                    }
                    LogUtils2.debug("PresetIntentsHelper") {
                        "privacySwitchStatus: $privacySwitchStatus, masterSwitchStatus: $masterSwitchStatus, intentList: $intentList"
                    }
                    // With privacy off, intents marked "privacy" or "default" are kept; otherwise
                    // only the master switch is off, and "master" or "default" intents are kept.
                    if (!privacySwitchStatus) {
                        //隐私保护
                        intentList?.filterTo(ArrayList()) {
                            it.ignoreSwitch == "privacy" || it.ignoreSwitch == "default"
                        }
                    } else {
                        //主开关
                        intentList?.filterTo(ArrayList()) {
                            it.ignoreSwitch == "master" || it.ignoreSwitch == "default"
                        }
                    }
                }
            if (brennoSwitchGuaranteedIntentList.isNullOrEmpty()) {
                LogUtils2.warn(
                    TAG,
                    "notifyBrennoSwitchGuaranteed: brennoSwitchGuaranteedIntentList is null or empty --> return"
                )
                return@executeIntentTask

            } else {
                ListLogger.logList(
                    TAG,
                    "notifyBrennoSwitchGuaranteed",
                    "brennoSwitchGuaranteedIntentList",
                    brennoSwitchGuaranteedIntentList
                )
            }

            if (!ioScope.value) return@executeIntentTask

            val discoverResultList =
                DiscoverManager.getInstance().findIntentService(brennoSwitchGuaranteedIntentList)

            //将结果进行匹配
            val intentDiscoverResultList =
                brennoSwitchGuaranteedIntentList.map { intent ->
                    val discoverResult = discoverResultList.firstOrNull { it.intent == intent }
                    IntentDiscoverResult(intent, discoverResult?.serviceList, null)
                }.toMutableList()
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "intentDiscoverResultList",
                intentDiscoverResultList
            )
            val preDecisionResultList = intentDiscoverResultList.toDecisionResultList()
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "preDecisionResult",
                preDecisionResultList
            )
            val decisionResultList = preDecisionResultList.map { DecisionUtils.makeDecision(it) }
            ListLogger.logList(
                TAG,
                "notifyBrennoSwitchGuaranteed",
                "decisionResult",
                decisionResultList
            )
            val resultEntityList = decisionResultList.toResultList()
            // A null action becomes an empty string, which then has to match a preset action to
            // pass the check.
            val resultActionList = resultEntityList.map { it.action ?: "" }
            if (resultActionList.isEmpty()) {
                LogUtils2.debug("PresetIntentsHelper") { "notifyBrennoSwitchGuaranteed: decisionResultList is null or empty --> return" }

            } else {
                //校验
                LogUtils2.debug("PresetIntentsConfigUpdater") { "getPresetIntentsConfig" }
                val config = PresetIntentsConfigUpdater.config
                val intentList = config?.intentList
                val actionList = intentList?.map { it.action }
                LogUtils2.debug("PresetIntentsHelper") {
                    "resultActionList mappedActionList = $resultActionList, intentActionList = $actionList"
                }

                actionList?.let {
                    for (action in resultActionList) {
                        // One action missing from the preset list stops the check, and the warning
                        // below is logged.
                        if (!actionList.contains(action)) {
                            break
                        }
                        // Reaching the last action means every earlier action was found in the
                        // preset list; an action equal to the last one that appears earlier ends
                        // the check at that earlier position.
                        if (action == resultActionList.last()) {
                            // Results are saved and the flag set only when there are exactly two
                            // entities; any other count ends the loop and falls through to the
                            // warning.
                            if (resultEntityList.size == 2) {
                                // The first map sets encryptMark to 1 on every entity as a side
                                // effect, and the zip then keeps the same entities, so the saved
                                // list is resultEntityList with each mark set.
                                val validateResultEntityList = resultEntityList
                                    .map { it.encryptMark = 1 }
                                    .zip(resultEntityList)
                                    .map { it.second }
                                val resultManager = SwitchGuaranteedDecisionResultManager.factory(
                                    AppContextHolder.getContext()
                                )
                                // Any exception from init or the preference write is logged and
                                // swallowed, so the flag is still set and the notification still
                                // sent after a failed save.
                                try {
                                    resultManager.init()
                                    // A serialization failure is logged and yields null, which is
                                    // still written under the key, so the stored value may be null
                                    // rather than a list.
                                    val json = runCatching {
                                        val type: Type =
                                            SwitchGuaranteedDecisionResultProviderSaveResultsInlinedListToParamBeanJsonClosure().type
                                        GsonUtils.getGson().toJson(validateResultEntityList, type)
                                    }.onFailure {
                                        LogUtils2.error("beanToParamListJson Failure:" + it.message)
                                    }.getOrNull()
                                    resultManager.sharedPreferences.edit()
                                        .putString("switch_guaranteed_decision_results", json).apply()
                                    LogUtils2.debug("SwitchGuaranteedDecisionResultManager") { "saveResults: $json" }
                                } catch (e: Exception) {
                                    LogUtils2.warn(
                                        "SwitchGuaranteedDecisionResultManager",
                                        "saveResults: Failure: " + e.message
                                    )
                                }
                                // Setting this flag makes every later call on this executor return
                                // at the first check, so the two results are saved and notified at
                                // most once while the flag stays true.
                                UpdateFlag.instance.value.updating.set(true)
                                DecisionStoreHelper.notifyDecisionResult(DecisionStoreHelper.NotifyDecisionResultFrom.OTHER)
                                DecisionStoreHelper.flush()
                                return@executeIntentTask
                            } else {
                                break
                            }
                        }
                    }
                }
            }

            LogUtils2.warn(
                TAG,
                "notifyBrennoSwitchGuaranteed:resultList do not belong switch-guaranteed-list or size != 2 --> return"
            )
        }
    }

    private val intentDecisionMap = LinkedHashMap<Intent, LinkedList<PreDecisionResult>>()
    /**
     * 记录每个服务最近一次被调度的时间戳
     * key: serviceId_serviceInstanceId
     * value: timestamp
     */
    private val intentTimestamps = ConcurrentHashMap<String, Long>()
}
