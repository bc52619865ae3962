package com.garsatia.server.servicedecision.decisionmanager

import com.oplus.onet.mmsdk.utils.SdkUtils
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import decision.PreDecisionResult
import scene.DiscoverResult2
import java.util.LinkedHashMap
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionManager {

    companion object {
        private const val TAG = "ServiceDecisionManager"

        // 保底的卡片个数
        private const val GUARANTEED_CARD_NUM = 5

        @Volatile
        private var instance: ServiceDecisionManager? = null
        fun getInstance(): ServiceDecisionManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ServiceDecisionManager()
                    }
                }
            }
            return instance!!
        }
    }


    /****************** Intent ***************/
    private var intentManager: IntentManager? = null

    private var seqId: Int = 0

    //是否活动
    private var active: Boolean = false


    /****************** VirtualService/PocketService ***************/
    //内部虚拟服务数据
    private var currentServiceId: String? = null
    private var initialized: Boolean = false

    // 定时任务
    private var timer: Timer? = null


    /******************** FlagsGroup ****************/
    private var lastSceneId: String? = null

    // 标识场景有变化
    private var isSceneDataChanged: Boolean = false

    // 意图保底处理是否完成
    private var intentGuaranteeChecked = false

    // 全量主动保底处理是否完成
    private var fullGuaranteeDone = false

    // 标识所有意图均有相应服务
    private var allIntentsFoundService = false

    // 所有场景意图中的每个意图，至少有一个服务,这里是包含无场景的情况
    private var allSceneIntentsFound: Boolean = false
    // 标识所有场景中每个意图都至少匹配到一个服务
    private var fullGuaranteed: Boolean = false
    // 上次决策时间
    private var lastDecisionTime: Long = 0
    // 上次检查时间
    private var lastCheckTime: Long = 0

    private val intentDecisionMap = LinkedHashMap<String, String>()
    // 意图ID与开始时间的映射表,用来标记意图的开始消失时间
    private val intentTimestamps: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    //更新场景意图与服务的映射map
    fun updateSceneIntentServiceMap(preResult: ArrayList<PreDecisionResult<GarsatiaIntent>>) {
        // The map is rebuilt from scratch on each call. Keys are "sceneId_intentId" and values are
        // "sceneId_serviceId"; a later result for the same key overwrites the earlier one.
        intentDecisionMap.clear()
        preResult.forEach {
            intentDecisionMap["${it.intent.sceneId}_${it.intent.intentId}"] =
                "${it.intent.sceneId}_${it.serviceInfo.serviceId}"
        }
        LogUtils2.info(TAG, "updateSceneIntentServiceMap intentServiceMap:$intentDecisionMap")
    }

    suspend fun addGuaranteedServices(
        intentList: List<GarsatiaIntent>,
        preResult: List<PreDecisionResult<GarsatiaIntent>>,
        policyKeys: List<String>
    ): List<ResultEntity> {
        var resultList = ArrayList<ResultEntity>()
        val iterator = intentList.toMutableList().iterator()
        iterator.forEach { guaranteedIntent ->
            preResult.find {
                // An intent matches a pre-decision result only when action, policyName, updateTime
                // and serviceInstanceId all agree; "unknown_action" and "unknown_policy" never
                // match. Only the first match per intent is taken.
                it.intent.action != "unknown_action" && it.intent.policyName != "unknown_policy" && it.intent.action == guaranteedIntent.action && it.intent.policyName == guaranteedIntent.policyName && it.intent.updateTime == guaranteedIntent.updateTime && it.intent.serviceInstanceId == guaranteedIntent.serviceInstanceId
            }?.let {
                resultList.add(DecisionUtils.intentResultToEntity(it))
            }
        }

        // Intents whose intentId already has a pre-decision result count as covered; the rest make
        // up guaranteedIntentList.
        val intentIdList = preResult.map { it.intent.intentId }.toList()
        val guaranteedIntentList =
            intentList.filterNot { intentIdList.contains(it.intentId) }.toList()
        LogUtils2.debugLazy(
            TAG
        ) { "guaranteedIntentList: $guaranteedIntentList" }

        // 保底服务列表
        val intentServiceList = preResult.map { it.serviceInfo }.toList()
        // Any found service clears fullGuaranteed. An empty preResult leaves the flag as it was.
        if (intentServiceList.isNotEmpty()) {
            fullGuaranteed = false
        }

        // When intents plus found services already reach GUARANTEED_CARD_NUM, only one bottom card
        // per uncovered intent is requested; otherwise the request tops up to five. With 3
        // services and 1 uncovered intent, needNum is 5 - 3 = 2; with 4 services and 3 uncovered
        // intents, needNum is 3.
        val needNum =
            if (guaranteedIntentList.size + intentServiceList.size < GUARANTEED_CARD_NUM) {
                GUARANTEED_CARD_NUM - intentServiceList.size
            } else guaranteedIntentList.size
        val pocketBottomCards = BottomCardManager.getPocketBottomCards(intentServiceList, needNum, policyKeys)
        LogUtils2.debugLazy(TAG) { "pocketBottomCards: $pocketBottomCards" }
        pocketBottomCards.forEach {
            resultList.add(DecisionUtils.serviceInfoToEntity(it))
        }
        return resultList
    }

    suspend fun addSceneGuaranteedServices(
        intentList: List<GarsatiaIntent>,
        preResult: List<PreDecisionResult<GarsatiaIntent>>,
        policyKeys: List<String>
    ): List<ResultEntity> {
        var resultList = ArrayList<ResultEntity>()

        // 240000000L 为内部虚拟场景的sceneId
        val dropList = preResult.filter {
            // Only real scene intents whose dropRepeatKey is non-empty and whose dropRepeatMode is
            // 0 supply keys; the internal virtual scene 240000000 never does, so its own cards
            // cannot suppress themselves.
            it.intent.isSceneIntent && it.intent.sceneId != 240000000L && it.intent.dropRepeatKey?.isNotEmpty() == true && it.intent.dropRepeatMode == 0
        }
        val dropRepeatKeys = dropList.mapNotNull {
            LogUtils2.debugLazy(TAG) {
                "dropRepeatKeys: 服务聚合器最后的结果:$it"
            }
            it.intent.dropRepeatKey
        }
        LogUtils2.info(TAG, "dropRepeatKeys: $dropRepeatKeys")
        val iterator = intentList.toMutableList().iterator()
        while (iterator.hasNext()) {
            val guaranteedIntent = iterator.next()
            preResult.filter {
                // Unlike addGuaranteedServices, every matching result is kept, and sceneId must
                // also match.
                it.intent.action != "unknown_action" && it.intent.sceneId == guaranteedIntent.sceneId && it.intent.policyName != "unknown_policy" && it.intent.action == guaranteedIntent.action && it.intent.policyName == guaranteedIntent.policyName && it.intent.updateTime == guaranteedIntent.updateTime && it.intent.serviceInstanceId == guaranteedIntent.serviceInstanceId
            }.forEach {
                // A virtual-scene result is skipped when a real scene intent already covers the
                // same action or dropRepeatKey, so the same service is not shown twice.
                if (it.intent.sceneId == 240000000L && (dropRepeatKeys.contains(
                        it.intent.action
                    ) || dropRepeatKeys.contains(it.intent.dropRepeatKey))
                ) {
                    LogUtils2.debug(TAG, "guaranteedIntent: ${guaranteedIntent.action}"+"  filter by RepeatKeys")
                } else {
                    resultList.add(DecisionUtils.intentResultToEntity(it))
                }
            }
        }

        ListLogger.logList(TAG, "addSceneGuaranteedServices", "resultList", resultList)
        val intentServiceList = preResult.map { it.serviceInfo }
        // Any found service clears allSceneIntentsFound. An empty preResult leaves the flag as it
        // was.
        if (intentServiceList.isNotEmpty()) {
            allSceneIntentsFound = false
        }

        val existedList = preResult.filter { it.intent.sceneId == 240000000L }

        val existedGuaranteedServiceList =
            existedList.map { it.serviceInfo }
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "existedGuaranteedServiceList", existedGuaranteedServiceList)
        // 保底服务列表
        val guaranteedServices =
            BottomCardManager.getPocketBottomCards(existedGuaranteedServiceList, 0, policyKeys)
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "guaranteedServices", guaranteedServices)
        // 按service维度去重
        val guaranteedCards = guaranteedServices.filter {
            // Bottom cards get the same dedup as virtual-scene results, matching on either the
            // card's dropRepeatKey or its action.
            !dropRepeatKeys.contains(it.dropRepeatKey) && !dropRepeatKeys.contains(it.action)
        }

        LogUtils2.info(
            TAG,
            "call addSceneGuaranteedServices,resultList size:${resultList.size}" +
                    "existedList size:${existedList.size}," +
                    "guaranteedServices size:${guaranteedServices.size}," +
                    "repeatedServices size:${guaranteedCards.size}"
        )
        ListLogger.logList(TAG, "addSceneGuaranteedServices", "repeatedGuaranteedServices", guaranteedCards)

        guaranteedCards.forEach {
            resultList.add(DecisionUtils.serviceInfoToEntity(it))
        }
        return resultList
    }

    suspend fun checkAllScenesNeedBeGuaranteed(sceneListFormCloud: List<DiscoverResult2>?) {
        //收到一条场景：sceneId有效（有场景）但数据为空
        val sceneListFormMetis: List<DiscoverResult2>? = sceneListFormCloud?.filter {
            SdkUtils.isValidValue(it.sceneId)
        }

        // A null list, a list with no valid sceneId, or a list with no guaranteed intent all lead
        // to the full guarantee.
        if(sceneListFormMetis.isNullOrEmpty() || !sceneListFormMetis.containsGuaranteedIntent()){
            LogUtils2.warn(TAG,"checkAllScenesNeedBeGuaranteed: sceneListFormMetis is null or not contain any intent guaranteed for scene")
            doFullSceneGuaranteed()
            isSceneDataChanged = true
        }

        //收到一条场景:sceneId无效(无场景)
        if(!fullGuaranteeDone){
            val internalVirtualScene: DiscoverResult2? = sceneListFormCloud?.firstOrNull{
                !SdkUtils.isValidValue(it.sceneId)
            }
            // A null sceneListFormCloud also gives a null internalVirtualScene here, so the intent
            // guarantee runs as well.
            if(internalVirtualScene == null || internalVirtualScene.intents.isEmpty()){
                LogUtils2.warn(TAG,"checkAllScenesNeedBeGuaranteed: internalVirtualScene is null or not contain any intent guaranteed for intent")
                doIntentGuaranteed()
                intentGuaranteeChecked = true
            }
        }
    }
}
