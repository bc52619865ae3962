package com.garsatia.server.servicedecision.decisionmanager

import android.annotation.SuppressLint
import androidx.core.view.e_2
import androidx.window.embedding.n1_2
import com.garsatia.server.card.support.shelf.ShelfUtil
import com.garsatia.server.common.utils.DataVersionChecker
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.decision.result.NoHostServiceLogSupplier
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.bottomcards.BottomCardManager
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import gf.DiscoverResult2
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import app.hostless.HostLessCardConfigUpdater
import kotlinx.coroutines.CoroutineScope
import context.AppContextHolder
import decision3.DecisionResultManager

class ServiceDecisionManager {
    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: ServiceDecisionManager? = null

        fun getInstance(): ServiceDecisionManager {
            // Double-checked locking: the volatile field lets callers skip the lock once the
            // instance exists, and the second check inside the lock stops two threads from each
            // creating one.
            return instance ?: synchronized(this) {
                instance ?: ServiceDecisionManager().also { instance = it }
            }
        }
    }

    private var fullGuaranteed = false    // 是不是全量兜底
    fun doUmsDynamicUpdateData(resultList: List<ResultEntity>) {
        if (resultList.isEmpty()) return
        // Updates are dropped while the data version check fails, before any filtering or logging.
        if (!DataVersionChecker.checkDataVersion(AppContextHolder.getContext())) return
        val needUpdateDataResultList = filterNoHostService(resultList)
        ServiceListLogger.logServiceList(
            "[doUmsDynamicUpdateData] needUpdateDataResultList ",
            needUpdateDataResultList,
            "ServiceDecisionManager"
        )
        if (needUpdateDataResultList.isNullOrEmpty()) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "[doUmsDynamicUpdateData] needUpdateDataResultList is null or empty"
            )
            return
        }
        dispatchDynamicUpdate(needUpdateDataResultList)
    }

    // 过滤出无宿主服务中时间戳与上次动态更新不同的结果
    fun filterNoHostService(allResult: List<ResultEntity>): ArrayList<ResultEntity>? {
        LogUtils2.logLazy("HostLessCardConfigUpdater", n1_2(10))
        val serviceIds = HostLessCardConfigUpdater.serviceIds
        LogUtils2.log(
            "ServiceDecisionManager",
            "[filterNoHostService] hostLessServiceIds: " + serviceIds + ",  lastDynamicUpdateServiceMap: " + intentTimestamps
        )

        // Null rather than an empty list signals that no host-less services are configured; the
        // caller treats both the same and stops.
        if (serviceIds.isNullOrEmpty()) {
            return null
        }
        val filteredList = ArrayList<ResultEntity>()
        allResult.forEach {
            LogUtils2.logLazy("ServiceDecisionManager", NoHostServiceLogSupplier(1, it, this))
            // Rows with a nonzero forceRebuildSeedling are never returned here, so dynamic updates
            // skip them.
            if (serviceIds.contains(it.serviceId) && it.forceRebuildSeedling == 0) {
                val newTimestamp = it.timestamp
                // The key joins service id and instance id with an underscore, for example "s1"
                // and "2" give "s1_2"; a service's instances are tracked separately.
                val lastUpdateTimestamp = intentTimestamps[it.serviceId + "_" + it.serviceInstanceId]
                // A result passes when its instance has no recorded timestamp or the timestamp
                // changed; an equal timestamp means the update was already dispatched.
                if (lastUpdateTimestamp == null || newTimestamp != lastUpdateTimestamp) {
                    filteredList.add(it)
                }
            }
        }
        return filteredList
    }

    suspend fun isIntentNeedReNotify(onEventParamFromMetis: List<GarsatiaIntent>): Boolean {
        val databaseGuaranteeIntents = DecisionUtils.getDbGuaranteedResults()
        if (onEventParamFromMetis.isNotEmpty()) {
            // Re-notify is checked only when every incoming action already exists among the
            // database guarantee results; one unknown action triggers a new decision.
            val allRepeatedIntentNotDecision =
                onEventParamFromMetis.all { newIntent -> databaseGuaranteeIntents.any { it.action == newIntent.action } }
            if (allRepeatedIntentNotDecision) {
                return checkIntentReNotify(onEventParamFromMetis)
            }
            LogUtils2.log("ServiceDecisionManager", "isIntentNeedReNotify: re-decision, not re-notify")
            sendIntentList(onEventParamFromMetis)
            return false
        }
        // An empty intent list falls back to comparing stored guarantee results with the current
        // bottom cards.
        val guaranteedServices = BottomCardManager.getPocketBottomCards(null, 0, null)
        ShelfUtil.logFormatted(
            "isIntentNeedReNotify: guaranteedServices size: ",
            guaranteedServices.size,
            "ServiceDecisionManager"
        )
        ListLogger.logList("ServiceDecisionManager", "isIntentNeedReNotify", "guaranteedServices", guaranteedServices)
        // The second check compares the database list with itself, so only the size comparison
        // against the bottom cards can send control to the full guarantee path.
        if (databaseGuaranteeIntents.size == guaranteedServices.size && databaseGuaranteeIntents.all { dbIntent -> databaseGuaranteeIntents.any { it.serviceId == dbIntent.serviceId } }) {
            return checkIntentReNotify(onEventParamFromMetis)
        } else {
            doFullIntentGuaranteed()
            return false
        }
    }

    // 是否找到所有意图对应的服务
    private var allIntentsFoundService = false

    private var fullGuaranteeDone = false

    private var lastDecisionTime = 0L   // 上次专家决策的时间

    val intentServiceMap = LinkedHashMap<String, Any>()   // 上次专家决策的结果 (意图 -> 服务)

    // 判断意图是否在上次决策中都已找到服务
    fun isFullDecisionedIntents(intentList: List<GarsatiaIntent>?): Boolean {
        var result = false
        // Results from the previous decision are reused only within 5000 ms of it, when every
        // intent found a service and the result was not a full guarantee; otherwise this returns
        // false.
        if (allIntentsFoundService && !fullGuaranteed
            && System.currentTimeMillis() - lastDecisionTime < 5000
            && intentList != null && intentList.isNotEmpty()
        ) {
            LogUtils2.log(
                "ServiceDecisionManager",
                "isFullDecisionedIntents intentServiceMap:" + intentServiceMap
            )
            val find = intentList.find {
                // A null entry marks an intent that had no service last time, so one such intent
                // makes the whole list count as not decided.
                intentServiceMap[it.intentId] == null
            }
            if (find != null) {
                LogUtils2.log(
                    "ServiceDecisionManager",
                    "isFullDecisionedIntents intent:" + find.intentId + " not found service in last decision"
                )
            }
            result = find == null
        }
        LogUtils2.log(
            "ServiceDecisionManager",
            "isNeedDiscardDuplicatedIntentList: " + result + " >>>>" + "  allIntentsFoundService:" + allIntentsFoundService + "  isFullGuaranteed:" + fullGuaranteed
        )
        return result
    }

    private var currentServiceId: String? = null

    fun isSameMetisIntents(action: String?): Boolean {
        // Null or empty values never match, so two missing ids are not treated as the same
        // intents.
        val result =
            !currentServiceId.isNullOrEmpty() && !action.isNullOrEmpty() && action == currentServiceId
        e_2.a("isSameMetisIntents: ", result, "ServiceDecisionManager")
        return result
    }

    // 判断是否需要重新通知场景服务
    suspend fun isSceneNeedReNotify(sceneData: List<DiscoverResult2>): Boolean {
        var isIntentNeedMatch = false
        val databaseGuaranteeScene: ArrayList<ResultEntity> = ArrayList();
        DecisionUtils.getDbGuaranteedSceneResults().forEach {
            databaseGuaranteeScene.add(DecisionUtils.sceneResultToResultEntity(it))
        }
        // With an empty list the left side is false and isSceneListValid decides the branch alone;
        // a non-empty list always takes the scene-matching branch.
        if (sceneData.isNotEmpty() || isSceneListValid(sceneData)) {
            val sceneDataActionList: ArrayList<GarsatiaIntent> = arrayListOf()
            sceneData.forEach {
                sceneDataActionList.addAll(it.intentList)
            }
            // An empty action list makes all() true, so scenes without intents are treated as
            // already matched and go to the re-notify check.
            isIntentNeedMatch = sceneDataActionList.all { scene ->
                databaseGuaranteeScene.any {
                    scene.sceneId == it.sceneId && scene.action == it.action
                }
            }
            if (isIntentNeedMatch) {
                return checkSceneReNotify(sceneData)
            } else {
                LogUtils2.log("ServiceDecisionManager", "isSceneNeedReNotify: re-decision, not re-notify")
                fullGuaranteeDone = true
                sendSceneListInternal(sceneData)
                return false
            }
        } else {
            val guaranteedServices = BottomCardManager.getPocketBottomCards(null, 0, null)
            ShelfUtil.logFormatted(
                "isSceneNeedReNotify: guaranteedServices size: ",
                guaranteedServices.size,
                "ServiceDecisionManager"
            )
            ListLogger.logList("ServiceDecisionManager", "isSceneNeedReNotify", "guaranteedServices", guaranteedServices)
            val guaranteedScense: ArrayList<ResultEntity> = ArrayList();
            guaranteedServices.forEach {
                guaranteedScense.add(DecisionUtils.serviceToResultEntity(it))
            }
            // Only rows written by doFullSceneGuaranteed carry scene id 240000000, so this keeps
            // just the earlier full-guarantee rows for comparison with the current bottom cards.
            val guaranteeScene = databaseGuaranteeScene.filter { it.sceneId == 240000000L }
            isIntentNeedMatch =
                guaranteeScene.size == guaranteedScense.size && guaranteeScene.all { dbIntent ->
                    guaranteeScene.any {
                        dbIntent.sceneId == it.sceneId && dbIntent.action == it.action
                    }
                }
            if (isIntentNeedMatch) {
                return checkSceneReNotify(sceneData)
            } else {
                doFullSceneGuaranteed()
                return false
            }
        }
    }

    // 全量场景兜底
    suspend fun doFullSceneGuaranteed() {
        LogUtils2.log("ServiceDecisionManager", "doFullSceneGuaranteed")
        val onDomainOffServices = SubdomainSwitchHelper.getSubdomainOffList()
        // Empty intent and scene lists mean the guarantee is built only from default services
        // minus the subdomains that are switched off.
        val guaranteedServices =
            addSceneGuaranteedServices(emptyList(), emptyList(), onDomainOffServices)
        val guaranteedSceneList =
            ArrayList<SceneResultEntity>()
        guaranteedServices.forEach {
            val sceneResultEntity = DecisionUtils.toSceneResultEntity(it)
            // Every guaranteed row gets scene id 240000000, zero score and focus, and "default"
            // level, which later lets isSceneNeedReNotify pick these rows out.
            sceneResultEntity.sceneId = 240000000L
            sceneResultEntity.sceneFocus = 0
            sceneResultEntity.sceneCardSleeveType = 2
            sceneResultEntity.sceneCreateTime = System.currentTimeMillis()
            sceneResultEntity.sceneCreateTime = System.currentTimeMillis()
            sceneResultEntity.sceneScore = 0.0f
            sceneResultEntity.sceneShouldFocus = 0
            sceneResultEntity.sceneStatus = 0
            sceneResultEntity.serviceLevel = "default"
            guaranteedSceneList.add(sceneResultEntity)
        }
        ListLogger.logList(
            "ServiceDecisionManager",
            "doFullSceneGuaranteed",
            "guaranteedSceneResultList",
            guaranteedSceneList
        )
        // When nothing is guaranteed the stored scene results stay unchanged and initialized is
        // not set.
        if (guaranteedSceneList.isEmpty()) return
        DecisionResultManager.getInstance().updateSceneResults(guaranteedSceneList)
        // The sequence id is read once so the log line shows the value used for this update.
        val currentSeqId = seqId
        val serviceIds: ArrayList<String> = arrayListOf()
        guaranteedSceneList.forEach {
            serviceIds.add(it.serviceId)
        }
        LogUtils2.log("ServiceDecisionManager", "doFullSceneGuaranteed: seqId:" + currentSeqId + ", services:" + serviceIds)
        initialized = true
    }

    /**
     * Keyed by service id plus "_" plus instance id, holding the last dynamically updated
     * timestamp; it is concurrent because filtering may run on other threads.
     */
    val intentTimestamps = ConcurrentHashMap<String, Long>()

    private lateinit var ioScope: Lazy<CoroutineScope>

    private lateinit var isIntentDecisionEnabled: Lazy<Boolean>

    lateinit var intentManager: IntentManager  //意图组件

    private var firstGetMainIntentTime: Long = 0

    private var fullGuaranteedTimer: Timer? = null    //定时器

    private var timerTriggered: Boolean = false

    //记录是否debug上报
    private var isDebugReport = false

    private var stateChanged = false

    private var seqId = 0

    private var initialized = false
}
