package com.garsatia.server.servicedecision.decisionmanager

import com.oplus.onet.mmsdk.utils.SdkUtils
import com.oplus.pantanal.ums.cardservice.valueobject.policy.DecisionSupplier
import com.oplus.pantanal.ums.cardservice.valueobject.policy.EventSupplier
import com.oplus.ums.card.configuration.data.CardConfigLogFunction
import com.oplus.ums.card.configuration.repository.cloud.DedupSceneServicesFunction
import com.oplus.ums.common.logger.LogUtils2 as LogConfig
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.decisionmanager.utils.IntentScoreComparator
import com.garsatia.server.servicedecision.decisionmanager.utils.SubdomainSwitchHelper
import com.garsatia.server.servicedecision.intentmanager.IIntentManager
import com.garsatia.server.servicedecision.intentmanager.IntentDiscoverResult
import com.garsatia.server.servicedecision.intentmanager.IntentManager
import decision.PreDecisionResult
import decision3.DecisionResultManager
import galvolio.RemoveIntentUtil
import discover.DiscoverResult2
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class ServiceDecisionManager {

    var seqId = 0

    var currentServiceId: String? = null

    var lastSceneId: String? = null

    var isSceneDataChanged = false

    var intentGuaranteeChecked = false

    var fullGuaranteeDone = false

    //标记是否所有意图都找到了服务
    var allIntentsFoundService = false

    //标记是否所有场景意图都找到了服务
    var allSceneIntentsFound = false

    lateinit var intentMgr: IIntentManager

    var active = false

    var timer: Timer? = null

    var initialized = false

    var lastDecisionTime = 0L

    var lastCheckTime = 0L

    val intentServiceMap = LinkedHashMap<Long, MutableMap<String, Int>>()

    val intentDecisionMap = LinkedHashMap<Long, PreDecisionResult<GarsatiaIntent>>()

    val intentTimestamps = ConcurrentHashMap<String, Long>()

    companion object {
        private const val TAG = "ServiceDecisionManager"

        @Volatile
        private var instance: ServiceDecisionManager? = null
        fun getInstance(): ServiceDecisionManager {
            // Double-checked locking: the unsynchronized read skips the lock once the instance
            // exists, and the second read inside the lock stops two threads that both saw null
            // from each creating an instance. The @Volatile field makes the published instance
            // visible to other threads.
            instance ?: synchronized(this) {
                instance ?: ServiceDecisionManager().also {
                    instance = it
                }
            }
            return instance!!
        }
    }

    // 下发场景列表：校验过期意图、发现服务、决策并担保，最后更新场景和原始意图的决策结果。
    suspend fun sendSceneListInternal(sceneList: List<DiscoverResult2>) {
        // The sequence id is read once so every log line of this pass shows the same value even if
        // seqId changes while the suspend function is paused.
        val currentSeqId = seqId
        LogUtils.info(TAG, "sendSceneListInternal: seqId: $currentSeqId, list.size: ${sceneList.size}")
        ListLogger.logList(TAG, "sendSceneListInternal", "sceneList", sceneList)

        val notFoundIntentIdMap = LinkedHashMap<String, Int>()
        val subdomainOffList = SubdomainSwitchHelper.getSubdomainOffList()
        val sceneIntentDiscoverResultList: List<IntentDiscoverResult<GarsatiaIntent>> // 匹配上服务以后的scene意图列表。
        // With no scenes, or no scene carrying an intent, there is nothing to match, so only the
        // guarantee paths run. The full guarantee is skipped when it was already done this round,
        // and all three flags are then reset for the next pass.
        if (sceneList.isEmpty() || !containsSceneIntent(sceneList)) {
            LogUtils.warn(
                TAG,
                "sendSceneListInternal: allSceneList is empty or all scenes do not include intent, seqId:$currentSeqId, doFullGuaranteed"
            )
            if (!fullGuaranteeDone) doFullGuaranteed()
            doFullSceneGuaranteed()
            intentGuaranteeChecked = false
            isSceneDataChanged = false
            fullGuaranteeDone = false
            return
        }
        // Expired intents from every scene are gathered first; if any exist, they are sent for
        // removal and the whole pass stops without deciding, so no result is written for a list
        // that still holds stale intents.
        val expiredIntentList: List<GarsatiaIntent> = ArrayList<GarsatiaIntent>().apply {
            sceneList.forEach { discoverResult: DiscoverResult2 ->
                addAll(DecisionUtils.getExpiredIntents(discoverResult.intents))
            }
        }
        if (expiredIntentList.isNotEmpty()) {
            LogUtils.info(TAG, "checkAllSceneIntentExpire: seqId:$seqId contains expiredIntents")
            ListLogger.logList(TAG, "checkAllSceneIntentExpire", "expiredIntents", expiredIntentList)
            RemoveIntentUtil.sendRemoveIntentsToMetis(1, expiredIntentList)
            LogUtils.info(TAG, "sendSceneListInternal:  sceneList or intentList include expired intent")
            //清除脏标记后直接退出sendSceneListInternal。
            isSceneDataChanged = false
            intentGuaranteeChecked = false
            fullGuaranteeDone = false
            return
        }

        // Guarantee checking runs before discovery, so flags it sets are already in place when the
        // results below are handled.
        checkAllScenesNeedBeGuaranteed(sceneList)
        sceneIntentDiscoverResultList = intentMgr.handleSceneIntentList(sceneList)
            .also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentDiscoverResultList", it) }
        if (sceneIntentDiscoverResultList.isEmpty()) {
            LogUtils.warn(
                TAG,
                "sceneIntentDiscoverResultList size 0,sendSceneListInternal: the discover result of intent and scene are null"
            )
            // When no intent matched a service, only the full guarantee runs here (unless already
            // done), and control falls through to the scene guarantee at the end of the method.
            if (!fullGuaranteeDone) doFullGuaranteed()
        } else {
            handleSceneDiscoverResult(sceneList, sceneIntentDiscoverResultList, notFoundIntentIdMap)

            val foundIntentSet =
                sceneIntentDiscoverResultList.map { it.intent.intentId.toString() }.toSet()
            val foundSceneIntentSet = sceneIntentDiscoverResultList.map {
                val intent = it.intent
                "${intent.sceneId}_${intent.intentId}"
            }.toSet()

            // 使用Map预构建服务列表缓存，避免重复筛选
            val intentServiceCache = sceneIntentDiscoverResultList.associate { result ->
                val intent = result.intent
                // The cache key adds serviceId to sceneId and intentId. With associate, a later
                // result with the same key replaces an earlier one, so the cache keeps one service
                // list per key.
                val key = "${intent.sceneId}_${intent.intentId}_${intent.serviceId}"
                key to result.serviceList
            }

            // 一次遍历收集所有数据
            val allSceneListIntentList = ArrayList<GarsatiaIntent>()
            val notFoundIntentSet = LinkedHashSet<String>()
            val notFoundSceneIntentSet = LinkedHashSet<String>()
            sceneList.forEach { scene: DiscoverResult2 ->
                scene.intents.forEach { intent: GarsatiaIntent ->
                    allSceneListIntentList.add(intent)
                    // Intents of a scene with a valid sceneId are checked by the
                    // "sceneId_intentId" key; intents of a scene without one are checked by
                    // intentId alone. Each set is kept apart so each scene kind has its own "all
                    // found" flag.
                    if (SdkUtils.isValidValue(scene.sceneId)) {
                        val sceneIntentKey = "${intent.sceneId}_${intent.intentId}"
                        if (!foundSceneIntentSet.contains(sceneIntentKey)) {
                            notFoundSceneIntentSet.add(sceneIntentKey)
                        }
                    } else {
                        val intentId = intent.intentId.toString()
                        if (!foundIntentSet.contains(intentId)) {
                            notFoundIntentSet.add(intentId)
                        }
                    }
                    if (LogConfig.isDebug) {
                        val serviceList = intentServiceCache["${intent.sceneId}_${intent.intentId}_${intent.serviceId}"]
                        LogUtils.debug(TAG, SceneIntentSupplier(scene, intent, serviceList))
                    }
                }
            }

            // Each miss is stored with the value 2, and the key prefix tells which kind of lookup
            // failed, e.g. "intentId:42" or "sceneId_intentId:7_42".
            notFoundIntentSet.forEach { notFoundIntentIdMap["intentId:$it"] = 2 }
            notFoundSceneIntentSet.forEach { notFoundIntentIdMap["sceneId_intentId:$it"] = 2 }
            ListLogger.logList(
                TAG,
                "sendSceneListInternal",
                "notFoundServiceIntents",
                notFoundIntentSet.toList()
            )

            // 只在未执行全量担保时更新
            if (!fullGuaranteeDone) {
                // allIntentsFoundService keeps its value from a full guarantee done in this round
                // and is only recomputed when none was done; allSceneIntentsFound is always
                // recomputed.
                allIntentsFoundService = notFoundIntentSet.isEmpty()
            }
            allSceneIntentsFound = notFoundSceneIntentSet.isEmpty()

            LogUtils.debug(TAG, DecisionSupplier(this, 5))
            LogUtils.debug(TAG, EventSupplier(this, 7))

            val sceneIntentsWithDecisionResult = sceneIntentDiscoverResultList.filter {
                it.decisionResult != null
            }.also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentsWithDecisionResult", it) }
            // Results with a cached decision are used as they are. Only the rest go through cache
            // verification and the no-decision filter, so neither step runs twice for one intent.
            val sceneIntentListWithoutDecisionResultCache = sceneIntentDiscoverResultList
                .minus(sceneIntentsWithDecisionResult.toSet())
            ListLogger.logList(TAG, "sendSceneListInternal", "sceneIntentListWithoutDecisionResultCache", sceneIntentListWithoutDecisionResultCache)
            val verifiedResult = verifyResultCache(sceneIntentListWithoutDecisionResultCache)
            ListLogger.logList(TAG, "sendSceneListInternal", "verifiedResult", verifiedResult)

            val noNeedDecisionSceneIntentList = filterNoNeedDecision(
                sceneIntentListWithoutDecisionResultCache,
                emptyList()
            ).also { ListLogger.logList(TAG, "sendSceneListInternal", "noNeedDecisionSceneIntentList", it) }

            val preResult: ArrayList<PreDecisionResult<GarsatiaIntent>> = arrayListOf()
            if (sceneIntentsWithDecisionResult.isNotEmpty())
                preResult.addAll(toPreDecisionResults(sceneIntentsWithDecisionResult))
            preResult.addAll(
                checkPreDecisionResult(noNeedDecisionSceneIntentList + verifiedResult)
            )
            ListLogger.logList(TAG, "sendSceneListInternal", "preResult", preResult)

            //剔除掉已决策意图
            val needDecisionIntentsList =
                filterNeedDecisionIntents(sceneIntentDiscoverResultList, preResult.map { it.intent }.toList()).also { ListLogger.logList(TAG, "sendSceneListInternal", "needDecisionIntentsList", it) }
            val syncResult = syncDecision(needDecisionIntentsList).also { ListLogger.logList(TAG, "sendSceneListInternal", "syncDecisionPreDecisionResult", it) }
            val allResult = syncResult + preResult

            // 原始意图与决策结果按intentId、sceneId、serviceInstanceId配对，并按sceneId_serviceId去重。
            val filteredResult = ArrayList<PreDecisionResult<GarsatiaIntent>>()
            val seen = LinkedHashSet<String>()
            // Results are matched to the original intents in scene-list order, so the first result
            // seen for a "sceneId_serviceId" key is the one kept.
            for (intent in allSceneListIntentList) {
                val matchedResults = allResult.filter {
                    it.intent.intentId == intent.intentId &&
                            it.intent.sceneId == intent.sceneId &&
                            it.intent.serviceInstanceId == intent.serviceInstanceId
                }
                // 重复就剔除
                for (r in matchedResults.toList()) {
                    // 获取key
                    val sceneIdServiceIdKey = "${intent.sceneId}_${r.serviceInfo.serviceId}"
                    // A repeated "sceneId_serviceId" key is kept only for a multi-instance intent
                    // with a non-empty serviceInstanceId. For example, two results for scene 3 and
                    // service "a" both keep only when both are multi-instance with instance ids;
                    // otherwise the second one is dropped.
                    if (seen.contains(sceneIdServiceIdKey)) {
                        //如果非多实例，且serviceInstanceId为null或空则不添加
                        val isMultiInstance = r.intent.isSupportMultiInstance
                        val serviceInstanceId = r.intent.serviceInstanceId
                        if (!isMultiInstance || serviceInstanceId.isNullOrEmpty()) {
                            LogUtils.debug(
                                "DecisionUtils",
                                com.heytap.msp.push.service.c_2(sceneIdServiceIdKey, 7)
                            )
                            continue
                        }
                    }
                    seen.add(sceneIdServiceIdKey)
                    filteredResult.add(r)
                }
            }
            LogUtils.debug("DecisionUtils", DedupSceneServicesFunction(filteredResult, 2))
            val distinctSize = filteredResult.size
            ListLogger.logList(TAG, "sendSceneListInternal", "result after duplicate removal", filteredResult)

            // 按intentId、sceneId、serviceId、serviceInstanceId分组，每组排序后只保留一个服务。
            val reduceServices: List<PreDecisionResult<GarsatiaIntent>> = filteredResult.groupBy { likeResult ->
                "${likeResult.intent.intentId}_${likeResult.intent.sceneId}" +
                        "_${likeResult.intent.serviceId}" + "_${likeResult.intent.serviceInstanceId}"
            }.flatMap {
                // Each group holds results for one intentId, sceneId, serviceId and
                // serviceInstanceId. Its service list is sorted with IntentScoreComparator and
                // only the first entry is kept, paired with the intent of the group's first
                // result, so each group yields exactly one result.
                val intent = it.value.first().intent
                it.value.asSequence().map { result -> result.serviceInfo }.toList()
                    .sortedWith(IntentScoreComparator()).take(1)
                    .map { serviceInfo -> PreDecisionResult(intent, serviceInfo) }
            }
            LogUtils.debug("DecisionUtils", CardConfigLogFunction(reduceServices, 3))
            val deleteSize = reduceServices.size
            ListLogger.logList(TAG, "sendSceneListInternal", "result after reduceServices", reduceServices)

            //基于预定应用过滤决策结果
            val filterResult = DecisionUtils.presetServiceVerify(reduceServices)
            ListLogger.logList(TAG, "sendSceneListInternal", "result after presetServiceVerify", filterResult)

            LogUtils.info(
                TAG, "sendSceneListInternal, notFound size:${notFoundIntentSet.size}" +
                        ",decisionResult size:${sceneIntentsWithDecisionResult.size},resultCache size:${sceneIntentListWithoutDecisionResultCache.size}" +
                        ",verResult size:${verifiedResult.size},noNeedList size:${noNeedDecisionSceneIntentList.size}" +
                        ",preResult size:${preResult.size},needList size:${needDecisionIntentsList.size}" +
                        ",syncResult size:${syncResult.size},allResult size:${filterResult.size}" +
                        ",distinctSize:$distinctSize,deleteSize:$deleteSize,filterSize:${filterResult.size}"
            )

            // The service map is updated from the preset-verified results, before the
            // scene-changed check, so it is refreshed even when scene results are not published.
            updateSceneIntentServiceMap(filterResult)

            // have sceneId and intentId
            val allSceneListIntentListWithSceneId = allSceneListIntentList.filter { SdkUtils.isValidValue(it.sceneId) }
            val allResultWithSceneId = filterResult.filter { SdkUtils.isValidValue(it.intent.sceneId) }
            // 场景数据未变化时为场景意图添加担保服务
            if (!isSceneDataChanged) {
                val sceneResult = addSceneGuaranteedServices(allSceneListIntentListWithSceneId, allResultWithSceneId, subdomainOffList).also { ListLogger.logList(TAG, "sendSceneListInternal", "sceneResult after guaranteed", it) }
                // UPK校验
                val finalDecisionResult = checkUpk(sceneResult).also { ListLogger.logList(TAG, "sendSceneListInternal", "result after add guaranteed service and UPK check", it) }

                // Recovery into scene results depends on intentMgr being an IntentManager with a
                // non-empty scene cache. If the cast fails or nothing was added, the finally block
                // fills the list by plain conversion, so the published list is empty only when
                // finalDecisionResult is.
                val finalSceneDecisionResult = arrayListOf<SceneResultEntity>().apply {
                    try {
                        finalDecisionResult.forEach { resultEntity ->
                            (intentMgr as IntentManager).cachedScenes?.takeIf { it.isNotEmpty() }
                                ?.let { existingList ->
                                    add(DecisionUtils.recoverSceneResult(existingList, resultEntity))
                                }
                        }
                    } catch (e: ClassCastException) {
                        LogUtils.error(TAG, "sendSceneListInternal: recover original result to scene result error ")
                    } finally {
                        // This check also covers a cast that failed after some entries were added:
                        // those partial entries are kept and the fallback does not run.
                        if (isEmpty()) {
                            addAll(finalDecisionResult.map { DecisionUtils.toSceneResultEntity(it) })
                        }
                    }
                }

                LogUtils.info(
                    TAG, "sceneGuaranteedSize:${sceneResult.size}" +
                            ",sceneCheckUpk size:${finalDecisionResult.size}" +
                            ",finalResult size:${finalSceneDecisionResult.size}" +
                            ",sendListInternal: seqId:$currentSeqId updateSceneIntentDecisionResult"
                )
                ListLogger.logList(TAG, "sendSceneListInternal", "finalSceneDecisionResult", finalSceneDecisionResult)

                //更新决策结果
                DecisionResultManager.getInstance()
                    .updateSceneIntentDecisionResult(finalSceneDecisionResult)
                // SceneResultEntity -> ResultEntity
                doUmsDynamicUpdateData(
                    arrayListOf<ResultEntity>().apply {
                        addAll(finalSceneDecisionResult.map { it.toResultEntity() })
                    }
                )
            }

            // 不带sceneId的场景的意图列表
            val oriIntentList =
                sceneList.find { !SdkUtils.isValidValue(it.sceneId) }?.intents
                    .also { LogUtils.info(TAG, "originIntentList size:${it?.size}") }
                    .also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentList", it) }
            // 已执行全量担保、已校验意图担保或原始意图列表为空时无需继续
            if (fullGuaranteeDone || (intentGuaranteeChecked || oriIntentList.isNullOrEmpty())) {
                isSceneDataChanged = false
                intentGuaranteeChecked = false
                fullGuaranteeDone = false
                return
            }
            //intent类型 // have no sceneId
            val allResultWithOutSceneIntent = ArrayList<PreDecisionResult<GarsatiaIntent>>()
            // Only results without a valid sceneId belong to the original intent path; scene-bound
            // results were already handled above.
            filterResult.forEach { result ->
                if (!SdkUtils.isValidValue(result.intent.sceneId)) {
                    allResultWithOutSceneIntent.add(result)
                }
            }
            ListLogger.logList(TAG, "sendSceneListInternal", "originIntentDecisionResult", allResultWithOutSceneIntent)

            val originalIntentResult = addGuaranteedServices(oriIntentList, allResultWithOutSceneIntent, subdomainOffList).also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentResultAfterGuaranteed", it) }
            // UPK校验
            val finalOriginalIntentDecisionResult = checkUpk(originalIntentResult).also { ListLogger.logList(TAG, "sendSceneListInternal", "originIntentDecisionResultAfterCheckUpk", it) }
            //没有sceneId置0
            finalOriginalIntentDecisionResult.forEach { resultEntity ->
                resultEntity.sceneId = 0L
            }
            ListLogger.logList(TAG, "sendSceneListInternal", "finalOriginalIntentResult", finalOriginalIntentDecisionResult)
            //更新决策结果
            DecisionResultManager.getInstance()
                .updateIntentDecisionResult(finalOriginalIntentDecisionResult, true)
            //动态卡片刷新数据
            doUmsDynamicUpdateData(finalOriginalIntentDecisionResult)
            LogUtils.info(
                TAG, "sendSceneListInternal, originResult size:${allResultWithOutSceneIntent.size}" +
                        ", afterGuaranteed size:${originalIntentResult.size}" +
                        ", afterCheckUpk size:${finalOriginalIntentDecisionResult.size}" +
                        ", finalResult size:${finalOriginalIntentDecisionResult.size}" +
                        ", seqId:$currentSeqId updateIntentDecisionResult<------"
            )
            // 重置三个标志
            intentGuaranteeChecked = false
            isSceneDataChanged = false
            fullGuaranteeDone = false
            return
        }
        // This is reached only when discovery returned nothing; both the scene guarantee and the
        // flag reset are needed, because that branch above does not return.
        doFullSceneGuaranteed()
        intentGuaranteeChecked = false
        //清除脏标记
        isSceneDataChanged = false
        fullGuaranteeDone = false
    }

}
