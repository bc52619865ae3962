package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.oplus.garsatia.ums.cardservice.di.ModuleHelper
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionResultTracker
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtilsConvertData2GarsatiaSceneClosure3x1
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentServiceIdCleaner
import com.garsatia.server.servicedecision.decisionmanager.utils.MainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import context.AppContextHolder
import decision.DecisionResultState
import json.JsonUtils
import scene.DiscoverResult2
import java.util.Timer
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionManager {

    companion object {
        private const val TAG = "ServiceDecisionManager"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ServiceDecisionManager? = null

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock, and the
         * second read inside the lock stops two threads that both saw null from each creating an
         * instance.
         */
        fun getInstance(): ServiceDecisionManager {
            val i = instance
            if (i != null) return i
            synchronized(this) {
                val ins = instance
                if (ins != null) {
                    return ins
                }
                val create = ServiceDecisionManager()
                instance = create
                return create
            }
        }
    }

    private var lastSceneId: String? = null
    private var currentServiceId: String? = null
    private lateinit var intentManager: IntentManager
    var isSceneDataChanged = false
    var seqId = 0

    private var intentGuaranteeChecked = false
    private var fullGuaranteeDone = false

    private var allIntentsFoundService: Boolean = false
    private var allSceneIntentsFound = false

    private val ioScope by lazy {
        ModuleHelper.isIoScopeActive()
    }

    private val isIntentDecisionEnabled by lazy {
        ModuleHelper.isIntentDecisionEnabledLazy()
    }

    // key 为 sceneId_intentId
    private val intentDecisionMap = LinkedHashMap<String, Any>()

    private val intentTimestamps = ConcurrentHashMap<String, Long>()

    suspend fun sendSceneListAndIntentList(metisIntent: String?, garsatiaSceneList: String?) {
        LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: sceneList:$garsatiaSceneList" })
        LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: metisIntent:$metisIntent" })
        active = true
        // 收到数据, 中止等待
        mSceneAutoGuaranteedTimer?.let { timer ->
            try {
                timer.cancel()
                mSceneAutoGuaranteedTimer = null
                LogUtils2.info(TAG, "sendSceneListAndIntentList: receive sceneList, cancel mSceneAutoGuaranteedTimer")
            } catch (ignore: Throwable) {
            }
        }
        // With the main switch off, the saved inputs are cleared so that the first call after it
        // is turned back on never matches as unchanged.
        if (!MainSwitchHelper.isMainSwitchOn()) {
            LogUtils2.warn(TAG, "sendSceneListAndIntentList: master status is off return")
            lastSceneId = null
            currentServiceId = null
            return
        }
        LogUtils2.info(TAG, "sendSceneListAndIntentList: LastSceneResultBasicInfo:" + DecisionResultTracker.lastSceneResultBasicInfo)
        clearLastSceneState()
        val sp: SharedPreferences? =
            AppContextHolder.getApplication().applicationContext.getSharedPreferences(
                "query_scene_decision_result_sp_name", Context.MODE_PRIVATE
            )
        var all: Map<String, *>? = sp?.all
        if (all != null) {
            for (entry in all) {
                LogUtils2.debug(TAG, lambda@{ "sendSceneListAndIntentList: sp key:${entry.key}, value:${entry.value}" })
            }
        }
        LogUtils2.info(
            TAG,
            "sendSceneListAndIntentList: hasUpdateSceneDecisionResult:" + DecisionResultState.hasUpdateSceneDecisionResult
        )
        // When the IO scope check is false the call ends here, after the last scene state has
        // already been cleared, with no decision and no saved inputs.
        if (!ioScope) {
            return
        }

        // 将场景数据解析为场景列表
        LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: data:$garsatiaSceneList" })
        val sceneList: List<DiscoverResult2>
        // A payload that fails to parse only logs a warning and falls through as an empty scene
        // list, so it is still decided rather than rejected.
        if (!garsatiaSceneList.isNullOrEmpty()) {
            var result: ArrayList<DiscoverResult2> = ArrayList()
            runCatching {
                val type = DecisionUtilsConvertData2GarsatiaSceneClosure3x1().type
                val parsed: ArrayList<DiscoverResult2>? = JsonUtils.fromJson(garsatiaSceneList, type)
                result = parsed ?: ArrayList()
            }.exceptionOrNull()?.let {
                LogUtils2.warn(
                    "DecisionUtils",
                    "convertData2GarsatiaScene:convert data to garsatiaScene error, error msg:" + it.message
                )
            }
            LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: result:$result" })
            sceneList = result
        } else {
            LogUtils2.debug("DecisionUtils", lambda@{ "convertData2GarsatiaScene: data is empty" })
            sceneList = ArrayList()
        }

        val intentList = DecisionUtils.parseIntentList(metisIntent)
        val sceneIntentList = sceneList
            .map { it.intents } // 获取每个 SceneResult 的 intents 列表
            .flatten() // 合并所有 intents 列表为一个单一列表
            .map { intent -> "${intent.action}_${intent.sceneId}_${intent.serviceInstanceId}" } // 格式化每个 intent 的 action_sceneId_instanceId

        ServiceListLogger.logServiceList(
            "garsatiaSceneList: action_sceneId_instanceId:",
            sceneIntentList,
            TAG
        )

        // 打印 garsatiaIntentList 中每个 intent 的 action_sceneId_instanceId
        val parsedIntentList = intentList?.map { intent ->
            "${intent.action}_${intent.sceneId}_${intent.serviceInstanceId}"
        }
        ServiceListLogger.logServiceList(
            "garsatiaIntentList: action_sceneId_instanceId:",
            parsedIntentList,
            TAG
        )
        ListLogger.logList(TAG, "sendSceneListAndIntentList", "garsatiaSceneList", sceneList)
        ListLogger.logList(TAG, "sendSceneListAndIntentList", "garsatiaIntentList", intentList)

        // 判断本次场景数据是否与上次相同
        var isSceneDataNotChanged = false
        if (DecisionResultState.hasUpdateSceneDecisionResult) {
            // Sameness is a plain string comparison against the last accepted scene payload, so
            // the same scenes serialized in another order or with other whitespace count as
            // changed. Before any decision result has been stored, the data is always treated as
            // changed.
            isSceneDataNotChanged = (garsatiaSceneList == lastSceneId)
            LogUtils2.info(TAG, "isSameAsLastSceneList:" + isSceneDataNotChanged)
            if (isSceneDataNotChanged) {
                var needDiscardDuplicatedSceneList = false
                // A repeated scene list is treated as new only when the last run found services
                // for every scene intent without a full guarantee, the repeat arrives within 5000
                // ms of that run, and every sceneId_intentId in it already has an entry in
                // intentDecisionMap. For example, a repeat at 4999 ms whose keys are all present
                // is decided again, while one at 5000 ms is skipped as unchanged.
                if (allSceneIntentsFound && !fullGuaranteeDone) {
                    if (System.currentTimeMillis() - lastCheckTime < 5000) {
                        // 针对这次数据做检查
                        if (sceneList.isNotEmpty()) {
                            needDiscardDuplicatedSceneList = true
                            outer@ for (sceneInfo in sceneList) {
                                for (intent in sceneInfo.intents) {
                                    val sceneId_intentId = intent.sceneId.toString() + "_" + intent.intentId
                                    // One missing key is enough to keep the repeat treated as
                                    // unchanged, so the labelled break stops scanning every scene
                                    // at the first miss.
                                    if (intentDecisionMap[sceneId_intentId] == null) {
                                        LogUtils2.info(TAG, "isAllSceneIntentsDecisionSuccessLastTime sceneId_intentId:" + intent.sceneId + "_" + intent.intentId + " not found service in last decision")
                                        needDiscardDuplicatedSceneList = false
                                        break@outer
                                    }
                                }
                            }
                        }
                    }
                }

                LogUtils2.info(TAG, "NeedDiscardDuplicatedSceneList: " + needDiscardDuplicatedSceneList + " >>>>  isLastFoundAllSceneIntentsService:" + allSceneIntentsFound + "  isFullGuaranteedSceneLastTime:" + fullGuaranteeDone)
                if (needDiscardDuplicatedSceneList) {
                    isSceneDataNotChanged = false
                }
            }
        }

        // 判断本次意图是否与上次相同
        var isIntentDataNotChanged = (isSameMetisIntents(metisIntent)
                && metisIntent != null
                && (intentList?.let { !isFullDecisionedIntents(it) } ?: !isFullDecisionedIntents(
            DecisionUtils.parseIntentList(metisIntent)
        )))

        LogUtils2.info(
            TAG, "sendSceneListAndIntentList: sceneList size:"
                    + sceneList.size
                    + ", intentList size:"
                    + intentList?.size
                    + ", isSceneDataNotChanged:"
                    + isSceneDataNotChanged
                    + ",isIntentDataNotChanged: "
                    + isIntentDataNotChanged
        )
        // 有场景数据发过来.就给id+1
        seqId++

        IntentServiceIdCleaner.clearServiceIds(intentList, sceneList)

        // Reaching here means both inputs match the last accepted call, so the decision is skipped
        // and only the stored results are re-notified where needed. The saved inputs and
        // lastCheckTime are not updated on this path, so the five-second window keeps counting
        // from the last full decision.
        if (isSceneDataNotChanged && isIntentDataNotChanged
        ) {
            val intentList1 = intentList ?: ArrayList<GarsatiaIntent>()
            val isIntentNotified = isIntentNeedReNotify(intentList1)
            val isSceneNotified = isSceneNeedReNotify(sceneList)
            LogUtils2.info(
                TAG,
                "sendSceneListAndIntentList: isIntentNeedReNotify" + isIntentNotified + ", isSceneNeedReNotify:" + isSceneNotified
            )
            // 分别识别意图和场景是否需要重通知
            val notifyFrom = DecisionStoreHelper.NotifyDecisionResultFrom.SCENE_DECISION
            if (isIntentNotified) { // 识别是否必须要通知
                DecisionStoreHelper.notifyIntentResult(notifyFrom)
            } else {
                LogUtils2.info(TAG, "sendSceneListAndIntentList decision result has not changed")
            }
            if (isSceneNotified) { // 识别是否必须要通知
                DecisionStoreHelper.notifySceneResult(notifyFrom)
            } else {
                LogUtils2.info(TAG, "sendSceneListAndIntentList scene decision result has not changed")
            }
            return
        }

        // These inputs are saved only when a decision is about to run, and the next call compares
        // against them.
        lastSceneId = garsatiaSceneList
        currentServiceId = metisIntent
        lastCheckTime = System.currentTimeMillis()

        // 意图的 sceneId 统一置为 999999999
        val intentList2: List<GarsatiaIntent> = intentList ?: ArrayList<GarsatiaIntent>()
        for (intent in intentList2) {
            // All intents share one fixed sceneId so that they can travel as the single extra
            // DiscoverResult2 appended below and go through the same decision as real scenes.
            intent.sceneId = 999999999L
        }
        // The parsed list is copied before the intent entry is added, so sceneList is left as
        // parsed.
        val sceneList_new: MutableList<DiscoverResult2> = ArrayList<DiscoverResult2>(sceneList)
        sceneList_new.add(DiscoverResult2(intentList2)) // 将意图转为场景统一决策

        LogUtils2.info(TAG, "sendSceneListAndIntentList: all pre-process has been completed, start to SD ")
        sendSceneListInternal(sceneList_new)
    }

    private var mSceneAutoGuaranteedTimer: Timer? = null

    private var active = false
    private var initialized = false
    private var lastCheckTime: Long = 0


}
