/*
 * Looks up seedling entries for a single service id or for many action names and fills in their
 * host, entry and size fields from SeedlingInfo records. The data comes from the local card
 * repository, the data manager's software cache and the service and card mapping tables.
 * findSeedling compares the cloud and local versions to pick one, and falls back to the mapping
 * tables when neither is found. findSeedlings gathers local results per action, fills the gaps
 * from the mappings and passes everything to QueryCloudResult. It then merges the local and cloud
 * lists, records not-found and non-zero-state entries through TrackUtil, and finishes in
 * handleResult. One instance is shared through getInstance, and the strategy field chooses the
 * branch taken in findSeedling, mergeResults and handleResult.
 */
package com.garsatia.server.content.discover.discover

import android.annotation.SuppressLint
import android.app.Application
import context.AppContextHolder
import com.garsatia.server.common.utils.LightOsUtils
import com.oplus.ums.common.logger.LogUtils2 as LogUtils
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.oplus.ums.common.track.TrackUtil
import com.garsatia.server.content.discover.net.QueryCloudResult
import com.garsatia.server.content.discover.utils.VersionUtils
import com.garsatia.server.repository.db.service_govern_db.entity.SeedlingInfo
import com.garsatia.server.content.servicecore.StaticAndDecisionSdk
import cloud.CloudEntityManager as DataManager
import app.repository.dao.SafeServiceRepository
import com.garsatia.server.repository.support.SeedlingInfoLookup
import filterdata.SeedlingChecker
import app.seedling.SeedlingCacheInfo as SeedlingData
import org.json.JSONObject

class SeedlingDiscover {
    /**
     * Branch selector read by findSeedling, handleResult and mergeResults. Value 1 takes the
     * cloud-first paths, 2 the local-first paths; any other value makes mergeResults return an
     * empty list.
     */
    val strategy = 1
    val application: Application = AppContextHolder.getApplication()
    /**
     * Local card store used by findServiceCacheInfo and findServiceByActions.
     */
    val repository = SafeServiceRepository()
    /**
     * Source of the SeedlingInfo records that supply the appPackage, supportEntry and supportSize
     * overrides.
     */
    private val seedlingInfoLookup = SeedlingInfoLookup()

    /**
     * Holds the shared instance and the stateless list filters, which findSeedlings calls without
     * going through an instance.
     */
    companion object SeedlingFilter {
        private const val TAG = "SeedlingDiscover"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SeedlingDiscover? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two threads from each building one.
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: SeedlingDiscover().also { instance = it }
        }

        // Drops an entry only when both conditions hold: platformVersion is at least 2000000 and
        // supportSize contains 7, 8 or 9. The check is a substring test on the raw string. For
        // example, platformVersion 2000000 with "1,7" is removed, while 1999999 with "1,7" is
        // kept.
        fun filterByPlatformVersion(list: List<SeedlingData>): List<SeedlingData> = list.filter {
            val result = (it.platformVersion >= 2000000L
                    && (it.supportSize.orEmpty().contains("7") ||
                        it.supportSize.orEmpty().contains("8") ||
                        it.supportSize.orEmpty().contains("9"))
                    ).also { result ->
                if (result) {
                    LogUtils.i(TAG, "filter serviceId:${it.serviceId} platformVersion ${it.platformVersion}")
                }
            }
            // filter keeps what returns true, so the match is negated to remove the matched
            // entries.
            result.not()
        }

        // A null input gives an empty map. Each action's list goes through the optional
        // platform-version filter and the state == 0 filter, then it is regrouped by serviceId.
        fun filterResult(originalResult: Map<String, List<SeedlingData>>?): MutableMap<String, List<SeedlingData>> {
            val result: MutableMap<String, List<SeedlingData>> = mutableMapOf()
            originalResult?.forEach { (action, originList) ->
                var filteredList: List<SeedlingData> = originList
                //过滤platformVersion
                if (SystemFeatureHelper.isNoFluid) {
                    filteredList = filterByPlatformVersion(filteredList)
                }
                filteredList = filteredList.filter { it.state == 0 }
                // groupBy keeps groups in first-seen order. A serviceId that appears more than
                // once is sorted ascending by platformVersion, then minHostVersion, then
                // versionCode, so the highest of these ends up last in its group.
                val groupedList = filteredList.groupBy { it.serviceId }.flatMap { (_, list) ->
                    list.toMutableList().let { sameServiceList ->
                        if (sameServiceList.size > 1) {
                            sameServiceList.sortedWith(
                                compareBy<SeedlingData> { it.platformVersion }
                                    .thenBy { it.minHostVersion }
                                    .thenBy { it.versionCode }
                            )
                        } else {
                            list
                        }
                    }
                }
                // Actions whose lists become empty after filtering are left out of the result
                // entirely, not kept as empty keys.
                if (groupedList.isNotEmpty()) {
                    result[action] = groupedList
                }
            }
            LogUtils.i(TAG, "filterResult:  ${result.keys}")
            return result
        }

        // Runs SeedlingChecker.checkSeedlings over each action's list. findSeedlings calls this
        // before filterResult, which keeps only entries whose state is 0.
        fun checkResults(result: Map<String, List<SeedlingData>>?) {
            result?.forEach { (action, results) ->
                SeedlingChecker.checkSeedlings(results)
                if (results.isNotEmpty()) {
                    LogUtils.d(TAG) { "Original id list $action to ${results.map { it.serviceId }}" }
                }
            }
        }
    }

    /**
     * 查找Seedling
     *
     * @param serviceId 服务ID
     * @param action 目标服务的Action
     * @param versionCode 目标服务的版本号
     * @return 查询结果
     */
    suspend fun findSeedling(
        serviceId: String,
        callerPackage: String? = null,
        action: String? = null,
        versionCode: Long = -1L
    ): SeedlingData? {
        // result stays null when neither branch matches, which then leads into the mapping-table
        // fallback below.
        var result: SeedlingData? = null
        LogUtils.i(TAG, "findSeedling: useUPKStrategy->$strategy")
        // Because strategy is 1, the cloud-first lookup runs. Branch 2 tries the local cache first
        // and then the first valid cloud entry that passes VersionUtils.filterByVersion.
        when (strategy) {
            1 -> {
                result = findSeedlingMainlyCloud(serviceId, versionCode)
            }

            2 -> {
                result = findServiceCacheInfo(serviceId)?.let { filterService(it) }
                if (result == null) {
                    result = filterValidServices(
                        DataManager.getInstance().softwareCacheInfoProvider.queryService(serviceId)
                    )
                        .let { VersionUtils.filterByVersion(it, versionCode) }
                        .firstOrNull()
                }
            }
        }

        LogUtils.i(TAG, "findSeedling result:$result")

        var info: SeedlingInfo? = null
        // The fallback is used only when srvMappingDao has a row for this serviceId. It then
        // builds an entry from that service's SeedlingInfo, using the caller's package and action.
        if (result == null) {
            val mapping = DataManager.getInstance().srvMappingDao.findByServiceId(serviceId)
            if (!mapping.isNullOrEmpty()) {
                info = seedlingInfoLookup.findSeedlingInfo(serviceId)
                if (info != null) {
                    result = buildResult(info, callerPackage, action)
                }
            }
        }
        if (result == null) {
            LogUtils.i(TAG, "findSeedling result get failed,serviceId:$serviceId")
            return null
        }

        // Post-processing step. info is reused when the fallback already fetched it, otherwise it
        // is looked up by the result's serviceId. If no SeedlingInfo exists, the call returns null
        // even though an entry was found.
        if (strategy != 2) {
            LogUtils.info("handleResult result:${result.serviceId} info:${info?.serviceId}")
            val topInfo = info ?: seedlingInfoLookup.findSeedlingInfo(result.serviceId.orEmpty()) ?: return null
            val cardType = result.type
            // Card type 100 keeps its own hostName and supportEntry; only its supportSize is
            // adjusted below.
            if (cardType != 100) {
                result.hostName = topInfo.appPackage
                // The AND keeps only the bits of info.supportEntry that are also set in 0x9003.
                // Only a supportEntry of exactly 0 in the info is replaced with 3.
                result.supportEntry = 0x9003 and topInfo.supportEntry
                if (topInfo.supportEntry == 0) {
                    LogUtils.i(TAG, "seedling info supportEntry is ${topInfo.supportEntry},need change 3")
                    result.supportEntry = 3
                }
                LogUtils.d(TAG) { "seedling info:$topInfo, result:$result" }
            }
            // Entries at platform version 2000000 or above use the plain merge. Lower versions
            // also get back any 7, 8 or 9 sizes that their own list had.
            result.supportSize = if (result.platformVersion >= 2000000L) {
                mergeSupportSize(cardType, result.supportSize.orEmpty(), topInfo.supportSize)
            } else {
                appendSupportEntries(cardType, result.supportSize.orEmpty(), topInfo.supportSize)
            }
            return result
        }

        LogUtils.warn("find result failed:${result.serviceId}")
        return result
    }

    /**
     * Takes the first cloud entry that passes filterValidServices and VersionUtils.filterByVersion
     * for versionCode, then compares it with the local cache entry when both exist.
     */
    suspend fun findSeedlingMainlyCloud(serviceId: String, versionCode: Long): SeedlingData? {
        LogUtils.i(TAG, "findSeedlingMainlyCloud  serviceId:$serviceId")
        var result = filterValidServices(
            DataManager.getInstance().softwareCacheInfoProvider.queryService(serviceId)
        )
            .let { VersionUtils.filterByVersion(it, versionCode) }
            .firstOrNull()

        val localResult = findServiceCacheInfo(serviceId)?.let { filterService(it) }
        LogUtils.i(TAG, "findSeedling localResult:$localResult")
        if (result != null) {
            if (localResult != null) {
                // The local entry wins whenever it is not older, which includes an exact tie. When
                // it wins, it is given the cloud entry's extra so that field stays current.
                if (!checkNeedUpdate(localResult, result)) {
                    LogUtils.i(TAG, "findSeedling serviceId: $serviceId, local result is newer, use local result.")
                    localResult.extra = result.extra
                    result = localResult
                }
            }
        } else {
            // With no cloud entry the local one is returned as is, and it can itself be null.
            LogUtils.i(TAG, "findSeedling serviceId: $serviceId, cloud result is null, use local result.")
            result = localResult
        }
        return result
    }

    // The local result needs an update when the cloud one is newer by platform version, then min host version, then version.
    private fun checkNeedUpdate(local: SeedlingData, cloud: SeedlingData): Boolean {
        val cloudPlatformVersion = cloud.platformVersion
        val localPlatformVersion = local.platformVersion
        val localMinHostVersion = local.minHostVersion
        val localVersion = local.versionCode
        val cloudMinHostVersion = cloud.minHostVersion
        val cloudVersion = cloud.versionCode
        // True only when cloud is strictly greater when comparing platformVersion, then
        // minHostVersion, then versionCode. For example, local (2000000, 5, 10) against cloud
        // (2000000, 5, 11) gives true, and equal triples give false.
        val needUpdate = !(localPlatformVersion >= cloudPlatformVersion
                && (localPlatformVersion != cloudPlatformVersion || localMinHostVersion >= cloudMinHostVersion)
                && (localPlatformVersion != cloudPlatformVersion || localMinHostVersion != cloudMinHostVersion
                || localVersion >= cloudVersion))
        LogUtils.i(
            TAG,
            "[checkNeedUpdate] serviceId: ${local.serviceId} , localPlatformVersion:$localPlatformVersion" +
                    " , localMinHostVersion:$localMinHostVersion , localVersion:$localVersion" +
                    " ; cloudPlatformVersion:$cloudPlatformVersion , cloudMinHostVersion:$cloudMinHostVersion" +
                    " , cloudVersion:$cloudVersion ; check result is(need update?) : $needUpdate"
        )
        return needUpdate
    }

    fun findServiceCacheInfo(serviceId: String): SeedlingData? {
        // The card is built with an empty action string, since a lookup by id has no action to
        // attach.
        val result = repository.getCardInfoByServiceId(serviceId)?.buildEntityWithAction("")
        LogUtils.info("findServiceCacheInfoById, id=$serviceId, result=$result")
        return result
    }

    fun filterService(result: SeedlingData): SeedlingData? {
        // Only a check code of 0 keeps the entry; any other code returns null.
        if (SeedlingChecker.checkSeedling(result) == 0) {
            LogUtils.i(TAG, "filterServiceResult:  serviceId = ${result.serviceId}")
            return result
        }
        LogUtils.i(TAG, "filterServiceResult:  serviceId = ${result.serviceId}")
        return null
    }

    fun filterValidServices(list: List<SeedlingData>): List<SeedlingData> {
        // checkSeedlings is called before filtering so that it can set state (its error code) on each entry.
        // Only entries left at 0 survive.
        SeedlingChecker.checkSeedlings(list)
        val validList = list.filter { it.state == 0 }
        LogUtils.i(TAG, "filterServiceResult:  validList = $validList")
        return validList
    }

    /**
     * Fields not taken from info are filled positionally with zeros, nulls and -1. The action is
     * passed twice, the second time with null replaced by an empty string.
     */
    fun buildResult(info: SeedlingInfo, callerPackage: String?, action: String?): SeedlingData {
        return SeedlingData(
            info.serviceId, 0L, null, null, callerPackage, action,
            info.supportEntry, info.supportSize, info.cardType, 0L, info.appPackage,
            null, 0L, -1, action ?: "", null
        )
    }

    // cardType 100 keeps only the sizes both sides support; other cards take the seedling info's sizes.
    fun mergeSupportSize(cardType: Int, supportSize: String, infoSupportSize: String): String {
        // For every type other than 100, the info list replaces the entry's own list completely.
        if (cardType != 100) {
            LogUtils.d(TAG) { "mergeSupportSize: use seedling info supportSize" }
            return infoSupportSize
        }
        // Order follows the entry's list. For example, "1,2,7" merged with "2,7,9" gives "2,7".
        val merged = supportSize.split(",")
            .intersect(infoSupportSize.split(",").toSet())
            .joinToString(",")
        LogUtils.d(TAG) { "mergeSupportSize: $supportSize, $infoSupportSize -> $merged" }
        return merged
    }

    /**
     * Starts from mergeSupportSize, then appends 7, 8 or 9 when the entry's own string has the
     * digit and the info string lacks it. For example, type 50 with "1,7" and info "1,2" gives
     * "1,2,7"; type 100 with the same inputs gives "1,7".
     */
    fun appendSupportEntries(cardType: Int, supportSize: String, infoSupportSize: String): String {
        var result = mergeSupportSize(cardType, supportSize, infoSupportSize)
        if (supportSize.contains("7") && !infoSupportSize.contains("7")) {
            result += ",7"
        }
        if (supportSize.contains("8") && !infoSupportSize.contains("8")) {
            result += ",8"
        }
        if (supportSize.contains("9") && !infoSupportSize.contains("9")) {
            result += ",9"
        }
        return result
    }

    fun findServiceByActions(actions: ArrayList<String>): Map<String, List<SeedlingData>> {
        val actionsSet = actions.toSet()
        // On a light OS build, the requested strings are looked up as package names. Each card is
        // keyed by its whole stored action field.
        return if (LightOsUtils.isLightOs(application)) {
            LogUtils.i(
                TAG,
                "findServiceByActionsOnLight actionsSet size:${actionsSet.size}, actionsSet\uff1a$actionsSet"
            )
            if (actionsSet.isEmpty()) {
                LogUtils.w(TAG, "findServiceByActionsOnLight actionsSet size is empty!")
                emptyMap()
            } else {
                repository.getCardInfosByPackageNames(actionsSet.toMutableList())
                    .map { it.buildEntityWithAction(it.serviceEntity.action) }
                    .groupBy { it.action.orEmpty() }
            }
        } else {
            LogUtils.i(
                TAG,
                "findServiceByActionsOnFull actionsSet size:${actionsSet.size}, actionsSet\uff1a$actionsSet"
            )
            if (actionsSet.isEmpty()) {
                LogUtils.w(TAG, "findServiceByActionsOnFull actionsSet size is empty!")
                emptyMap()
            } else {
                // A single action is fetched by name; several actions load every card and filter
                // in memory.
                val entries = if (actionsSet.size == 1) {
                    repository.getCardInfosByName(actionsSet.first())
                } else {
                    repository.getAllCardInfos()
                }
                // A card's action field is split on commas, and one entity is built for each
                // requested action it lists. For example, a field "a,b,c" with requests {a,c}
                // yields entities keyed a and c.
                entries.flatMap { entry ->
                    entry.serviceEntity.action.split(",")
                        .filter { actionsSet.contains(it) }
                        .map { entry.buildEntityWithAction(it) }
                }.groupBy { it.action.orEmpty() }
            }
        }
    }

    /**
     * 查找Seedlings
     */
    suspend fun findSeedlings(
        actions: List<QueryInfo>,
        grouped: Boolean
    ): List<SeedlingData> {
        if (actions.isEmpty()) {
            LogUtils.d(TAG) { "findSeedling, actions is Empty." }
            return emptyList()
        }
        LogUtils.i(TAG, "findSeedling, start find seedling for: $actions")
        // Local lookup first. Actions missing here, or mapped to an empty list, are then resolved
        // through the mapping tables.
        val resultMap = findAction(actions)

        val actionsNeedQueryCloud = findNeedCloudActions(actions, resultMap)

        if (actionsNeedQueryCloud.isNotEmpty()) {
            /*
            * 根据ServiceId，查询SeedlingFilter，获取最新能力数据；
            * 根据CardId，获取对应ServiceId及其Action，查询SeedlingFilter，获取最新能力数据
            * */
            resultMap.putAll(findSrvSeedlingList(actionsNeedQueryCloud))
            // Card-mapping results are added after service-mapping results, so for an action found
            // in both, the card result replaces the service one.
            resultMap.putAll(findCardSeedlingList(actionsNeedQueryCloud))
        }

        LogUtils.i(TAG, "local repo found: ${resultMap.keys},after pocketBottomCards: ${resultMap.keys}")

        // QueryCloudResult gets copies of the action list and of the map with mutable lists, so
        // the changes it makes do not reach resultMap.
        val cloudResult = QueryCloudResult.getResult(ArrayList(actions), LinkedHashMap(resultMap.mapValues { it.value.toMutableList() }), grouped)
        var localResult: Map<String, List<SeedlingData>> = resultMap
        var cloudFoundResult: Map<String, List<SeedlingData>> = emptyMap()
        var cloudFilteredResult: Map<String, List<SeedlingData>> = emptyMap()
        val localFilteredResult: Map<String, List<SeedlingData>>
        // With no cloud result, only the local map is checked and filtered, and
        // cloudFilteredResult stays empty for the merge.
        if (cloudResult == null) {
            checkResults(localResult)
            localFilteredResult = filterResult(localResult)
        } else {
            localResult = cloudResult.markFinalLocalResult
            cloudFoundResult = cloudResult.markFinalCloudResult
            localFilteredResult = cloudResult.validFinalLocalResult
            cloudFilteredResult = cloudResult.validFinalCloudResult
        }
        //合并结果
        val finalResult = mergeResults(localFilteredResult, cloudFilteredResult)
        LogUtils.i(TAG, "findSeedling,mix data size:${finalResult.size}, finalResult = $finalResult")

        val errorList = mutableListOf<JSONObject>()
        //没有取到的标1
        val foundActions = (localResult.keys + cloudFoundResult.keys).distinct()
        val notFoundSet = actions.filter {
            foundActions.contains(it.action).not()
        }

        // Each action not found is reported with errorCode 1 and an empty serviceID.
        notFoundSet.forEach {
            val errorInfo = JSONObject()
            errorInfo.put("action", it.action)
            errorInfo.put("serviceID", "")
            errorInfo.put("errorCode", 1)
            errorList += errorInfo
        }

        LogUtils.i(TAG, "final results --> " + finalResult.map { it.action })

        (cloudFoundResult.values.flatten() + localResult.values.flatten())
            .distinct()
            .filter { it.state != 0 }
            .forEach {
                val errorInfo = JSONObject()
                errorInfo.put("action", it.action)
                errorInfo.put("serviceID", it.serviceId)
                errorInfo.put("versionCode", it.versionCode)
                errorInfo.put("errorCode", it.state)
                errorList += errorInfo
            }

        if (grouped.not()) {
            val errorMap = errorList.associate { it.optString("serviceID") to it.optInt("errorCode") }
        }

        val actionAndIdMap = mutableMapOf<String?, String?>()
        // When several results share an action, the map keeps the serviceId of the last one.
        finalResult.forEach {
            actionAndIdMap[it.action] = it.serviceId
        }
        LogUtils.i(
            TAG,
            "uploadDecisionTrack, action: ${actions.map { it.action }}, result: $actionAndIdMap, errorList: $errorList"
        )
        TrackUtil.trackEvent(
            application, "action_query_result", mapOf(
                "action" to actions.map { it.action }.toString(),
                "result" to actionAndIdMap.toString(),
                "errorMap" to errorList.toString()
            )
        )

        if (StaticAndDecisionSdk.isDebug && finalResult.isEmpty()) {
            LogUtils.e(TAG, "findSeedling results is NULL !!")
        }
        LogUtils.i(TAG, "findSeedling: useUPKStrategy->$strategy")
        return handleResult(finalResult)
    }

    private fun findNeedCloudActions(
        actions: List<QueryInfo>,
        resultMap: Map<String, List<SeedlingData>>,
    ): MutableList<QueryInfo> {
        val actionsNeedQueryCloud = mutableListOf<QueryInfo>()
        actions.forEach {
            // An action needs the mapping lookup if it is absent or maps to an empty list.
            if (resultMap.containsKey(it.action) && resultMap[it.action].isNullOrEmpty().not()) {
                LogUtils.d(TAG) { "action ${it.action} found local repo" }
            } else {
                LogUtils.d(TAG) { "action ${it.action} not found local repo, will query cloud: $it" }
                actionsNeedQueryCloud += it
            }
        }
        return actionsNeedQueryCloud
    }

    private fun findAction(actions: List<QueryInfo>): MutableMap<String, List<SeedlingData>> {
        return findServiceByActions(ArrayList(actions.map { it.action })).toMutableMap()
    }

    private fun findCardSeedlingList(actionsNeedQueryCloud: MutableList<QueryInfo>): Map<String, MutableList<SeedlingData>> {
        val actionList = actionsNeedQueryCloud.map { it.action }
        LogUtils.d(TAG) { "findCardSeedlingList start find card mapping for: $actionList" }
        // If the table holds several rows for one serviceId, associate keeps the last row's
        // action.
        val elleNo: Map<String, String> =
            DataManager.getInstance().elleNoDao.findByIds(ArrayList(actionList))
                ?.filterNotNull()?.filter { it.serviceId.isNullOrEmpty().not() }
                ?.associate { it.serviceId!! to it.action!! }
                ?: emptyMap()
        LogUtils.d(TAG) { "srvIds from card mapping: $elleNo" }
        //查询SeedlingFilter，获取最新能力数据
        val actionsFromCard = LinkedHashMap<String, MutableList<SeedlingData>>()
        // callerPackage is the domain of the first query with that action. Each action keeps one
        // result, and a later info for the same action replaces an earlier one.
        seedlingInfoLookup.findSeedlingInfos(elleNo.keys.toList())?.forEach { info ->
            val action = elleNo[info.serviceId]
            val callerPackage = action?.let { target ->
                actionsNeedQueryCloud.firstOrNull { it.action == target }?.domain
            }
            val result = buildResult(info, callerPackage, action)
            LogUtils.d(TAG) { "cardIdAction findSeedlings result: $result" }
            if (action != null) {
                actionsFromCard[action] = mutableListOf(result)
            }
        }
        return actionsFromCard
    }

    private fun findSrvSeedlingList(actionsNeedQueryCloud: MutableList<QueryInfo>): Map<String, MutableList<SeedlingData>> {
        //根据ServiceId，查询SeedlingFilter，获取最新能力数据
        val actionList = actionsNeedQueryCloud.map { it.action }
        LogUtils.d(TAG) { "findSrvSeedlingList start find srv id list for: $actionList" }
        // Built the same way as the card mapping, except the ids come from srvMappingDao.
        val srvMapping: Map<String, String> =
            DataManager.getInstance().srvMappingDao.findByIds(ArrayList(actionList))
                ?.filterNotNull()?.filter { it.serviceId.isNullOrEmpty().not() }
                ?.associate { it.serviceId!! to it.action!! }
                ?: emptyMap()
        val actionsFromService = LinkedHashMap<String, MutableList<SeedlingData>>()
        seedlingInfoLookup.findSeedlingInfos(srvMapping.keys.toList())?.forEach { info ->
            val action = srvMapping[info.serviceId]
            val callerPackage = action?.let { target ->
                actionsNeedQueryCloud.firstOrNull { it.action == target }?.domain
            }
            val result = buildResult(info, callerPackage, action)
            LogUtils.d(TAG) { "serviceId findSeedlings result: $result" }
            if (action != null) {
                actionsFromService[action] = mutableListOf(result)
            }
        }
        return actionsFromService
    }

    /**
     * Strategy 2 passes results through untouched. Otherwise each item is changed in place from
     * its SeedlingInfo, and a copy of the list is returned.
     */
    private fun handleResult(result: List<SeedlingData>): List<SeedlingData> {
        if (strategy == 2) {
            return result
        }

        val list = result.filterNotNull()
        // If the info lookup returns null, the whole result becomes empty, not just the unmatched
        // items.
        val infoList = seedlingInfoLookup.findSeedlingInfos(list.mapNotNull { it.serviceId }) ?: return emptyList()
        list.forEach { item ->
            val matched = infoList.filter {
                it.serviceId == item.serviceId
            }
            var allEntries = 0
            // supportEntry is ORed across every info with the same serviceId. For example, entries
            // 1 and 2 give 3, which stays 3 after masking with 0x9003.
            matched.forEach { allEntries = allEntries or it.supportEntry }
            LogUtils.i(TAG, "allEntries: $allEntries")
            // Items with no matching info keep their fields unchanged.
            val info = matched.firstOrNull() ?: return@forEach
            LogUtils.d(TAG) { "seedling info:$info" }
            if (item.type != 100) {
                item.hostName = info.appPackage
                item.supportEntry = 0x9003 and allEntries
                if (allEntries == 0) {
                    LogUtils.i(TAG, "seedling info supportEntry is $allEntries,need change 3")
                    item.supportEntry = 3
                }
            }
            if (item.platformVersion >= 2000000L) {
                item.supportSize = mergeSupportSize(item.type, item.supportSize.orEmpty(), info.supportSize)
            } else {
                item.supportSize = appendSupportEntries(item.type, item.supportSize.orEmpty(), info.supportSize)
                LogUtils.d(TAG) { "handleResult: $item, info: $info" }
            }
        }
        return list.toList()
    }

    fun mergeResults(
        localResult: Map<String, List<SeedlingData>>?,
        cloudResult: Map<String, List<SeedlingData>>?
    ): List<SeedlingData> {
        // Strategy 1 seeds the map with the non-empty cloud lists, then appends the local lists
        // per action. The cloud entries come first within an action, and local-only actions are
        // added after.
        val tempResult: MutableMap<String, MutableList<SeedlingData>> = mutableMapOf()
        when (strategy) {
            1 -> cloudResult?.forEach { (key, value) ->
                if (value.isNotEmpty()) tempResult[key] = value.toMutableList()
            }

            2 -> localResult?.forEach { (key, value) ->
                if (value.isNotEmpty()) tempResult[key] = value.toMutableList()
            }
        }
        val anotherResult = when (strategy) {
            1 -> localResult
            2 -> cloudResult
            else -> null
        }
        anotherResult?.forEach { (key, value) ->
            if (tempResult.containsKey(key)) {
                tempResult[key]?.addAll(value)
            } else {
                tempResult[key] = value.toMutableList()
            }
        }
        when (strategy) {
            // Each action's combined list goes through VersionUtils.filterByVersion with -1L
            // before the lists are flattened into one result list.
            1 -> return tempResult.values.flatMap { VersionUtils.filterByVersion(it, -1L) }

            2 -> return tempResult.values.flatMap { VersionUtils.filterByVersion(it, -1L) }
        }
        return emptyList()
    }
}
