/*
 * Keeps the last seen lists of intents in memory and, for each new batch, pairs every intent with
 * the services found for it by discovery and, where one fits, a stored decision result. Both entry
 * points follow the same path: on the first batch the click and show counts come from the
 * lifecycle table, a rescan delay is scheduled from the nearest pending time, discovery runs,
 * intents unchanged since the last batch inherit cached counts and may get a matching decision,
 * and then the cache is replaced. Plain intents are matched to decisions by intentId, and scene
 * intents by sceneId and action. The cache fields are state shared by both paths, and getInstance
 * hands out one lazily created instance.
 */
package com.garsatia.server.servicedecision.intentmanager

import android.app.Application
import android.os.Bundle
import cloud.CloudEntityManager
import com.oplus.onet.mmsdk.utils.SdkUtils
import com.garsatia.server.common.utils.AtomTrackUtil
import com.garsatia.server.common.utils.ListLogger
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.dao.ServiceLifeCycleDaoGuard
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import com.garsatia.server.repository.db.service_govern_db.entity.ServiceLifeCycleEntity
import com.garsatia.server.repository.util.UserDataManager
import com.garsatia.server.servicedecision.adapter.bean.DynamicLifePolicy
import com.garsatia.server.servicedecision.adapter.bean.GarsatiaIntent
import com.garsatia.server.servicedecision.decisionmanager.utils.DecisionUtils
import com.garsatia.server.servicedecision.discovermanager.DiscoverManager
import com.garsatia.server.servicedecision.discovermanager.DiscoverResult2 as DiscoverResult
import com.garsatia.server.servicedecision.lifeCycleManager.EventHandleManager
import app.event.Event
import org.json.JSONObject
import scene.DiscoverResult2 as PantanalScene
import app.seedling.SeedlingCacheInfo

class IntentManager {
    @Volatile
    internal var cachedIntents: List<GarsatiaIntent>? = null
    /**
     * Scenes from the last handleSceneIntentList call, limited to those with a valid sceneId.
     * While this is null, that method loads counts from the database instead.
     */
    var cachedScenes: List<PantanalScene>? = null
    /**
     * Flattened intents of the cached scenes. Each new scene batch is compared against this list
     * so that unchanged intents carry their counts forward.
     */
    var cachedSceneIntents: List<GarsatiaIntent>? = null

    fun getCachedIntents(): List<GarsatiaIntent>? {
        // Reading the volatile field once into a local means the logged size and the returned
        // value come from the same snapshot. A null cache is returned as is.
        val cachedIntents = cachedIntents
        if (cachedIntents != null) {
            LogUtils.debug(
                TAG
            ) { "[getCachedIntents] return old intentList:${cachedIntents.size}" }
        }
        return cachedIntents
    }

    fun init(context: Application) {
        getCachedIntents()
    }

    fun updateCachedIntents(intents: List<GarsatiaIntent>) {
        // toMutableList copies the list, so later changes to the caller's list do not reach the
        // cache. The GarsatiaIntent objects themselves are shared, so count updates made through
        // either list are seen by both.
        cachedIntents = intents.toMutableList()
        LogUtils.debug(
            TAG
        ) { "[updateCachedIntents] intentList size:${cachedIntents?.size}" }
    }

    /**
     * Returns one result per input intent, in input order. Each result holds the services of the
     * discovery entry whose intent equals the input, plus a decision only when the intent is
     * unchanged since the last batch and its newest stored decision matches its updateTime and
     * policyName. When discovery finds nothing, it returns an empty list and leaves the cache
     * untouched.
     */
    suspend fun handleGarsatiaIntentList(intentList: List<GarsatiaIntent>): List<IntentDiscoverResult<GarsatiaIntent>> {
        LogUtils.debug(TAG) { "[handleGarsatiaIntentList] intentList:$intentList" }
        this.cachedIntents = getCachedIntents()
        LogUtils.debug(
            TAG
        ) { "[handleGarsatiaIntentList] cachedIntents size:${cachedIntents?.size}" }
        // Only the first batch takes this branch. With no cached copy to inherit from, clickCount
        // and showCount are filled from persisted lifecycle rows.
        if (this.cachedIntents == null) {
            updateLifeCycleFromDb(intentList)
        }
        // Holds the cached intents whose intentId and policyName pair is missing from the new
        // batch. Example: a cache of {1/A, 2/A} and a new batch of {1/A, 2/B} leave {2/A}.
        val deleteIntents: MutableList<GarsatiaIntent>? = cachedIntents?.toMutableList()
        deleteIntents?.removeIf { item: GarsatiaIntent ->
            intentList.any { it: GarsatiaIntent ->
                it.intentId == item.intentId && it.policyName == item.policyName
            }
        }
        deleteIntents?.let {
            LogUtils.debug(
                TAG
            ) { "[handleGarsatiaIntentList] deleteIntents:$it" }
        }
        // Scheduling comes before discovery, so a rescan is planned even when discovery returns
        // nothing and the method exits early.
        this.scheduleNextDelay(intentList, false)
        val discoverResultList =
            DiscoverManager.getInstance().findIntentService(intentList)
        if (discoverResultList.isEmpty()) {
            LogUtils.debug(
                TAG
            ) { "[handleGarsatiaIntentList] discoverResultList is empty" }
            return listOf()
        }
        // Keyed by intentId, with insertion order kept. If two existing intents share an id, the
        // later entry overwrites the earlier one.
        val intentsWithDecisionResult: MutableMap<Long, ResultEntity?> = LinkedHashMap()
        // As a side effect, the matching new intents receive the cached counts. This must run
        // before updateCachedIntents below replaces the cache it compares against.
        val existedList = findExistIntents(intentList)
        LogUtils.debug(TAG) { "[handleGarsatiaIntentList] existedList:$existedList" }

        // Only a discovery entry with a non-zero intentId and an empty or null serviceId
        // qualifies. The decision itself is then looked up by the intent's action, not taken from
        // the discovery entry.
        existedList.forEach { intent: GarsatiaIntent ->
            val discoverResult = discoverResultList.firstOrNull { obj: DiscoverResult<GarsatiaIntent> ->
                obj.intent.intentId == intent.intentId && obj.intent.intentId != 0L && obj.intent.serviceId.isNullOrEmpty()
            }
            if (discoverResult != null) {
                CloudEntityManager.getInstance()
                val decisionResults: List<ResultEntity>? =
                    CloudEntityManager.resultDao().findByAction(intent.action)
                if (decisionResults != null) {
                    if (decisionResults.isNotEmpty()) {
                        UserDataManager.filterResultEntities(
                            decisionResults,
                            false
                        )
                        LogUtils.debug(
                            TAG
                        ) { "[handleGarsatiaIntentList] decisionResults:$decisionResults" }
                        // The last row of the list is treated as the newest decision for this
                        // action.
                        val latest = decisionResults[decisionResults.size - 1]
                        // A decision is attached only if it was made for this exact version of the
                        // intent. Example: an intent with updateTime 1000 and policy P accepts a
                        // row with timestamp 1000 and policy P, but not one with timestamp 990.
                        if (latest.timestamp == intent.updateTime && latest.policyName == intent.policyName) {
                            intentsWithDecisionResult[intent.intentId] = latest
                        }
                    } else {
                        LogUtils.debug(
                            TAG
                        ) { "[handleGarsatiaIntentList] decisionResults is empty" }
                    }
                }
            }
        }
        // The cache is replaced only after findExistIntents has compared the batch with the
        // previous contents.
        updateCachedIntents(intentList)
        val resultList =
            ArrayList<IntentDiscoverResult<GarsatiaIntent>>(intentList.size)
        for (intent in intentList) {
            // The match uses equals on the intent. If no discovery entry carries an equal intent,
            // the service list stays null.
            val discoverResult = discoverResultList.firstOrNull { it: DiscoverResult<GarsatiaIntent> -> it.intent == intent }
            var decisionResult: ResultEntity? = null
            var seedlingCacheInfoList: List<SeedlingCacheInfo>? = null
            if (discoverResult != null) {
                seedlingCacheInfoList = discoverResult.serviceList
            }
            val intentId = intent.intentId
            if (intentsWithDecisionResult.containsKey(intentId)) {
                decisionResult = intentsWithDecisionResult[intentId]
            }
            // Every input intent yields a result, with null services or a null decision when
            // nothing matched.
            resultList.add(IntentDiscoverResult(intent, seedlingCacheInfoList, decisionResult))
        }
        return resultList.toMutableList()
    }


    /**
     * Copies click and show counts from persisted lifecycle rows onto intents, changing the intent
     * objects in place so the caller's list sees the new counts. Rows and intents are matched by a
     * key that joins action, scene id, serviceInstanceId, policyName and updateTime with
     * underscores. An intent supplies realSceneId where a row supplies sceneId. If the DAO returns
     * null, nothing changes.
     */
    fun updateLifeCycleFromDb(intentList: List<GarsatiaIntent>) {
        CloudEntityManager.getInstance()
        val list = ServiceLifeCycleDaoGuard().getAllServiceLifeCycles() ?: return
        LogUtils.debug(TAG) { "[updateLifeCycleFromDb] lifeCycleList size:${list.size}" }

        // ------------------------------------------- 通过action+sceneId+serviceInstanceId+policyName+updateTime找到对应的生命周期----------------------------------

        val lifeCycleMap =
            LinkedHashMap<String, MutableList<ServiceLifeCycleEntity>>()
        for (entity in list) {
            val action = entity.action
            val scene_id = entity.sceneId.toString()
            val serviceInstanceId = entity.serviceInstanceId
            val policyName = entity.policyName
            val updateTime = entity.updateTime
            val key = StringBuilder().apply {
                append(action)
                append("_")
                append(scene_id)
                append("_")
                append(serviceInstanceId)
                append("_")
                append(policyName)
                append("_")
                append(updateTime)
            }.toString()
            // Several rows can share one key, so each key maps to a list. Example: action a, scene
            // 5, instance i, policy p and time 100 give the key a_5_i_p_100.
            lifeCycleMap.computeIfAbsent(key) { ArrayList() }.add(entity)

        }
        for (intent in intentList) {
            val scene_id = intent.realSceneId.toString()
            val action = intent.action
            val serviceInstanceId = intent.serviceInstanceId
            val policyName = intent.policyName
            val updateTime = intent.updateTime
            val key = StringBuilder().apply {
                append(action)
                append("_")
                append(scene_id)
                append("_")
                append(serviceInstanceId)
                append("_")
                append(policyName)
                append("_")
                append(updateTime)
            }.toString()


            // ------------------------------------------ 目前只取第一个，适合链路ID与service_instance_id一一对应的场景

            val entityList = lifeCycleMap[key] ?: listOf()
            var matched: ServiceLifeCycleEntity? = null
            // A lone candidate is taken without checking serviceId. With several candidates, the
            // first whose serviceId equals the intent's wins. If none does, matched stays null and
            // the intent keeps its current counts.
            if (entityList.size == 1) {
                matched = entityList[0]
            } else if (entityList.size > 1) {       //---------贪心策略-start---------------------------------------------------------------------
                for (temp in entityList) {
                    if (temp.serviceId == intent.serviceId) {   //--------通过service_id去缩小生命周期搜索范围
                        matched = temp
                        break
                    }
                }
            }
            LogUtils.debug(TAG) { "[updateLifeCycleFromDb] intentId:${intent.intentId} lifeCycle:$matched" }

            val entity: ServiceLifeCycleEntity? = matched
            // ------------------------------------------ 这里可以容忍空

            if (null != entity) {        //-----------------------更新点击数和曝光数
                intent.clickCount = entity.clickCount
                intent.showCount = entity.showCount

                val sceneId = intent.sceneId
                val intentId = intent.intentId
                val intentAction = intent.action
                val intentServiceInstanceId = intent.serviceInstanceId
                val intentUpdateTime = intent.updateTime
                val serviceId = entity.serviceId
                val clickCount = intent.clickCount
                val showCount = intent.showCount

                LogUtils.info(
                    TAG,
                    "[updateServiceLifeCycleFromDb] sceneId:$sceneId intentId:$intentId" + " intent.action:$intentAction intent.serviceInstanceId:$intentServiceInstanceId intent.updateTime:$intentUpdateTime" + "serviceId:$serviceId update clickCount:$clickCount showCount:$showCount"
                )
            }
        }
    }

    /**
     * Returns the intents of intentList that equal a cached intent on intentId, policyName,
     * updateTime, serviceId and serviceInstanceId, in cache order, and copies the cached showCount
     * and clickCount onto them. A null cache gives an empty list. If an exception is thrown, it is
     * logged and the matches found so far are returned. If several cached items match the same new
     * intent, that intent is added more than once.
     */
    fun findExistIntents(intentList: List<GarsatiaIntent>): ArrayList<GarsatiaIntent> {
        val existedList = ArrayList<GarsatiaIntent>()
        runCatching {
            cachedIntents?.forEach { itemOrigin ->
                val newItem = intentList.find { itemNew: GarsatiaIntent ->
                    itemNew.intentId == itemOrigin.intentId && itemNew.policyName == itemOrigin.policyName && itemNew.updateTime == itemOrigin.updateTime && itemNew.serviceId == itemOrigin.serviceId && itemNew.serviceInstanceId == itemOrigin.serviceInstanceId
                }
                newItem?.let {
                    it.showCount = itemOrigin.showCount
                    it.clickCount = itemOrigin.clickCount
                    LogUtils.debug(TAG) { "[findExistIntents] intentId:${it.intentId} showCount:${itemOrigin.showCount} clickCount:${itemOrigin.clickCount}" }
                    existedList.add(it)
                }
            }
        }.onFailure {
            LogUtils.error(TAG, "findExistIntents", it)
        }
        return existedList
    }

    /**
     * Scene counterpart of handleGarsatiaIntentList. It flattens the intents of all scenes, runs
     * the same scheduling and discovery steps, and attaches decisions from the scene result table
     * keyed by sceneId and action. It also refreshes the scene cache and moves the intents of the
     * first scene with an invalid sceneId into the plain intent cache with sceneId 0. It returns
     * one result per flattened intent, or an empty list when discovery finds nothing, in which
     * case neither cache changes.
     */
    suspend fun handleSceneIntentList(sceneList: List<PantanalScene>): List<IntentDiscoverResult<GarsatiaIntent>> {
        ListLogger.logList(TAG, "handleSceneIntentList", "sceneList", sceneList)
        val allSceneList = ArrayList<GarsatiaIntent>()

        cachedScenes = cachedScenes
        cachedSceneIntents = cachedSceneIntents

        // Keeps scene order and the order of intents within each scene. Intents of scenes with
        // invalid ids are included here as well.
        sceneList.forEach { scene ->
            allSceneList.addAll(scene.intents)
        }

        val allIntentsInSceneListLog = allSceneList.map { item ->
            " [sceneId:${item.sceneId} , intentId:${item.intentId}, action: ${item.action}, serviceInstanceId:${item.serviceInstanceId}" +
                    "policyName:${item.policyName}" +
                    ", createTime:${item.createTime}, updateTime:${item.updateTime} , serviceId:${item.serviceId}] "
        }

        ListLogger.logList(
            TAG,
            "handleSceneIntentList",
            "allIntentsInSceneList",
            allIntentsInSceneListLog
        )
        LogUtils.debug(TAG) { "[handleSceneIntentList] cachedScenes:$cachedScenes cachedSceneIntents:$cachedSceneIntents" }

        // A null scene cache means no scene batch has been stored yet, so the counts come from the
        // lifecycle table instead.
        if (cachedScenes == null) {
            updateLifeCycleFromDb(allSceneList)
        }
        // Passing true makes scheduleNextDelay send the scene event code.
        scheduleNextDelay(allSceneList, true)
        AtomTrackUtil.trackSceneIntentCount(allSceneList.size)
        val discoverResultList =
            DiscoverManager.getInstance().findIntentService(allSceneList)

        if (discoverResultList.isEmpty()) {
            LogUtils.info(TAG, "handleSceneIntentList: service-discover result is empty")
            return listOf()
        }

        val existedList = ArrayList<GarsatiaIntent>()
        runCatching {
            // Uses the same five-field comparison as findExistIntents plus sceneId, against the
            // previous scene intents. Matching new intents inherit counts. A failure is logged,
            // and existedList keeps whatever was found before it.
            cachedSceneIntents?.forEach { itemOrigin ->
                val newItem = allSceneList.find { itemNew: GarsatiaIntent ->
                    itemNew.sceneId == itemOrigin.sceneId &&
                            itemNew.intentId == itemOrigin.intentId &&
                            itemNew.policyName == itemOrigin.policyName &&
                            itemNew.updateTime == itemOrigin.updateTime && itemNew.serviceId == itemOrigin.serviceId && itemNew.serviceInstanceId == itemOrigin.serviceInstanceId
                }
                newItem?.let {
                    it.showCount = itemOrigin.showCount
                    it.clickCount = itemOrigin.clickCount
                    LogUtils.debug(TAG) { "[handleSceneIntentList] sceneId:${it.sceneId} intentId:${it.intentId} showCount:${itemOrigin.showCount} clickCount:${itemOrigin.clickCount}" }
                    existedList.add(it)
                }
            }
            LogUtils.debug(TAG) { "[handleSceneIntentList] existedList size:${existedList.size}" }
        }.onFailure { throwable ->
            LogUtils.debug(TAG) { "[handleSceneIntentList] find existed intents error:${throwable.message}" }
        }
        ListLogger.logList(TAG, "handleSceneIntentList", "existedIntentList", existedList)
        // Keyed by the string sceneId_action. Example: scene 7 and action x give 7_x. Intents
        // sharing a scene and an action share one decision, and the last one written wins.
        val intentsWithDecisionResult: MutableMap<String, ResultEntity?> = LinkedHashMap()

        existedList.forEach { intent: GarsatiaIntent ->
            val discoverResult =
                discoverResultList.firstOrNull { obj: DiscoverResult<GarsatiaIntent> ->
                    obj.intent.sceneId == intent.sceneId && obj.intent.intentId == intent.intentId && obj.intent.intentId != 0L && obj.intent.serviceId.isNullOrEmpty()
                }
            discoverResult?.let {
                CloudEntityManager.getInstance()
                val decisionResultScene =
                    SafeSceneResultDao().findLatest(intent.sceneId, intent.action)
                decisionResultScene?.let { decisionResult ->
                    UserDataManager.filterSceneEntities(listOf(decisionResult))
                    // 增加品牌信息逻辑。如果品牌是空的，需要把品牌信息写进去
                    val brandCode =
                        discoverResult.serviceList.firstOrNull { serviceInfo -> serviceInfo.serviceId == decisionResult.serviceId }?.brandCode

                    brandCode?.let { code ->
                        decisionResult.sgExtraInfo?.let { sgExtraInfo ->
                            runCatching {
                                val extraJson = JSONObject(sgExtraInfo)
                                // brand_code is added only when it is absent and the code is
                                // non-empty, so an existing value is kept. If sgExtraInfo is not
                                // valid JSON, the exception stays inside runCatching and is
                                // logged, and the field is left unchanged.
                                if (!extraJson.has("brand_code") && code.isNotEmpty()) {
                                    extraJson.put("brand_code", code)
                                    decisionResult.sgExtraInfo = extraJson.toString()
                                    LogUtils.debug(TAG) { "[handleSceneIntentList] add brand, sgExtraInfo:${decisionResult.sgExtraInfo}" }
                                }
                            }.onFailure {
                                LogUtils.warn(TAG, "add brand error...")
                            }
                        }
                    }
                    LogUtils.debug(TAG) { "[handleSceneIntentList] decisionResult:$decisionResult" }
                    // This is the same version check as the plain path. The row is converted to a
                    // ResultEntity so that both paths return one result type.
                    if (decisionResult.timestamp == intent.updateTime && decisionResult.policyName == intent.policyName) {
                        intentsWithDecisionResult["${intent.sceneId}_${intent.action}"] =
                            DecisionUtils.sceneResultToResult(decisionResult)
                    }
                }
            }
        }

        LogUtils.debug(TAG) { "[handleSceneIntentList] intentsWithDecisionResult:$intentsWithDecisionResult" }
        ListLogger.logList(
            TAG,
            "handleSceneIntentList",
            "intentsWithDecisionResult",
            intentsWithDecisionResult.toList()
        )

        val sceneListOrigin = sceneList.toMutableList()

        // Only scenes and intents whose sceneId passes SdkUtils.isValidValue go into the scene
        // cache.
        val finalSceneList = sceneListOrigin.filter { SdkUtils.isValidValue(it.sceneId) }
        val finalAllSceneList = allSceneList.filter { SdkUtils.isValidValue(it.sceneId) }

        ListLogger.logList(
            TAG,
            "saveGarsatiaSceneListAndIntentList",
            "allIntentsFromSceneList",
            finalAllSceneList
        )
        cachedScenes = finalSceneList
        cachedSceneIntents = finalAllSceneList

        // Only the first scene with an invalid sceneId is taken, and its intents are handled as
        // plain intents.
        val originSceneList = sceneListOrigin.firstOrNull { !SdkUtils.isValidValue(it.sceneId) }
        val originIntentList = originSceneList?.intents

        LogUtils.info(
            TAG,
            "sceneList size:${sceneList.size}," +
                    "allSceneList size:${allSceneList.size}," +
                    "existedList size:${existedList.size}," +
                    "withDecisionResult size:${intentsWithDecisionResult.size}," +
                    "originList size:${originIntentList?.size}"
        )

        originIntentList?.let {
            // Run so that intents matching the plain cache take over its counts before
            // updateCachedIntents below replaces that cache.
            findExistIntents(it)
        }
        originIntentList?.let { intentList ->
            if (intentList.isNotEmpty()) {
                // These are the same objects held in allSceneList, so the results below also show
                // sceneId 0 for them and build their decision keys as 0_action.
                intentList.forEach { intent: GarsatiaIntent -> intent.sceneId = 0L }
                updateCachedIntents(intentList)
            }
        }

        val resultList =
            ArrayList<IntentDiscoverResult<GarsatiaIntent>>(allSceneList.size)
        for (intent in allSceneList) {
            val discoverResult = discoverResultList.firstOrNull { it: DiscoverResult<GarsatiaIntent> -> it.intent == intent }
            var decisionResult: ResultEntity? = null
            var seedlingCacheInfoList: List<SeedlingCacheInfo>? = null
            if (discoverResult != null) {
                seedlingCacheInfoList = discoverResult.serviceList
            }
            // Built after the sceneId reset above, so the key uses each intent's current sceneId.
            val key = "${intent.sceneId}_${intent.action}"
            if (intentsWithDecisionResult.containsKey(key)) {
                decisionResult = intentsWithDecisionResult[key]
            }
            resultList.add(IntentDiscoverResult(intent, seedlingCacheInfoList, decisionResult))
        }
        return resultList
    }

    /**
     * For each intent, works out the milliseconds until its soonest pending moment. The candidates
     * are expiry at updateTime plus expireTime minutes, and any positive delayRemoveTimeStamp,
     * delayClickTimestamp or delayExposureTimestamp. The smallest value over all intents is sent
     * as delayMillis in a Bundle, with event 1003 for scenes and 1001 otherwise.
     */
    fun scheduleNextDelay(intentList: List<GarsatiaIntent>, isScene: Boolean) {
        // ------------------------------------------------------ 计算适合 重扫数据库的最短时间，免得重复执行重扫数据库操作
        val delayList: MutableList<Long> = ArrayList(intentList.size)

        for (intent in intentList) { // 找出最短时间
            // expireTime is multiplied by 60000, so it counts minutes. Example: updateTime
            // 1000000, expireTime 5 and now 1200000 give 1000000 + 300000 - 1200000 = 100000 ms.
            var remainTime = intent.updateTime + 60000L * intent.expireTime - System.currentTimeMillis()
            LogUtils.debug(TAG) { "[schedule] intentId:${intent.intentId} remainTime:$remainTime" }
            val dynamicLifePolicy: DynamicLifePolicy? = intent.dynamicLifePolicy
            // Each alternative can only lower remainTime, never raise it. Timestamps of 0 or below
            // are ignored.
            if (dynamicLifePolicy != null && dynamicLifePolicy.delayRemoveTimeStamp > 0L) {
                val delayRemoveTime = dynamicLifePolicy.delayRemoveTimeStamp - System.currentTimeMillis()

                if (delayRemoveTime < remainTime) {
                    remainTime = delayRemoveTime
                    LogUtils.debug(TAG) { "[schedule] intentId:${intent.intentId} delayRemoveTime:$remainTime" }
                }
            }
            // 延时点击时间也要纳入计算
            if (intent.delayClickTimestamp > 0) {
                val delayClickTime = intent.delayClickTimestamp - System.currentTimeMillis()

                if (delayClickTime < remainTime) {
                    remainTime = delayClickTime
                    LogUtils.debug(TAG) { "[schedule] intentId:${intent.intentId} delayClickTime:$remainTime" }
                }
            }

            // 延时曝光时间也要纳入计算
            if (intent.delayExposureTimestamp > 0) {
                val delayExposureTime = intent.delayExposureTimestamp - System.currentTimeMillis()

                if (delayExposureTime < remainTime) {
                    remainTime = delayExposureTime
                    LogUtils.debug(TAG) { "[schedule] intentId:${intent.intentId} delayExposureTime:$remainTime" }
                }
            }

            delayList.add(remainTime)
        }
        LogUtils.debug(
            TAG
        ) { "[schedule] updateTimeDeltaList:$delayList" }
        // Picks the smallest remaining delay, which may be zero or negative when an intent has
        // already expired. An empty list schedules nothing.
        val delayTime = delayList.sorted().firstOrNull() ?: return

        LogUtils.debug(
            TAG
        ) { "[schedule] min updateDelay:$delayTime" }
        val delaySchedule = Bundle()
        // The receiver reads the delay from the delayMillis key. A value of zero or below means at
        // least one intent is already due.
        delaySchedule.putLong("delayMillis", delayTime)


        if (isScene) {
            EventHandleManager.getInstance().sendEvent(Event(1003, delaySchedule))
        } else {
            EventHandleManager.getInstance().sendEvent(Event(1001, delaySchedule))
        }
    }

    companion object {
        private const val TAG = "IntentManager"

        @Volatile
        private var instance: IntentManager? = null

        // 使用单例模式创建IntentManager实例，多次调用永远返回第一次创建的对象
        fun getInstance(): IntentManager {
            // The first, unsynchronized read covers the common case. The second check inside the
            // lock stops two threads that both saw null from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: IntentManager().also { instance = it }
            }
        }
    }
}
