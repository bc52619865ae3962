/*
 * Answers a discovery query for a list of actions by combining cached seedling services with a
 * cloud lookup, and returns both the local and the cloud view in a CloudResultBean. getResult
 * first keeps the actions whose stored intent is still fresh and that have cached services. It
 * sends every other action, together with passingly requests from DiscoveryCacheManager, through
 * queryCloud, then writes the answer back as ActionInfo and DiscoveryIntent records built by
 * getInfoData and getIntentData. A cloud answer prunes the caller's local services, and without
 * one, over-time cache entries fill in. queryCloud also keeps state across calls: a bounded set of
 * actions known to have no data, which short-circuits repeat requests, and resultFlow, which
 * publishes the subdomain and brand of the latest services.
 */
package com.garsatia.server.content.discover.net

import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2 as LoggerConfig
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.AtomTrackUtil
import com.garsatia.server.common.utils.SystemModeUtil
import com.garsatia.server.common.utils.TimeOffsetUtils
import com.oplus.ums.common.logger.LogUtils2.Companion.d as log
import com.oplus.ums.common.logger.LogUtils2.Companion.i as logInfo
import com.garsatia.server.connect.api.IConnectManager
import com.garsatia.server.connect.ploy.http.ServiceRequest
import com.garsatia.server.connect.ploy.http.ServiceResponse
import com.garsatia.server.connect.support.ConnectManager
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager
import com.garsatia.server.repository.support.SeedlingCacheInfoProvider
import context.AppContextHolder
import executor.ExecutorProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.seedling.ActionInfo
import app.seedling.DiscoveryIntent
import app.seedling.SeedlingCacheInfo

/**
 * A process-wide singleton whose fields are initialized once on first access, so the connect
 * manager and cache providers exist before any query runs.
 */
object QueryCloudResult {

    private const val logTag = "QueryCloudResult"

    /**
     * Cap on noDataActions: when the set already holds this many entries, it is emptied before the
     * next action is added, so it never grows past 50.
     */
    private const val SEEDLING_GAUGE = 50

    // 7 天
    private const val CACHE_LIMIT_TIME = 604_800_000L

    /**
     * Obtained with the application context at object initialization and used by queryCloud for
     * every network lookup.
     */
    private val connectManager: IConnectManager = ConnectManager.getInstance(AppContextHolder.getApplication())

    /**
     * Actions the cloud last answered with no service. queryCloud skips the network when every
     * requested action is in here. Being a set, repeated actions are stored once.
     */
    private val noDataActions = LinkedHashSet<String>()

    /**
     * Holds the subdomain and brand-code pairs of every service from the latest cloud response
     * that carried data and was not a 429, with null parts turned into empty strings. It starts as
     * an empty list.
     */
    val resultFlow = MutableStateFlow(listOf<Pair<String, String>>())

    /**
     * Runs CloudEntityManager.init() before reading the provider, and backs all intent, action and
     * service cache reads and writes in this object except the 429 fallback.
     */
    private val cacheInfoProvider: SeedlingCacheInfoProvider = run {
        CloudEntityManager.init()
        CloudEntityManager.softwareCacheInfoProvider
    }
    /**
     * Built the same way as cacheInfoProvider, but used only for the time-window lookup after a
     * 429 response.
     */
    private val timedCacheInfoProvider: SeedlingCacheInfoProvider = run {
        CloudEntityManager.init()
        CloudEntityManager.softwareCacheInfoProvider
    }

    /**
     * Returns the caller's local services (the map serviceAllCloudResult is copied rather than
     * modified) pruned by the cloud answer, and the cloud services per action, each also in a
     * filtered valid form. The last argument of the returned bean is always null here.
     */
    suspend fun getResult(
        localResult: ArrayList<QueryInfo>,
        serviceAllCloudResult: LinkedHashMap<String, MutableList<SeedlingCacheInfo>>,
        showTop: Boolean
    ): CloudResultBean {
        // [BEGIN] 根据缓存时间和请求限制，过滤请求
        val currentTime = System.currentTimeMillis()
        // Only actions whose stored intent exists and does not yet need an update end up here.
        // Actions with no intent, or with a stale one, must go to the cloud.
        val effectiveRequest = getEffectiveRequest(currentTime, localResult)
        logInfo(logTag, "getCloudResult, effectiveRequest: $effectiveRequest")
        // Besides returning cached services keyed by ActionInfo, this removes from
        // effectiveRequest every action with no cached services, so the difference taken next
        // holds exactly the actions that need the network. Example: for request [a, b, c] where a
        // is fresh with services, b is fresh without services and c is stale, effectiveRequest
        // ends as [a] and totalCloudRequest is [b, c].
        val cloudCacheResult = getEffectiveCloudCacheResult(effectiveRequest)
        log(logTag) { "getCloudResult, cloudCacheResult: $cloudCacheResult" }
        // [END] 根据缓存时间和请求限制，过滤请求

        // [BEGIN] 从云端网络请求数据
        val totalCloudRequest = localResult.minus(effectiveRequest.toSet())
        log(logTag) { "getCloudResult, totalCloudRequest: $totalCloudRequest" }
        // 过滤 仍然需要进行请求的服务
        val passinglyRequests = DiscoveryCacheManager.getPassinglyRequests(
            totalCloudRequest,
            localResult,
            currentTime
        )
        // Returns null both when nothing needed the network and when the cloud gave no answer.
        // Otherwise it returns only the entries for actions in totalCloudRequest.
        val cloudNetResult = requestCloudResult(
            localResult,
            totalCloudRequest,
            passinglyRequests,
            currentTime,
            showTop
        )
        log(logTag) { "getCloudResult, cloudNetResult:$cloudNetResult, passinglyRequests: $passinglyRequests" }
        // [END] 从云端网络请求数据

        DiscoveryCacheManager.postDelayTask(QueryCloudResultGetResultClosure4())
        // Assigned in every branch below before it is passed to the filters.
        var finalLocalResult: LinkedHashMap<String, MutableList<SeedlingCacheInfo>>?
        val finalCloudResult = LinkedHashMap<String, List<SeedlingCacheInfo>>()
        // Becomes the tracked hitSize: the count of cached actions when the cloud answered, and
        // otherwise the number of actions in the fallback cloud result.
        var needHint = 0
        if (cloudNetResult != null) {
            needHint = cloudCacheResult.size
            // Cached entries go in first, so a network answer for the same action replaces them.
            finalCloudResult.putAll(cloudCacheResult.mapByAction())
            finalCloudResult.putAll(cloudNetResult)

            val isSellMode = SystemModeUtil.isSellMode(AppContextHolder.getApplication())
            log("SystemModeUtil") { "isSellMode? $isSellMode" }
            // In sell mode, the caller's local services are returned unchanged, without pruning
            // against the cloud answer.
            if (isSellMode) {
                finalLocalResult = LinkedHashMap()
                finalLocalResult.putAll(serviceAllCloudResult)
            } else {
                val localCacheCopyData = LinkedHashMap<String, MutableList<SeedlingCacheInfo>>()
                localCacheCopyData.putAll(serviceAllCloudResult)
                // Only actions present both in the cloud answer and in the local services are
                // reconciled. Local actions the cloud did not return are kept as they are.
                val intersect = LinkedHashMap<String, List<SeedlingCacheInfo>>()
                for (mutableEntry in cloudNetResult) {
                    if (localCacheCopyData.keys.contains(mutableEntry.key)) {
                        intersect[mutableEntry.key] = mutableEntry.value
                    }
                }
                for (mutableEntry in intersect) {
                    // An empty cloud list means the cloud no longer has a service for the action,
                    // so the whole action is dropped from the local result.
                    if (mutableEntry.value.isEmpty()) {
                        logInfo(logTag, "Service removed from shelves  action: ${mutableEntry.key} ")
                        localCacheCopyData.remove(mutableEntry.key)
                    } else {
                        // Collects the local services that the cloud list does not contain,
                        // compared with equals.
                        val value =
                            localCacheCopyData[mutableEntry.key]?.toMutableList()
                                ?.filter {
                                    !mutableEntry.value.contains(it)
                                }?.toMutableList() ?: mutableListOf()
                        // Subtracting those leaves only the local services the cloud still lists.
                        // Example: local [A, B, C] and cloud [B, D] give value [A, C] and a local
                        // list of [B]. D is not added to the local side.
                        localCacheCopyData[mutableEntry.key] =
                            (localCacheCopyData[mutableEntry.key]?.minus(value.toSet())
                                ?: mutableListOf()).toMutableList()
                        if (localCacheCopyData[mutableEntry.key]?.isEmpty() == true) {
                            logInfo(
                                logTag,
                                "Service removed from shelves  action: ${mutableEntry.key} "
                            )
                            localCacheCopyData.remove(mutableEntry.key)
                        }
                    }
                }
                finalLocalResult = localCacheCopyData
            }


        } else {
            // Fallback when the cloud gave no data or no request was needed: cached services the
            // provider counts as over time for the requested actions, looked up with the current
            // time and the time offset.
            val overTimeCloudCacheResult = getOverTimeCloudCacheResult(currentTime, totalCloudRequest)
            val finalCloudResultList = mutableMapOf<ActionInfo, MutableList<SeedlingCacheInfo>>()
            finalCloudResultList.putAll(cloudCacheResult)
            finalCloudResultList.putAll(overTimeCloudCacheResult)
            // Over-time entries are added after the fresh cache, so they win for an ActionInfo key
            // present in both before the map is regrouped by action name.
            finalCloudResult.putAll(finalCloudResultList.mapByAction())

            // With no cloud answer there is nothing to prune against, so the local services pass
            // through in a new map.
            finalLocalResult = LinkedHashMap(serviceAllCloudResult)
            needHint = finalCloudResult.size
            logInfo(logTag, "getCloudResult, overTimeCloudCacheResult = $overTimeCloudCacheResult")
        }

        // Both results go through checkResults before filterResult. The unfiltered maps are still
        // returned alongside the filtered ones.
        SeedlingDiscover.SeedlingFilter.checkResults(finalLocalResult)
        SeedlingDiscover.SeedlingFilter.checkResults(finalCloudResult)
        val validFinalLocalResult = SeedlingDiscover.SeedlingFilter.filterResult(finalLocalResult)
        val validFinalCloudResult = SeedlingDiscover.SeedlingFilter.filterResult(finalCloudResult)
        logInfo(logTag, "getCloudResult, validFinalLocalResult = $validFinalLocalResult")
        logInfo(logTag, "getCloudResult, validFinalCloudResult = $validFinalCloudResult")
        val requestSize = localResult.size
        // effectiveCacheSize is the number of requested actions answered from fresh cache.
        // Example: 5 requested actions of which 2 went to the cloud give requestSize 5 and
        // effectiveCacheSize 3.
        val effectiveSize = totalCloudRequest.size
        TrackUtil.trackEvent(
            AppContextHolder.getApplication(), "cloud_cache_hit", mapOf(
                "requestSize" to requestSize.toString(),
                "hitSize" to needHint.toString(),
                "effectiveCacheSize" to (requestSize - effectiveSize).toString()
            )
        )
        return CloudResultBean(
            finalLocalResult,
            finalCloudResult,
            validFinalLocalResult,
            validFinalCloudResult,
            null
        )
    }

    /**
     * Performs the network step of getResult. It always updates stored intents, whether or not the
     * cloud is queried or answers, but writes the full cache only after a non-null answer.
     */
    private suspend fun requestCloudResult(
        localResult: MutableList<QueryInfo>,
        totalCloudRequest: List<QueryInfo>,
        passinglyRequests: List<QueryInfo>,
        currentTime: Long,
        showTop: Boolean
    ): Map<String, List<SeedlingCacheInfo>>? {
        var cloudNetResult: Map<String, List<SeedlingCacheInfo>>?

        if (totalCloudRequest.isEmpty()) {
            logInfo(logTag, "queryCloudResult, all action hit in cache")
            // With an empty cloud map, no action counts as a cloud hit. This only raises the
            // frequency of intents already stored for the local actions, and no new intent is
            // created.
            val intentData = getIntentData(
                localResult, passinglyRequests, mapOf(), currentTime
            )
            cacheInfoProvider.updateIntents(intentData)
            cloudNetResult = null
            AtomTrackUtil.trackQuery(localResult.size, AtomTrackUtil.FromCloud.NO)
        } else {
            // Passingly requests ride along with the needed ones in a single cloud query, so their
            // cache entries are refreshed too.
            val actions = totalCloudRequest.plus(passinglyRequests)
            AtomTrackUtil.trackQuery(localResult.size, AtomTrackUtil.FromCloud.YES)
            cloudNetResult = queryCloud(actions)
            logInfo(logTag, "queryCloudResult, cloud result: ${cloudNetResult?.keys.toString()}")
            if (cloudNetResult == null) {
                logInfo(
                    logTag,
                    "queryCloudResult, don't find any result when request cloud data！"
                )

                // The same intent update as the all-cached case: frequencies rise for stored local
                // intents, and times are left alone because nothing was hit.
                val queryIntentData = getIntentData(
                    localResult, passinglyRequests, mapOf(), currentTime
                )
                cacheInfoProvider.updateIntents(queryIntentData)
                return null
            }

            val intentData =
                getIntentData(localResult, passinglyRequests, cloudNetResult, currentTime)

            if (LoggerConfig.isDebugEnable) {
                intentData.forEach { log(logTag) { "Update cache, intentData: $it" } }
            }

            // The full cloud answer, passingly actions included, is stored before the filter
            // below. That is why passingly results reach the cache but not the caller.
            val infoData =
                getInfoData(totalCloudRequest, passinglyRequests, cloudNetResult, currentTime)
            cacheInfoProvider.updateCache(infoData, intentData)
            val localMutableInfoData = totalCloudRequest.map {
                it.action
            }
            // Only the actions the caller needed are returned, and results for passingly requests
            // are dropped here.
            cloudNetResult =
                cloudNetResult.filter { it.key in localMutableInfoData }
            logInfo(logTag, "getCloudResult, cloutNetResult: $cloudNetResult")
        }
        return cloudNetResult
    }

    // 仅请求顺带的 action，并将结果写入缓存
    suspend fun requestCloudResult(currentTime: Long, passinglyRequests: List<QueryInfo>) {
        log(logTag) { "requestCloudResult, passinglyRequests: $passinglyRequests" }
        // With no passingly requests, the method returns without a network call.
        if (passinglyRequests.isEmpty()) return
        val cloudNetResult = queryCloud(passinglyRequests)
        log(logTag) { "requestCloudResult, cloudNetResult: $cloudNetResult" }
        // A null answer, or one with no entries, leaves the cache untouched. An answer whose lists
        // are all empty is still written.
        if (cloudNetResult.isNullOrEmpty()) {
            logInfo(logTag, "queryCloudResult, don't find any result when request cloud data！")
            return
        }
        // Empty local lists mean no intent frequency is raised. Intents are only created or
        // time-stamped for actions that got services, and every ActionInfo is built from a stored
        // one, so actions without one are skipped.
        val intentData = getIntentData(emptyList(), passinglyRequests, cloudNetResult, currentTime)
        val infoData = getInfoData(emptyList(), passinglyRequests, cloudNetResult, currentTime)
        cacheInfoProvider.updateCache(infoData, intentData)
    }

    /**
     * Turns an ActionInfo-keyed map into one keyed by action name, keeping the source's iteration
     * order. Entries whose ActionInfo has no action are dropped, a null service list becomes
     * empty, and when two keys share an action the later one wins.
     */
    fun Map<ActionInfo, List<SeedlingCacheInfo>?>.mapByAction(): LinkedHashMap<String, List<SeedlingCacheInfo>> {
        val actionListMap = mutableMapOf<String, List<SeedlingCacheInfo>>()
        this.forEach { (actionInfo, serviceInfo) ->
            val action = actionInfo.action ?: return@forEach
            actionListMap[action] = serviceInfo ?: emptyList()
        }
        return LinkedHashMap<String, List<SeedlingCacheInfo>>().apply {
            putAll(actionListMap)
        }
    }

    /**
     * Builds the DiscoveryIntent rows to upsert for the local and passingly actions. The two lists
     * are combined as a set, so an equal QueryInfo appearing in both is handled once.
     */
    private suspend fun getIntentData(
        localResult: List<QueryInfo>,
        passinglyRequests: List<QueryInfo>,
        cloudNetResult: Map<String, List<SeedlingCacheInfo>>,
        currentTime: Long
    ): List<DiscoveryIntent> {
        // A cloud hit is an action with a non-empty service list. Only hits refresh updateTime or
        // create new intents.
        val hitCloud =
            cloudNetResult.filter { it.value.isNotEmpty() }.keys

        val totalCloudRequest = localResult.plus(passinglyRequests).toSet()
        val actions = totalCloudRequest.map { it.action }
        // Stored intents are fetched in one query for all actions, then matched per action in
        // memory.
        val queryIntentData = cacheInfoProvider.queryIntentsByActions(ArrayList(actions))
        val intentData = mutableListOf<DiscoveryIntent>()
        // For each action, a stored intent gets updateTime set to currentTime on a cloud hit and
        // frequency plus one when the action is in localResult; if neither applies, it is left
        // out. Without a stored intent, one with frequency 1 is created only on a hit. Example: a
        // stored intent at frequency 3 for a local action that hit becomes 4 with a new time.
        totalCloudRequest.forEach { queryInfo ->
            // 需要更新Intent
            val intentUpdated =
                localResult.find { info -> info.action == queryInfo.action }?.let { true } ?: false
            // 需要更新Time
            val timeUpdated = hitCloud.contains(queryInfo.action)
            // 尝试在数据库中查找Intent
            var intent = queryIntentData.find { it.action == queryInfo.action }
            if (intent != null) {
                var shouldUpdateIntent = false
                if (timeUpdated) {
                    intent.updateTime = currentTime
                    shouldUpdateIntent = true
                }
                if (intentUpdated) {
                    // Frequency stops at Int.MAX_VALUE instead of overflowing to a negative count.
                    intent.frequency = if (intent.frequency < Int.MAX_VALUE) {
                        intent.frequency + 1
                    } else {
                        log("DiscoveryIntent") { "Frequency may exceeds the limit: $intent" }
                        intent.frequency
                    }
                    shouldUpdateIntent = true
                }
                log(logTag) {
                    "getIntentData, shouldUpdateIntent = $shouldUpdateIntent, intent = $intent"
                }
                if (!shouldUpdateIntent) {
                    // TODO 可以考虑一开始就排除掉不需要进行更新的Intent
                    intent = null
                }
            }
            // 如果未在数据库中找到Intent，那么直接新建一个
            run {
                // An intent dropped above had no cloud hit, so this block cannot recreate it. It
                // only fills in actions with no stored intent.
                if (intent != null) return@run
                if (timeUpdated) {
                    intent = DiscoveryIntent(
                        frequency = 1,
                        updateTime = currentTime,
                        action = queryInfo.action,
                        domain = queryInfo.domain
                    )
                }
            }
            // 最终需要更新的Intent
            val finalIntent = intent
            if (finalIntent != null) {
                intentData.add(finalIntent)
            }
        }
        return intentData
    }

    /**
     * Builds the ActionInfo rows to cache for each action in the cloud answer. Local actions get
     * new records with times set to now, a passingly count of 0 and source 0. Passingly actions
     * reuse their stored domain, create time and random time, add one to the passingly count and
     * take source 1. An action in both lists is treated as local, and actions in neither are
     * ignored.
     */
    private suspend fun getInfoData(
        localResult: List<QueryInfo>,
        passinglyRequests: List<QueryInfo>,
        cloudNetResult: Map<String, List<SeedlingCacheInfo>>,
        currentTime: Long
    ): Map<ActionInfo, List<SeedlingCacheInfo>> {
        val allCloudNetResult = mutableMapOf<ActionInfo, List<SeedlingCacheInfo>>()
        val localActions = localResult.map { it.action }
        val passinglyActions = passinglyRequests.map { it.action }
        // Stored ActionInfo is looked up only for passingly actions, since local actions always
        // get a new record.
        val cacheActionInfoList =
            cacheInfoProvider.queryActionInfoByActions(ArrayList(passinglyActions)).toMutableList()
        cloudNetResult.keys.forEach { action ->
            if (action in localActions) {
                // Query info from local request
                val queryInfo = localResult.findQueryInfoByAction(action)
                logInfo(logTag, "findQueryInfoByAction, action: $action, queryInfo: $queryInfo")
                val serviceInfoList: List<SeedlingCacheInfo> = cloudNetResult[action] ?: emptyList()
                val actionInfo = ActionInfo(action).apply {
                    domain = queryInfo?.domain
                    createTime = currentTime
                    updateTime = currentTime
                    passinglyRequestCount = 0
                    source = 0
                }
                allCloudNetResult[actionInfo] = serviceInfoList
            } else if (action in passinglyActions) {
                // Action from a passingly request
                val cacheActionInfo =
                    cacheActionInfoList.find { it.action == action }
                // A passingly action with no stored ActionInfo is skipped, so its services are not
                // cached by this call.
                if (cacheActionInfo == null) {
                    logInfo(
                        logTag,
                        "handlePassinglyResult, action = $action, cacheActionInfo is null! "
                    )
                    return@forEach
                }
                val serviceInfoList: List<SeedlingCacheInfo> = cloudNetResult[action] ?: emptyList()
                val actionInfo = ActionInfo(action).apply {
                    domain = cacheActionInfo.domain
                    createTime = cacheActionInfo.createTime
                    updateTime = currentTime
                    randomTime = cacheActionInfo.randomTime
                    passinglyRequestCount = cacheActionInfo.passinglyRequestCount + 1
                    source = 1
                }
                allCloudNetResult[actionInfo] = serviceInfoList
            }
        }
        return allCloudNetResult
    }

    private fun List<QueryInfo>.findQueryInfoByAction(action: String): QueryInfo? =
        find { it.action == action }

    /**
     * Returns the cached services for the given actions, keeping only non-empty lists. It also
     * removes in place every action that has none, so the caller's list shrinks to the actions
     * that can be served from cache.
     */
    private suspend fun getEffectiveCloudCacheResult(localResult: MutableList<QueryInfo>): MutableMap<ActionInfo, MutableList<SeedlingCacheInfo>> {
        val localActions = localResult.map { it.action }
        // Null and empty lists are filtered out first, which is what makes the non-null assertion
        // in mapValues hold.
        val ableUseCacheInfo =
            cacheInfoProvider.queryServices(ArrayList(localActions)).orEmpty()
                .filter { it.value?.isNotEmpty() ?: false }
                .mapValues { it.value!!.toMutableList() }
                .toMutableMap()
        var changed = false
        // An explicit iterator is used so entries can be removed from the list while walking it.
        localResult.iterator().let { iterator ->
            while (iterator.hasNext()) {
                val queryInfo = iterator.next()
                if (ableUseCacheInfo.none { actionInfo ->
                        actionInfo.key.action == queryInfo.action && actionInfo.value.isNotEmpty()
                    }) {
                    iterator.remove()
                    changed = true
                    log(logTag) { "getCloudResult, removed $queryInfo from request" }
                }
            }
        }
        if (changed) logInfo(logTag, "getCloudResult, changed effectiveRequest: $localResult")
        return ableUseCacheInfo
    }

    /**
     * Picks the requested actions that may be served from cache. As a side effect, it trims the
     * stored intent table toward the configured maximum.
     */
    private suspend fun getEffectiveRequest(
        currentTime: Long,
        localResult: ArrayList<QueryInfo>,
    ): MutableList<QueryInfo> {
        // The order of this list matters below, where it is read from its end to choose which
        // intents to delete.
        val intentData = cacheInfoProvider.queryIntentsDesc()
        val defaultIntent = DiscoveryCacheManager.specialConfig.defaultIntents
        val effectiveRequest = mutableListOf<QueryInfo>()
        var missCount = 0 // Intent缓存中不存在的action的数量统计
        localResult.forEachIndexed { _, queryInfo ->
            val actionHitIntent = intentData.find { it.action == queryInfo.action }
            // An action is fresh only when its stored intent does not need an update at
            // currentTime. A stale intent counts as neither fresh nor a miss.
            if (actionHitIntent != null) {
                if (!with(DiscoveryCacheManager) { actionHitIntent.isNeedUpdate(currentTime) }) {
                    effectiveRequest.add(queryInfo)
                }
            } else { // Miss!
                // Each miss may add a new intent later, so misses count toward the overflow below.
                missCount++
            }
        }
        // Example: 3 misses, 98 stored intents and a maximum of 100 give an overflow of 1, so one
        // intent is deleted. A result of zero or less deletes nothing.
        val overflowCount =
            missCount + intentData.size - DiscoveryCacheManager.intentConfig.maxCacheCount
        log(logTag) {
            "getCloudResult, missCount: $missCount, intentData: $intentData, needDeleteCount: $overflowCount"
        }
        // Deletion skips actions in the current request and default intents, so fewer than
        // overflowCount intents may be deleted when too few candidates remain.
        if (overflowCount > 0) {
            // 删除溢出数量的Intent，从最近最少使用的Intent开始删除
            val needDelete = intentData.asReversed().asSequence()
                .mapNotNull { it.action }
                .filter { it !in localResult.map { info -> info.action } }
                .filter { it !in defaultIntent.map { action -> action.action } }
                .take(overflowCount)
                .toList().let {
                    cacheInfoProvider.deleteIntentsByAction(it)
                }
            log(logTag) { "getCloudResult, deletePopularIntent = $needDelete" }
        }
        return effectiveRequest
    }

    /**
     * Queries the cloud per action and returns services grouped by action name, with an empty list
     * for each requested action that got nothing. It returns null when the connect manager or the
     * response data is null. A 429 code is answered from the time-windowed cache instead, which
     * may also be null.
     */
    suspend fun queryCloud(actions: List<QueryInfo>): MutableMap<String, List<SeedlingCacheInfo>>? {
        // 提前检查 noDataActions，如果所有 action 都在里面，直接返回
        if (noDataActions.containsAll(actions.map { actionInfo -> actionInfo.action })) {
            logInfo(
                logTag,
                "queryCloud, all query actions in noDataActions, ${actions.map { it.action }}"
            )
            // Every requested action is already known to have no data, so an empty list per action
            // is returned without a network call. An empty actions list also lands here and gives
            // an empty map.
            return mutableMapOf<String, List<SeedlingCacheInfo>>().apply {
                actions.forEach {
                    put(it.action, emptyList())
                }
            }
        }

        // One request per QueryInfo, each carrying a single action with the domain as its
        // subdomain.
        val queryList = actions.map { ServiceRequest(subdomain = it.domain, actions = listOf(it.action)) }
        // Tracks the actions still waiting for a matching response. The filter below removes
        // entries from it as matches are found.
        val mutableList = actions.toMutableList()
        val findSeedlingService = connectManager.findSeedlingService(queryList, findById = false) ?: return null

        return when (findSeedlingService.code) {
            429 -> {
                getCloudCacheResultInTime(actions)
            }
            else -> {
                val result = findSeedlingService.data as List<ServiceResponse>? ?: return null

                val resultInfo = result.map { it.toServiceInfo() }

                // The sequence is lazy and runs inside groupBy below. An item is kept only while
                // its action is still pending, and that action's pending entries are then removed,
                // so only the first item per action survives. Example: responses [x1, x2] for
                // action x keep x1.
                val catchCrash = resultInfo.asSequence().filter { item ->
                    val filter = mutableList.filter { item.singleAction == it.action }
                    if (filter.isNotEmpty()) {
                        mutableList.removeAll(filter)
                        return@filter true
                    }
                    return@filter false
                }

                val finalResult = catchCrash.groupBy {
                    it.singleAction.orEmpty()
                }.toMutableMap()

                // Actions left unmatched get an empty list and are remembered in noDataActions.
                // The set is emptied first whenever it has reached SEEDLING_GAUGE entries.
                mutableList.forEach {
                    logInfo(logTag, "queryCloud, left action:${it.action}")
                    finalResult[it.action] = emptyList()
                    if (noDataActions.size >= SEEDLING_GAUGE) {
                        logInfo(logTag, "noDataActions.size >= 50,do clear")
                        noDataActions.clear()
                    }
                    noDataActions.add(it.action)
                    logInfo(logTag, "queryCloud, noDataActions add ${it.action}")
                }

                // Empty service lists contribute nothing. The value is replaced, not appended to.
                resultFlow.value = finalResult.values.flatten().map {
                    it.subDomain.orEmpty() to it.brandCode.orEmpty()
                }

                // enter fluid cards if available
                val fluidCards =
                    finalResult.values.toList().flatten().toMutableList()
                // The update runs in a separate coroutine and is not awaited, so the result
                // returns without waiting for it.
                if (finalResult.isNotEmpty()) {
                    logInfo(logTag, "updateNordeViaVersionCode data = $fluidCards")
                    updateNordeViaVersionCode(serviceList = fluidCards)
                }

                if (finalResult.isEmpty()) {
                    finalResult.clear()
                    actions.forEach { queryInfo ->
                        finalResult[queryInfo.action] = emptyList()
                        if (noDataActions.size >= SEEDLING_GAUGE) {
                            logInfo(logTag, "noDataActions.size >= 50,do clear")
                            noDataActions.clear()
                        }
                        noDataActions.add(queryInfo.action)
                        logInfo(logTag, "queryCloud, ifEmpty noDataActions add ${queryInfo.action}")
                    }
                }

                finalResult
            }
        }
    }

    /**
     * Starts a new coroutine on the cached dispatcher in a scope that is not kept, so the launched
     * job cannot be cancelled from here.
     */
    private fun updateNordeViaVersionCode(serviceList: List<SeedlingCacheInfo>) {
        CoroutineScope(ExecutorProvider.cachedDispatcher()).launch(
            block = QueryCloudResultUpdateNordeViaVersionCodeClosure(serviceList)
        )
    }

    /**
     * Fallback after a 429 response. It reads stored services for the actions within
     * CACHE_LIMIT_TIME of now, also passing the time offset, then regroups them by action name. It
     * is null when the provider returns null.
     */
    private suspend fun getCloudCacheResultInTime(localResult: List<QueryInfo>) =
        localResult.map {
            it.action
        }.run {
            with(System.currentTimeMillis()) {
                val minutes = TimeOffsetUtils.offsetMillis
                timedCacheInfoProvider.queryInTimeServices(
                    ArrayList(this@run),
                    this, minutes, CACHE_LIMIT_TIME
                )?.mapByAction()
            }
        }.let {
            logInfo(
                logTag,
                "getCloudCacheResultInTime, SeedlingCacheInfo cache db found: ${it?.values?.flatten()?.map { it.serviceId }?.toList()}"
            )
            it
        }

    /**
     * Returns cached services the provider counts as over time at currentTime with the time
     * offset. An empty request gives an empty map without touching the cache.
     */
    private suspend fun getOverTimeCloudCacheResult(
        currentTime: Long,
        totalCloudRequest: List<QueryInfo>
    ): Map<ActionInfo, MutableList<SeedlingCacheInfo>> {
        if (totalCloudRequest.isEmpty()) return mapOf()
        val overTimeCloudCacheResult = run {
            val localActions = totalCloudRequest.map { it.action }
            val createTime = currentTime
            val periodMillis = TimeOffsetUtils.offsetMillis
            cacheInfoProvider.queryOverTimeServices(
                ArrayList(localActions),
                createTime,
                periodMillis
            ).orEmpty()
        }.mapValuesTo(mutableMapOf()) {
            // Null service lists become empty mutable lists, so callers can merge this result with
            // the fresh cache map.
            it.value?.toMutableList() ?: mutableListOf()
        }
        return overTimeCloudCacheResult
    }

}
