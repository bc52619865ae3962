/*
 * Turns a batch of seedling intents into stored system decision results and reports a result code
 * back to the caller. Intents with flag 1 are matched against stored results or local discovery,
 * have their card sizes adapted, and become one SystemResultEntity each when both a merged item
 * and a rule mapping exist; these are stored through DecisionStoreHelper and tracked. Intents with
 * flag 2 delete the matching stored decisions. Both branches then drop the handled intents from
 * the SharedPrefs intent cache, which saveCacheIntent and removeCacheIntent keep as JSON strings
 * parsed back by parseSeedlingIntent, and sendReceipt answers through a reply Messenger or the
 * PendingIntent. removeDecisionResult is a separate entry that deletes results by host package or
 * card type.
 */
package intent

import android.app.PendingIntent
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.SystemClock
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.common.utils.GroupPriorityUtils
import com.oplus.ums.common.utils.JsonUtils2
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.decision.result.DecisionStoreHelper
import com.garsatia.server.repository.db.service_govern_db.entity.CardConfig
import com.garsatia.server.repository.db.service_govern_db.entity.SystemResultEntity
import app.repository.dao.SafeServiceRepository
import app.repository.dao.ServiceInfoRepositoryProxy
import com.garsatia.server.repository.util.CardConfigConverter
import com.garsatia.server.repository.util.OcsCacheHelper
import com.garsatia.server.repository.util.getSupportedCardIds
import app.seedling.SeedlingCacheInfo
import app.prefs.SharedPrefs
import seedling.SeedlingIntent
import com.garsatia.server.lifemanager.LifeCycleManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.advice.BootStateHelper
import filterdata.SeedlingChecker
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import cloud.CloudEntityManager

/**
 * Holds no per-call state; every method works through shared stores (CloudEntityManager DAOs,
 * repositories and SharedPrefs), and each DAO or repository access here is preceded by its own
 * CloudEntityManager.init() call.
 */
object IntentProviderHelper {
    private const val TAG = "IntentProviderHelper"

    @JvmField
    var isRunning = false

    /**
     * Handles one batch and always ends by calling sendReceipt. The result code is 1 when there
     * are no flag 1 intents and otherwise comes from DecisionStoreHelper.start; any flag 2 intent
     * then overwrites it with the delete outcome, so a mixed batch reports only the delete result.
     * Element 0 is read after the receipt is sent, so the list is expected to be non-empty.
     */
    fun systemDecision(
        seedlingIntents: ArrayList<SeedlingIntent>,
        pendingIntent: PendingIntent?,
        intentData: Bundle?
    ) {
        LogUtils.i(TAG, "start system decision.")
        // 获取规则表
        CloudEntityManager.init()
        // Rule table rows keyed by action. A flag 1 intent whose action has no row here yields no
        // entity, even when a service was discovered for it; if two rows share an action,
        // associateBy keeps the last one.
        val actionServiceMapping = CloudEntityManager.serviceMappingDao
            .findByIds(ArrayList(seedlingIntents.map { it.action }))
            .associateBy { it.action }
        LogUtils.i("DecisionStoreHelper", "systemDecision, get mapping, services: ${actionServiceMapping.keys}")

        // 查询系统决策结果表中已存在的结果
        val decisionIntents = seedlingIntents.filter { it.flag == 2 }
        CloudEntityManager.init()
        val systemResultDao = CloudEntityManager.systemResultDao()
        // Only flag 2 intents with a non-blank action are looked up in the stored system results.
        val decisionActions = decisionIntents.filter { !it.action.isBlank() }.map { it.action }
        LogUtils.i("DecisionStoreHelper", "findServiceInDecision actions$decisionActions ")
        // Stored rows become SeedlingCacheInfo so they can be merged with discovery output. Rows
        // with a blank action are dropped first, which keeps the !! in associateBy from failing,
        // and a null supportSize becomes an empty string.
        val intentDecisionMap = systemResultDao.getSystemResultsByActions(ArrayList(decisionActions))
            .filter { !it.action.isNullOrBlank() }
            .map {
                SeedlingCacheInfo(
                    serviceId = it.serviceId,
                    action = it.action,
                    supportEntry = it.supportEntry,
                    supportSize = it.supportSize ?: "",
                    type = it.cardType
                )
            }
            .associateBy { it.action!! }
        LogUtils.i(
            "DecisionStoreHelper",
            "findServiceInDecision intents$decisionIntents seedlingCacheInfoMap=$intentDecisionMap"
        )

        // Every intent of either flag whose action has no stored result goes to discovery; a flag
        // 1 intent sharing an action with a stored flag 2 result reuses that result instead.
        val notFindIntentList = seedlingIntents.filter { intentDecisionMap[it.action] == null }
        LogUtils.i(
            "DecisionStoreHelper",
            "systemDecision, systemResultInfo: ${intentDecisionMap.keys} flag = 2, notFindIntentList = ${
                notFindIntentList.map { it.action }} flag = 1"
        )

        // 进行系统创单决策
        val discover = SeedlingDiscover.getInstance()
        val actionList = notFindIntentList.map { it.action }
        val systemSeedlingCacheInfos: List<SeedlingCacheInfo>
        // With nothing to discover, discovery is skipped and only stored results feed the merge
        // below.
        if (actionList.isEmpty()) {
            LogUtils.w("SeedlingDiscover", "findSystemSeedling, action is empty")
            systemSeedlingCacheInfos = emptyList()
        } else {
            LogUtils.i("SeedlingDiscover", "findSystemSeedling, start find seedling for: $actionList")
            // Local repository lookup for the remaining actions, keyed by the actions that were
            // found.
            val localRepoMap = discover.findServiceByActions(ArrayList(actionList)).toMutableMap()
            // An empty lookup does not change the flow; this block only gathers lifecycle state,
            // service count, white-info load state and granted OCS entries for the warning log.
            if (localRepoMap.isEmpty()) {
                val state = LifeCycleManager.getInstance().state
                CloudEntityManager.init()
                val whiteInfoSize = ServiceInfoRepositoryProxy().getAllServices().size
                val whiteInfoLoaded = LifeCycleManager.getInstance().isWhiteInfoLoaded
                val ocsData = OcsCacheHelper.getGrantedEntries()
                LogUtils.w(
                    "SeedlingDiscover",
                    "findSystemSeedling, state:$state \nwhite info size:$whiteInfoSize \nwhite info is loaded:$whiteInfoLoaded \nocs data: $ocsData"
                )
            }
            // The second source is passed as null, so the merge works on local results only.
            val mixResult = discover.mergeResults(localRepoMap, null)
            LogUtils.i(
                "SeedlingDiscover",
                "findSystemSeedling, local repo found: ${localRepoMap.keys}, mix data result size: ${mixResult.size}, useUPKStrategy: ${discover.strategy}"
            )
            // checkSeedlings runs on the merged list before the state filter, and only entries
            // with state 0 are kept afterwards.
            SeedlingChecker.checkSeedlings(mixResult)
            var results: List<SeedlingCacheInfo> = mixResult.filter { it.state == 0 }
            LogUtils.i("SeedlingDiscover", "findSystemSeedling, final results --> $results")
            if (StaticAndDecisionSdk.isDebug && results.isEmpty()) {
                LogUtils.i("SeedlingDiscover", "findSystemSeedling, findSeedling results is NULL !!")
            }
            // Without the fluid feature, results are further narrowed by platform version.
            if (SystemFeatureHelper.isNoFluid) {
                LogUtils.i("SeedlingDiscover", "findSystemSeedling, not support fluid feature")
                results = SeedlingDiscover.filterByPlatformVersion(results)
            }
            systemSeedlingCacheInfos = results
        }

        // Discovered entries go in first and stored results are added with putAll, so for one
        // action a stored result replaces the discovered one. Example: discovery gives A to s1 and
        // storage has A to s2; the map ends with A to s2.
        val combineSystemSeedlingInfoMap = systemSeedlingCacheInfos
            .filter { !it.action.isNullOrBlank() }
            .associateBy { it.action!! }
            .toMutableMap()
        combineSystemSeedlingInfoMap.putAll(intentDecisionMap)
        if (combineSystemSeedlingInfoMap.isEmpty()) {
            LogUtils.i("DecisionStoreHelper", "[systemDecision] findSystemSeedling result is empty")
        }
        // Service info for all merged entries, fetched once and keyed by serviceId; used below for
        // category, channel type and brand code.
        val serviceIdList = combineSystemSeedlingInfoMap.values.mapNotNull { it.serviceId }
        CloudEntityManager.init()
        val queryServiceMap = ServiceInfoRepositoryProxy().getServicesByIds(ArrayList(serviceIdList))
            .associateBy { it.serviceId }
        LogUtils.i("DecisionStoreHelper", "systemDecision, intent: " + seedlingIntents.map { it.action })
        // 获取新增的intent
        val startIntent = seedlingIntents.filterTo(ArrayList()) { it.flag == 1 }
        // 获取移除的intent
        val endIntent = seedlingIntents.filterTo(ArrayList()) { it.flag == 2 }
        var resultCode: Int
        if (startIntent.isNotEmpty()) {
            LogUtils.i("DecisionStoreHelper", "systemDecision, start combine system decision.")
            // 结合规则表结果，生成落库数据
            val combineSystemResult = startIntent.map { seedlingIntent ->
                val item = combineSystemSeedlingInfoMap[seedlingIntent.action]
                // 卡片类型为100时，按应用版本和支持的样式调整size信息
                if (item != null && item.type == 100) {
                    // springSize starts as the supportEntry bit field. The steps below clear bits
                    // depending on which size codes remain in supportSize and on platformVersion,
                    // then write both fields back into item, which changes the entry held in the
                    // merged map as well.
                    var springSize = item.supportEntry
                    // supportSize is a comma-separated list of size codes; a null or empty value
                    // gives a list holding one empty string, which matches none of the codes.
                    val sizeAndTypeList = item.supportSize.orEmpty().split(",").toMutableList()
                    LogUtils.d("NordeViaSizeAdapter") { "before adapt, springSize:$springSize, sizeList:$sizeAndTypeList" }
                    // When none of 1, 2, 3 or 5 is listed, the bits of 0xE003 are cleared.
                    // Example: supportEntry 0xE00F with sizes "7" gives 0x000C.
                    if (!sizeAndTypeList.contains("1") && !sizeAndTypeList.contains("2")
                        && !sizeAndTypeList.contains("3") && !sizeAndTypeList.contains("5")
                    ) {
                        springSize = springSize and 0xE003.inv()
                    }
                    val appVersionCode = item.platformVersion
                    // Platform versions below 1001001 drop code 6.
                    if (appVersionCode < 1001001L) {
                        sizeAndTypeList.remove("6")
                    }
                    val originalSize = item.supportEntry
                    // Code 6 also stays only while the original supportEntry is positive and has
                    // bit 0x100 set; this tests item.supportEntry, not springSize. Example:
                    // supportEntry 0x80 with sizes "6,7" leaves "7".
                    if ((originalSize <= 0 || (originalSize and 0x100) != 0x100) && sizeAndTypeList.contains("6")) {
                        sizeAndTypeList.remove("6")
                    }
                    // From platform version 2000000, leftSize counts how many of 9, 7 and 8 are
                    // listed: it starts at 3 with 9 or 2 without, and loses one for each missing 7
                    // or 8. Each missing code clears its own bits.
                    if (appVersionCode >= 2000000L) {
                        var leftSize: Int
                        if (!sizeAndTypeList.contains("9")) {
                            springSize = springSize and 0x50.inv()
                            leftSize = 2
                        } else {
                            leftSize = 3
                        }
                        if (!sizeAndTypeList.contains("7")) {
                            springSize = springSize and 8.inv()
                            leftSize--
                        }
                        if (!sizeAndTypeList.contains("8")) {
                            // A missing 8 clears 0x204, and also 0x100 unless code 6 survived the
                            // checks above.
                            springSize = springSize and 0x204.inv()
                            if (!sizeAndTypeList.contains("6")) {
                                springSize = springSize and 0x100.inv()
                            }
                            leftSize--
                        }
                        // Example: sizes "7" give 2, then 2, then 1, so 0x80 stays; sizes "5" give
                        // 2, then 1, then 0, so 0x80 is cleared.
                        if (leftSize <= 0) {
                            springSize = springSize and 0x80.inv()
                        }
                    }
                    // size被全部清空时标记为-1
                    if (springSize == 0 && item.supportEntry != 0) {
                        // -1 marks an entry whose bits were all cleared here, kept apart from an
                        // entry that started at 0, which stays 0.
                        item.supportEntry = -1
                    } else {
                        item.supportEntry = springSize
                    }
                    // The adapted size list replaces supportSize, so removed codes such as 6 no
                    // longer appear in the stored entity.
                    val sb = StringBuilder()
                    for (size in sizeAndTypeList) {
                        sb.append(size)
                        sb.append(",")
                    }
                    // Every size is followed by a comma, and the trailing commas are then trimmed.
                    // So "7,8" is stored as "7,8".
                    item.supportSize = sb.trimEnd(',').toString()
                    LogUtils.d("NordeViaSizeAdapter") { "after adapt, springSize:${item.supportEntry}, sizeList:${item.supportSize}" }
                }
                // The rule mapping is consulted only when a merged item exists; without both, the
                // intent maps to null and is filtered out before storing.
                val serviceMapping = if (item != null) actionServiceMapping[seedlingIntent.action] else null
                if (item != null && serviceMapping != null) {
                    val serviceId = item.serviceId.orEmpty()
                    val serviceInfo = queryServiceMap[serviceId]
                    // serviceCategory is 2 when bit 2 of the service's category is set and 1
                    // otherwise, including when no service info was found.
                    val providerFlag = if (serviceInfo != null && (serviceInfo.serviceCategory and 2) == 2) 2 else 1
                    // Missing service info defaults channelType to 2.
                    val channelType = serviceInfo?.channelType ?: 2
                    // seedlingType "immediate" maps to 2 and any other value, null included, to 1.
                    val channel = if (item.seedlingType == "immediate") 2 else 1
                    // useTemplate maps "notification" to 2, "desktop" to 1 and anything else to 0.
                    val seedlingStatus = when (item.useTemplate) {
                        "notification" -> {
                            2
                        }
                        "desktop" -> {
                            1
                        }
                        else -> {
                            0
                        }
                    }
                    // This is the store time; the entity's createTime field takes the intent
                    // timestamp instead.
                    val createTime = System.currentTimeMillis()
                    // extra holds the card configs JSON; null becomes an empty string and so
                    // triggers regeneration below.
                    var serviceCardConfigs = item.extra.orEmpty()
                    // 卡片配置为空时，根据服务的卡片信息重新生成并更新
                    if (serviceCardConfigs.isBlank()) {
                        LogUtils.d("SystemCardConfigUtil") { "service card configs is blank, generate from service cards" }
                        CloudEntityManager.init()
                        // Rebuilds the configs as a JSON array with one object per card holding
                        // size, the service id as type, and the card config as a nested JSON
                        // string in full_card_info. The super-channel parser below reads this same
                        // shape.
                        val serviceWithCards = SafeServiceRepository()
                            .getCardInfoByServiceId(serviceId)
                        if (serviceWithCards != null) {
                            val service = serviceWithCards.serviceEntity
                            val cardConfigList = serviceWithCards.cards.map { card ->
                                mapOf(
                                    "size" to card.size,
                                    "type" to service.serviceId,
                                    "full_card_info" to CardConfigConverter.toCardConfig(card, service.serviceId)
                                        .toJsonString()
                                )
                            }
                            val generatedConfigs = JsonUtils2.toJson(cardConfigList).orEmpty()
                            LogUtils.d("SystemCardConfigUtil") { "generated service card configs: $generatedConfigs" }
                            // The generated configs are set on the service entity and passed to
                            // getByPackageNames, whose return value is only logged; the local
                            // variable is what the rest of this intent uses.
                            service.cardConfig = generatedConfigs
                            CloudEntityManager.init()
                            val updateResult = SafeServiceRepository()
                                .getByPackageNames(arrayListOf(service))
                            LogUtils.d("SystemCardConfigUtil") { "update service result: $updateResult" }
                            serviceCardConfigs = generatedConfigs
                        } else {
                            LogUtils.w("SystemCardConfigUtil", "serviceId:$serviceId not find serviceWithCard")
                            // Without card info the configs stay empty; if super channel applies,
                            // parsing "" as a JSONArray throws, so the empty value is kept.
                            serviceCardConfigs = ""
                        }
                    }

                    // 校验是否支持超级通道
                    LogUtils.d("DataConfigListUpdater") { "checkSupportSuperChannel serviceId:$serviceId" }
                    // With no cloud config stored, a fixed id list is checked; otherwise the
                    // service id must appear in the cloud JSON's superChannelServerIdList. A
                    // missing array gives false, and any parse failure is logged and also gives
                    // false.
                    val supportSuperChannel = runCatching {
                        val cloudConfig = SharedPrefs.getStringOr("card_cloud_config", "")
                        if (cloudConfig.isEmpty()) {
                            LogUtils.v("DataConfigListUpdater", "checkSupportSuperChannel use localIds")
                            "268452006,268451910,268451911,268451909".split(",").contains(serviceId)
                        } else {
                            val superChannelIds = JSONObject(cloudConfig).optJSONArray("superChannelServerIdList")
                            val containsService = superChannelIds?.let { ids ->
                                var found = false
                                // Linear scan comparing each entry as a string with the service
                                // id.
                                for (i in 0 until ids.length()) {
                                    if (ids.optString(i) == serviceId) {
                                        found = true
                                        break
                                    }
                                }
                                found
                            }
                            LogUtils.d("DataConfigListUpdater") { "superChannelServerIdList:$superChannelIds, contains:$containsService" }
                            containsService ?: false
                        }
                    }.onFailure {
                        LogUtils.e("DataConfigListUpdater", "checkSupportSuperChannel error:$it")
                    }.getOrDefault(false)
                    if (supportSuperChannel) {
                        LogUtils.i("DecisionStoreHelper", "checkSupportSuperChannel id: $serviceId")
                        val superChannelCards = ArrayList<CardSizeConfig>()
                        // Every card object is re-read and its CardConfig flagged
                        // supportSuperChannel. Any failure, including a null from fromJson hitting
                        // !!, aborts the whole rewrite and leaves the configs as they were.
                        val parseResult = runCatching {
                            val array = JSONArray(serviceCardConfigs)
                            if (array.length() > 0) {
                                val length = array.length()
                                for (i in 0 until length) {
                                    val jsonObject = array.getJSONObject(i)
                                    val size = jsonObject.optInt("size")
                                    val type = jsonObject.optInt("type")
                                    val fullCardInfo = jsonObject.optString("full_card_info")
                                    val config = JsonUtils2.fromJson<CardConfig>(fullCardInfo, CardConfig::class.java)!!
                                    config.supportSuperChannel = true
                                    superChannelCards.add(CardSizeConfig(size, type, config))
                                }
                            }
                        }
                        if (parseResult.exceptionOrNull() != null) {
                            LogUtils.i("DecisionStoreHelper", "checkSupportSuperChannel praise error: $serviceId")
                        } else {
                            // The rewritten array puts the service id in type, not the integer
                            // type parsed into CardSizeConfig.
                            serviceCardConfigs = JsonUtils2.toJson(superChannelCards.map {
                                mapOf(
                                    "size" to it.size,
                                    "type" to serviceId,
                                    "full_card_info" to it.config.toJsonString()
                                )
                            }).orEmpty()
                        }
                    } else {
                        LogUtils.d("DecisionStoreHelper") { "not support super channel, serviceId: ${item.serviceId}" }
                    }

                    val brandCode = serviceInfo?.brandCode
                    // When no group priority is found for the service, "4" is used.
                    val groupPriority = GroupPriorityUtils.getGroupPriority(serviceId) ?: "4"
                    val privilegeConfig = SharedPrefs.getString("privilege_config")
                    // switchType is 1 when no privilege config is stored or it does not contain
                    // the id, and 0 when it does. This is a plain substring test on the stored
                    // string, so any occurrence of the id text counts.
                    val switchType = if (privilegeConfig != null) {
                        if (!privilegeConfig.contains(serviceId)) 1 else 0
                    } else {
                        1
                    }
                    // remindControl is 1 only for a non-blank id found by substring in
                    // remind_cloud_config, and 2 otherwise, including when nothing is stored.
                    val remindControl = if (!serviceId.isBlank()
                        && SharedPrefs.getString("remind_cloud_config")?.contains(serviceId) == true
                    ) 1 else 2
                    // preload is true only for a non-blank id in the supported card id list; a
                    // null list gives false.
                    val preload = !serviceId.isBlank()
                            && getSupportedCardIds()?.contains(serviceId) == true
                    // These five values travel together as one JSON string in sgExtraInfo.
                    val extraInfo = JsonUtils2.toJson(
                        mapOf(
                            "remindControl" to remindControl,
                            "group_priority" to groupPriority,
                            "preload" to preload,
                            "brand_code" to brandCode,
                            "switchType" to switchType
                        )
                    )
                    // Per-intent values come from seedlingIntent and per-service values from item;
                    // the literals, such as SYSTEM_POLICY, available 1, expireTime 240 and
                    // rebootClean 1, are the same for every result built here.
                    SystemResultEntity(
                        serviceId = serviceId,
                        serviceInstanceId = seedlingIntent.serviceInstanceId ?: "",
                        cardType = item.type,
                        supportSize = item.supportSize,
                        score = serviceMapping.score ?: 0.0f,
                        supportEntry = item.supportEntry,
                        param = seedlingIntent.data,
                        timestamp = seedlingIntent.timestamp,
                        intentSrc = seedlingIntent.toString(),
                        capabilityId = "",
                        hostPackage = item.hostName,
                        version = item.versionCode,
                        name = item.name,
                        url = item.url,
                        subDomain = item.subDomain,
                        available = 1,
                        isParamsSendToSeedling = 0,
                        policyName = "SYSTEM_POLICY",
                        cannotFenroLia = 1,
                        intentCategory = -1,
                        expireTime = 240L,
                        createTime = seedlingIntent.timestamp,
                        forceRebuildSeedling = 0,
                        serviceCategory = providerFlag,
                        channelType = channelType,
                        rebootClean = 1,
                        seedlingType = channel,
                        useTemplate = seedlingStatus,
                        seedlingCardOptions = seedlingIntent.seedlingCardOptions,
                        businessData = seedlingIntent.options,
                        instanceId = seedlingIntent.instanceId,
                        action = seedlingIntent.action,
                        storeTime = createTime,
                        utraceContext = null,
                        cardConfig = serviceCardConfigs,
                        sgExtraInfo = extraInfo,
                        isSupportMultiInstance = if (seedlingIntent.isSupportMultiInstance) 1 else 0
                    )
                } else {
                    null
                }
            }
            // Intents without a merged item or rule mapping are dropped here.
            val systemResults = combineSystemResult.filterNotNull()
            LogUtils.i("DecisionStoreHelper", "systemDecision, combine system result: " + systemResults.map { it.serviceId })
            // The code returned by the store becomes the batch's result code unless a delete
            // follows.
            resultCode = DecisionStoreHelper.start(systemResults)
            // 决策完成清理缓存
            removeCacheIntents(startIntent)

            // 埋点：系统intent到决策结果
            val errorIntents = ArrayList<JSONObject>()
            // Tracking covers every intent in the batch, flag 2 ones included. An intent lands in
            // errorMap when no stored entity has its action, so any flag 2 intent whose action has
            // no start result counts as an error.
            val allIntents = ArrayList<JSONObject>()
            val resultActions = systemResults.map { it.action }
            for (intent in seedlingIntents) {
                val intentObject = JSONObject()
                intentObject.put("action", intent.action)
                intentObject.put("flag", intent.flag)
                allIntents.add(intentObject)
                if (!resultActions.contains(intent.action)) {
                    errorIntents.add(intentObject)
                }
            }
            val application = LifeCycleManager.getApplication()
            // Commas in the service id list are replaced by underscores, so [a, b] is sent as [a_
            // b].
            TrackUtil.trackEvent(
                application,
                "system_intent_to_decision",
                mapOf(
                    "intent" to allIntents.toString(),
                    "decision" to systemResults.map { it.serviceId }.toString().replace(",", "_", true),
                    "errorMap" to errorIntents.toString()
                )
            )
        } else {
            LogUtils.i("DecisionStoreHelper", "systemDecision, startIntent is empty.")
            // 1 is the code for a batch with no flag 1 intents.
            resultCode = 1
        }
        if (endIntent.isNotEmpty()) {
            // 删除结果中的系统决策，并且清理缓存
            LogUtils.i("DecisionStoreHelper", "systemDecision, start delete system decision.")
            // Service ids come from the merged map, so an action with neither a stored nor a
            // discovered result contributes no id.
            val endServiceIdList = endIntent.mapNotNull {
                val result = combineSystemSeedlingInfoMap[it.action]
                result?.serviceId
            }
            val deleteNum = DecisionStoreHelper.deleteSystemDecision(
                endServiceIdList,
                endIntent,
                combineSystemSeedlingInfoMap
            )
            // Delete count mapping: any positive count gives 0, zero gives 2 and a negative count
            // gives 5. Example: deleting 3 rows gives 0.
            resultCode = if (deleteNum > 0) {
                0
            } else if (deleteNum == 0) {
                2
            } else {
                5
            }
            // 清理缓存
            removeCacheIntents(endIntent)
        } else {
            LogUtils.i("DecisionStoreHelper", "systemDecision, endIntent is empty.")
        }
        LogUtils.i(TAG, "storeResult is $resultCode, " + "seedlingIntents size:${seedlingIntents.size}")
        // 收件反馈
        sendReceipt(intentData, resultCode, seedlingIntents, pendingIntent)

        // Only the first intent is logged, while sendReceipt reports the last one.
        val seedlingAction = seedlingIntents[0].action
        val globalTimeStamp = seedlingIntents[0].timestamp
        LogUtils.i(
            TAG,
            "pendingIntent：$pendingIntent, storeResult:$resultCode，action：$seedlingAction,timestamp:$globalTimeStamp"
        )
    }

    /**
     * timestamp, action and flag are required; a missing key or wrong type throws JSONException.
     * data, options and card_options are null when absent, serviceInstanceId becomes "" and
     * isSupportMultiInstance becomes false.
     */
    @Throws(JSONException::class)
    fun parseSeedlingIntent(item: JSONObject): SeedlingIntent {
        val timestamp = item.getLong("timestamp")
        val action = item.getString("action")
        val flag = item.getInt("flag")
        val data: String? = item.optString("data", null)
        val options: String? = item.optString("options", null)
        val cardOptions: String? = item.optString("card_options", null)
        // optLong returns 0 for a missing key, so instanceId is 0 here rather than null.
        val instanceId: Long? = item.optLong("instance_id")
        val serviceInstanceId = item.optString("serviceInstanceId")
        val isSupportMultiInstance = item.optBoolean("isSupportMultiInstance")
        return SeedlingIntent(
            timestamp,
            action,
            flag,
            data,
            options,
            cardOptions,
            instanceId,
            serviceInstanceId,
            isSupportMultiInstance
        )
    }

    /**
     * Null intentData sends nothing, even when a PendingIntent is given. With a "reply" binder the
     * result goes by Messenger as a message with what 0; otherwise the PendingIntent, if any, is
     * sent with the result code. Failures such as a RemoteException from the Messenger are logged
     * and swallowed, so the caller never sees them.
     */
    fun sendReceipt(
        intentData: Bundle?,
        result: Int,
        seedlingIntents: List<SeedlingIntent>?,
        pendingIntent: PendingIntent?
    ) {
        LogUtils.d(TAG) { "[receiptMessage] start" }
        if (intentData == null) {
            LogUtils.i(TAG, "[receiptMessage] end because intentData is null!")
            return
        }
        runCatching {
            val binder = intentData.getBinder("reply")
            if (binder != null) {
                val messenger = Messenger(binder)
                // 创建返回消息对象
                val msg: Message = Message.obtain()
                // The reply bundle always holds resultCode; intent fields are added only for a
                // non-empty list.
                msg.what = 0
                val bundle = Bundle()
                bundle.putInt("resultCode", result)
                if (!seedlingIntents.isNullOrEmpty()) {
                    // The last intent of the batch, not the first, describes the batch in the
                    // reply.
                    val seedlingIntent = seedlingIntents.last()
                    bundle.putString("action", seedlingIntent.action)
                    bundle.putInt("flag", seedlingIntent.flag)
                    bundle.putLong("timestamp", seedlingIntent.timestamp)
                    bundle.putString("serviceInstanceId", seedlingIntent.serviceInstanceId)
                    bundle.putBoolean("isSupportMultiInstance", seedlingIntent.isSupportMultiInstance)
                    LogUtils.d(TAG) { "[receiptMessage] call reply, intent: $seedlingIntent" }
                }
                msg.data = bundle
                messenger.send(msg)
                LogUtils.d(TAG) { "[receiptMessage] send message: $msg, result code:$result" }
            } else {
                pendingIntent?.send(result)
                LogUtils.d(TAG) { "[receiptMessage] send pendingIntent result code: $result" }
            }
            LogUtils.d(TAG) { "[receiptMessage] end!" }
        }.onFailure {
            LogUtils.e(TAG, "[receiptMessage] throw error: ${it.message}")
        }
    }

    @Throws(JSONException::class)
    fun removeCacheIntents(seedlingIntents: ArrayList<SeedlingIntent>) {
        LogUtils.i(
            TAG,
            "[removeCacheIntent] Remove intent cache from SharedPreferences, the list is : ${seedlingIntents.map { it.action }}"
        )
        for (seedlingIntent in seedlingIntents) {
            removeCacheIntent(seedlingIntent)
        }
        LogUtils.i(TAG, "[removeCacheIntent] remove end...")
    }

    @Throws(JSONException::class)
    fun removeCacheIntent(seedlingIntent: SeedlingIntent?) {
        if (seedlingIntent != null) {
            // 过滤掉action和时间戳都相同的缓存
            val remainingCache = SharedPrefs.getStringSet(LinkedHashSet()).orEmpty().filterNot {
                val cachedIntent = parseSeedlingIntent(JSONObject(it))
                cachedIntent.action == seedlingIntent.action && cachedIntent.timestamp == seedlingIntent.timestamp
            }.toSet()
            // When edit() returns null, nothing is written.
            SharedPrefs.edit()?.putStringSet("cacheIntent", remainingCache)?.apply()
        }
    }

    /*
    * 移除决策
    * */
    @JvmStatic
    fun removeDecisionResult(packageNames: List<String>?, cardTypeList: List<String>?, lastServiceId: Long?) {
        // Does nothing but log when both lists are null or empty; either list alone is enough to
        // proceed.
        if (!packageNames.isNullOrEmpty() || !cardTypeList.isNullOrEmpty()) {
            LogUtils.i(TAG, "removeDecisionResult," + "packageNames is" + packageNames + "," + "cardTypeList is " + cardTypeList)
            if (!packageNames.isNullOrEmpty()) {
                LogUtils.i(TAG, "removeDecisionResults, pkgs: $packageNames")
                LogUtils.i("DecisionStoreHelper", "deleteSystemItemsByPkg, pkg: $packageNames")
                CloudEntityManager.init()
                val systemResultDao = CloudEntityManager.systemResultDao()
                var deleteNum: Int
                // After a reboot every system result is cleared, whatever the packages; otherwise
                // rows of the given host packages and expired rows are deleted and their counts
                // summed, then boot-expired items are handled, without adding their count.
                if (BootStateHelper.isReboot()) {
                    LogUtils.d("DecisionStoreHelper") { "deleteSystemItemsByPkg, device rebooted, delete all items" }
                    deleteNum = systemResultDao.clearSystemResults()
                    LogUtils.i("DecisionStoreHelper", "deleteSystemItemsByPkg is reboot, deleteNum: $deleteNum")
                } else {
                    deleteNum = systemResultDao.deleteByHostPackages(packageNames)
                    LogUtils.d("DecisionStoreHelper") { "deleteSystemItemsByPkg, deleteNum: $deleteNum" }
                    // Expiry is checked against both wall-clock time and elapsed time since boot.
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    deleteNum += systemResultDao.deleteExpiredResults(System.currentTimeMillis(), elapsedRealtime)
                    LogUtils.i("DecisionStoreHelper", "deleteSystemItemsByPkg deleteExpiredItems, deleteNum: $deleteNum")
                    DecisionStoreHelper.deleteBootExpiredItems(systemResultDao, elapsedRealtime, "deleteSystemItemsByPkg")
                }
                // The reboot flag is reset after either branch, so only the first call after a
                // reboot clears everything.
                BootStateHelper.resetRebootFlag()
                // Listeners are notified when anything was deleted or DecisionStoreHelper reports
                // a pending notification.
                if (deleteNum <= 0 && !DecisionStoreHelper.needNotify()) {
                    LogUtils.i("DecisionStoreHelper", "deleteSystemItemsByPkg, no changed")
                } else {
                    LogUtils.i("DecisionStoreHelper", "execute delete, deleteNum: $deleteNum")
                    DecisionStoreHelper.notifyResultChanged()
                }
            }
            // The card type path runs on its own and also runs when packages were given.
            if (!cardTypeList.isNullOrEmpty()) {
                LogUtils.i(TAG, "removeDecisionResults, serviceTypes: $cardTypeList")
                DecisionStoreHelper.deleteServiceCardConfigsIfNeeded(cardTypeList, lastServiceId)
            }
            return
        }
        LogUtils.i(TAG, "removeDecisionResult packageNames is isNullOrBlank and cardTypeList is isNullOrBlank")
    }

    @Throws(JSONException::class)
    fun saveCacheIntent(item: JSONObject) {
        LogUtils.i(
            TAG,
            "[saveCacheIntent] Save seedlingIntent to sharedPreferences, the item is : " + item.getString("action")
        )
        LogUtils.i(TAG, "[filterCacheIntent] filter intent " + item.getString("action"))
        // 移除相同action的旧缓存
        try {
            val seedlingIntent = parseSeedlingIntent(item)
            for (cache in SharedPrefs.getStringSet(LinkedHashSet()).orEmpty()) {
                val cachedIntent = parseSeedlingIntent(JSONObject(cache))
                if (cachedIntent.action == seedlingIntent.action) {
                    LogUtils.i(TAG, "[filterCacheIntent] remove $cache from SharedPreferences.")
                    // The cached entry's own action and timestamp are used, so exactly that entry
                    // is removed.
                    removeCacheIntent(cachedIntent)
                }
            }
        } catch (e: JSONException) {
            LogUtils.e(TAG, "[filterCacheIntent] cache exception: ${e.message}")
        }
        val value = item.toString()
        // The set is read again after the removals so the removed entries are not written back;
        // identical JSON strings collapse into one set entry.
        val cacheSet = SharedPrefs.getStringSet(LinkedHashSet()).orEmpty().toMutableSet()
        cacheSet.add(value)
        SharedPrefs.edit()?.putStringSet("cacheIntent", cacheSet)?.apply()
        LogUtils.i(TAG, "[saveCacheIntent] save data")
    }
}
