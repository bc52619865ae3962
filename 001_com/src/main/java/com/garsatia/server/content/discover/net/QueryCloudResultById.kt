/*
 * Builds the list of services to show for a set of service ids by combining two local caches with
 * answers from the cloud. getResult reads both caches through getCloudCacheResult and sends only
 * the ids that missed the cache to queryCloud, by way of getCloudResult. queryCloud splits the ids
 * into groups, waits for all group requests, and sorts the replies by code: 200, 429 and -1. The
 * cloud answer replaces rows in the by-id cache, and filterByShelf then checks both the cloud
 * entries and the cached entries against the shelf map. The object-wide noDataIds set carries over
 * between calls and lets queryCloud skip the network when no requested id had cloud data before.
 */
package com.garsatia.server.content.discover.net

import android.annotation.SuppressLint
import context.AppContextHolder
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.TimeOffsetUtils
import com.garsatia.server.connect.api.IConnectManager
import com.garsatia.server.connect.modle.ResultEntity
import com.garsatia.server.connect.ploy.http.ServiceRequest
import com.garsatia.server.connect.ploy.http.ServiceResponse
import com.garsatia.server.connect.support.ConnectManager
import com.garsatia.server.content.discover.discover.QueryInfo
import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import com.garsatia.server.content.discover.discover.ServiceListLogger
import com.garsatia.server.repository.db.service_govern_db.dao.SeedlingCacheInfoByIdSafeDao
import com.garsatia.server.repository.support.SeedlingCacheInfoProvider
import cloud.CloudEntityManager
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import app.seedling.SeedlingCacheInfo
import app.seedling.SeedlingCacheInfoById
import shelf.ShelfCache
import kotlin.coroutines.EmptyCoroutineContext

object QueryCloudResultById {

    private const val TAG = "QueryCloudResultById"

    /**
     * Holds ids that the cloud returned nothing for in a round with no code -1 group. If every
     * requested id is in this set, queryCloud returns an empty map at once. The set is only
     * emptied by clearing it once it holds 50 or more ids.
     */
    private val noDataIds = LinkedHashSet<String>()
    /**
     * Sets how many ServiceRequests go in each cloud call; for example, 15 ids give groups of 7, 7
     * and 1.
     */
    private val groupSize by lazy {
        val value = 7
        value
    }

    val connectManager: IConnectManager = ConnectManager.getInstance(AppContextHolder.getContext())

    /**
     * CloudEntityManager.init() runs before the provider is read, and the dao initializer below
     * calls it again before reading the dao.
     */
    private val seedlingCacheInfoProvider: SeedlingCacheInfoProvider = run {
        CloudEntityManager.init()
        CloudEntityManager.getSeedlingCacheInfoProvider()
    }

    private val seedlingCacheInfoByIdDao: SeedlingCacheInfoByIdSafeDao = run {
        CloudEntityManager.init()
        CloudEntityManager.seedlingCacheInfoByIdDao
    }


    /**
     * 按货架过滤结果：只保留货架上存在的服务，并剔除结果中已下架的数据
     */
    fun filterByShelf(
        result: LinkedHashMap<String, List<SeedlingCacheInfo>>,
        serviceIdShelfMap: Map<String, List<SeedlingCacheInfo>>
    ): LinkedHashMap<String, List<SeedlingCacheInfo>> {


        // The returned map starts as a copy of serviceIdShelfMap, not of result, and neither input
        // is changed. Example: shelf {A:[a1,a2], B:[b1]} with result {A:[a1]} gives {A:[a1],
        // B:[b1]}, and with result {A:[]} it gives {B:[b1]}.
        val filteredResult = LinkedHashMap<String, List<SeedlingCacheInfo>>()
        // 创建一个新的可变映射
        val mutableResult = LinkedHashMap<String, List<SeedlingCacheInfo>>().apply { putAll(serviceIdShelfMap) }
        // 遍历原始映射，只保留在 serviceIdShelfMap 中存在的键
        for ((key, value) in result) {
            // Keys of result that are missing from the shelf map are dropped and never appear in
            // the output.
            if (mutableResult.keys.contains(key)) {
                filteredResult[key] = value
            }
        }


        // Only keys present in both maps are checked here; shelf keys absent from result keep
        // their lists unchanged.
        filteredResult.forEach {
            if (it.value.isEmpty()) {
                LogUtils2.logInfo(TAG, "Service removed from shelves  serviceId: ${it.key} ")
                // An empty list in result counts as the service being taken off the shelf, so the
                // whole key is removed.
                mutableResult.remove(it.key)
                return@forEach
            }

            // Picks the shelf entries that the result list does not contain, using equals through
            // contains.
            val removedSeedlings = mutableResult[it.key]?.toMutableList()?.filter { seedling -> !it.value.contains(seedling) } ?: emptyList()
            mutableResult[it.key] = mutableResult[it.key]?.minus(removedSeedlings.toSet()) ?: emptyList()
            // If no shelf entry for this id survives, the key is removed rather than kept with an
            // empty list.
            if (mutableResult[it.key]?.isEmpty() == true) {
                LogUtils2.logInfo(TAG, "Service removed from shelves  serviceId: ${it.key} ")
                mutableResult.remove(it.key)
            }

        }

        return mutableResult
    }

    /**
     * Copies a by-id cache row into a SeedlingCacheInfo so both caches can be merged into one
     * list.
     */
    private fun toSeedlingCacheInfo(
        byId: SeedlingCacheInfoById,
    ): SeedlingCacheInfo {
        LogUtils2.logDebug(TAG) {
            "toSeedlingCacheInfo: $byId"
        }

        val result = SeedlingCacheInfo(
            serviceId = byId.serviceId,
            versionCode = byId.versionCode,
            url = byId.url,
            name = byId.name,
            subDomain = byId.subDomain,
            action = byId.action,
            supportEntry = byId.supportEntry,
            supportSize = byId.supportSize,
            type = byId.type,
            platformVersion = byId.platformVersion,
            hostName = byId.hostName,
            hostComponentName = byId.hostComponentName,
            minHostVersion = byId.minHostVersion,

            cardIds = byId.cardIds,
            singleAction = byId.singleAction,
            seedlingType = byId.seedlingType,
            useTemplate =  byId.useTemplate,
            brandName = byId.brandName,
            brandCode = byId.brandCode,
        )

        // state, weight and expireTime are not constructor parameters, so they are set afterwards;
        // the row's validTime becomes expireTime.
        result.state = byId.state
        result.weight = byId.weight
        result.expireTime = byId.validTime
        return result
    }

    @SuppressLint("VisibleForTests")
    suspend fun getCloudCacheResult(idInfos: ArrayList<QueryInfo>): List<SeedlingCacheInfo> {
        // 查询 provider 中的缓存与按 id 的缓存，合并为缓存结果
        val result = seedlingCacheInfoProvider.queryServicesByIds(
            ArrayList(idInfos.map {
                // A null serviceId is sent to the query as an empty string.
                it.serviceId ?: ""
            }),
            startTime = System.currentTimeMillis(),
            endTime = TimeOffsetUtils.offsetMillis,
            nowTime = 0L
        )
        result.forEach {
            // Provider rows have their expireTime replaced with the adjusted current time,
            // whatever they held before.
            it.expireTime = TimeOffsetUtils.getAdjustedTimeMillis()
        }

        val resultById = seedlingCacheInfoByIdDao.queryServiceByIds(
            ArrayList(idInfos.map {
                it.serviceId ?: ""
            })
        ).map {
            toSeedlingCacheInfo(it)
        }
        // By-id rows come first, then provider rows. The same serviceId can appear more than once;
        // getResult removes the duplicates later with ShelfCache.dedupe.
        val allResult = (resultById + result)
        LogUtils2.logInfo(TAG, "SeedlingCacheInfo cache db found: ${result.map { it.serviceId }}," +
                "SeedlingCacheInfoById cache db found: ${resultById.map { it.serviceId }}," +
                "allResult cache db found:${allResult.map { it.serviceId }}")
        return allResult
    }

    /**
     * Works like getCloudCacheResult, but passes a 7-day window (604,800,000 ms) to both stores.
     * queryCloud calls it for groups that answered 429.
     */
    suspend fun getCloudCacheResultInTime(idInfos: ArrayList<QueryInfo>): List<SeedlingCacheInfo> {
        // 查询 7 天内的缓存数据
        val result = seedlingCacheInfoProvider.queryServicesByIds(
            ArrayList(idInfos.map {
                it.serviceId ?: ""
            }),
            startTime = System.currentTimeMillis(),
            endTime = TimeOffsetUtils.offsetMillis,
            nowTime = (1000 * 60 * 60 * 24 * 7).toLong()
        )
        result.forEach {
             it.expireTime = TimeOffsetUtils.getAdjustedTimeMillis()
        }
        val resultById = seedlingCacheInfoByIdDao.queryServiceByIdsInTime(
            ArrayList(idInfos.map {
                it.serviceId ?: ""
            }),
            System.currentTimeMillis(),
            (1000 * 60 * 60 * 24 * 7).toLong()
        ).map {
            toSeedlingCacheInfo(it)
        }
        val allResult = (resultById + result)
        LogUtils2.logInfo(TAG, "getCloudCacheResultInTime, SeedlingCacheInfo cache db found: ${result.map { it.serviceId }},SeedlingCacheInfoById cache db found: ${resultById.map { it.serviceId }}")
        return allResult
    }

    suspend fun getCloudResult(
        idInfos: ArrayList<QueryInfo>,
        actions: MutableList<String>
    ): Map<String, List<SeedlingCacheInfo>>? {

        // An empty list means every id was found in the cache, so no cloud call is made and null
        // is returned.
        if (idInfos.isEmpty()) {
            LogUtils2.logInfo(TAG, "getCloudResult, all serviceId hit in cahce,don't find any result when request cloud data！")
            return null
        }

        val queryCloud = queryCloud(idInfos, actions)
        queryCloud?.let {
            LogUtils2.logInfo(TAG, "getCloudResult, cloud result: ${queryCloud.keys}")
        }
        return queryCloud

    }

    @SuppressLint("VisibleForTests")
    suspend fun getResult(
        idInfos: ArrayList<QueryInfo>,
        serviceIdShelfMap: LinkedHashMap<String, List<SeedlingCacheInfo>>,
        actions: MutableList<String>,
        userAccountLogout: Boolean
    ): CloudResultBean {
        // The cache is read first so that ids already cached are not requested from the cloud
        // again.
        val cacheResult = getCloudCacheResult(idInfos)
        val idInfosRequestCloud = ArrayList(idInfos)
        LogUtils2.logDebug(TAG) {
            "getResult, userAccountLogout: $userAccountLogout"
        }
        // In both branches, every QueryInfo whose serviceId appears in cacheResult is removed, so
        // only cache misses are sent on.
        if (userAccountLogout) {
            idInfosRequestCloud.removeIf { queryInfo ->
                cacheResult
                    .map { it.serviceId }
                    .any { it == queryInfo.serviceId }
            }

        } else {

            idInfosRequestCloud.removeIf { queryInfo ->
                cacheResult
                    .map { it.serviceId }
                    .any { it == queryInfo.serviceId }
            }
        }
        ServiceListLogger.logServiceList(
            "remaining request actions: ",
            ArrayList(idInfosRequestCloud.map { it.serviceId }),
            TAG
        )
        // Returns null when nothing was left to request, or when queryCloud found neither
        // successful nor throttled data.
        val cloudResultEntry = getCloudResult(idInfosRequestCloud, actions)

        // 0. seedling db delete by id
        seedlingCacheInfoByIdDao.deleteByIds(cloudResultEntry?.keys?.toList() ?: emptyList())

        // 将云端结果写入按 id 的缓存
        cloudResultEntry?.map {
            it.value
        }?.flatten()?.map {
            LogUtils2.logDebug(TAG) {
                "toSeedlingCacheInfoById: $it"
            }
            // Turns each cloud entry back into a by-id row. The validTime set here is overwritten
            // by the block below before the rows are inserted.
            SeedlingCacheInfoById(
                serviceId = it.serviceId,
                versionCode = it.versionCode,
                url = it.url,
                name = it.name,
                subDomain = it.subDomain,
                action = it.action,
                supportEntry = it.supportEntry,
                supportSize = it.supportSize,
                type = it.type,
                platformVersion = it.platformVersion,
                hostName = it.hostName,
                hostComponentName = it.hostComponentName,
                minHostVersion = it.minHostVersion,
                cardIds = it.cardIds,
                singleAction = it.singleAction,
                seedlingType = it.seedlingType,
                useTemplate = it.useTemplate,
                validTime = TimeOffsetUtils.getAdjustedTimeMillis(),
                brandName = it.brandName,
                brandCode = it.brandCode,
            ).also { newByDb ->
                newByDb.state = it.state
                newByDb.weight = it.weight
            }

        }

            //update db
            ?.apply {
                if (isNotEmpty()) {
                    LogUtils2.logInfo("SeedlingCacheInfoByIdDao", "data size: $size,updateCache:${this.map { it.serviceId }}")
                    // When there are more than 100 rows, the rows of each serviceId share one
                    // randomly shifted validTime, so the whole batch does not expire at the same
                    // moment.
                    if (this.size > 100) {
                        LogUtils2.logInfo("SeedlingCacheInfoByIdDao", "do discrete cache time.")
                        // 数据较多时按服务离散缓存时间
                        this.groupBy { it.serviceId }.forEach { (_, listDb) ->
                            val cacheTime = TimeOffsetUtils.getAdjustedTimeMillis()
                            // The shift is a random 0 to 12 steps of 600,000 ms each; for example,
                            // 5 steps add 3,000,000 ms, giving a range of 0 to 7,200,000 ms.
                            val discreteTime = (0..12).random() * 600 * 1000 + cacheTime
                            listDb.forEach { cloudEntry ->
                                cloudEntry.validTime = discreteTime
                            }
                        }
                    } else {
                        LogUtils2.logInfo("SeedlingCacheInfoByIdDao", "no discrete cache time.")
                        // With 100 rows or fewer, all rows get the same unshifted time.
                        val cacheTime = TimeOffsetUtils.getAdjustedTimeMillis()
                        this.forEach {
                            it.validTime = cacheTime
                        }
                    }
                    // Rows are inserted only when the list is non-empty, after the deletion above
                    // has run.
                    seedlingCacheInfoByIdDao.insertService(ArrayList(this))


                }


            }

        // A null cloud answer becomes an empty map, which leaves the shelf and cache maps
        // unfiltered in the calls below.
        val shelfCloudResult = ShelfCache.normalize(cloudResultEntry ?: mapOf())
        val validLocalResultOnShelf = filterByShelf(shelfCloudResult, serviceIdShelfMap)

        // Weights are recomputed before dedupe runs.
        cacheResult.forEach {
            it.weight = ShelfCache.computeWeight(it)
        }
        // 缓存中的云端数据去重后做上货架判断
        val dedupeCacheResult = ShelfCache.dedupe(cacheResult)
        // Entries with a null serviceId are grouped under an empty-string key.
        val dedupeCloudCacheResult = dedupeCacheResult
            .groupBy { it.serviceId ?: "" }
            .toMutableMap()

        // Cached entries go through the same shelf rules. Cached ids that are absent from the
        // cloud answer pass through unchanged.
        val validCloudCacheResultOnShelf = filterByShelf(shelfCloudResult, dedupeCloudCacheResult)

        LogUtils2.logInfo(
            TAG,
            "filterCloudCacheResult: ${dedupeCacheResult.map { it.serviceId }},validLocalResultOnShelf size: ${validLocalResultOnShelf.size},validCloudCacheResultOnShelf size: ${validCloudCacheResultOnShelf.size}"
        )

        // 去重云端结果
        val viableFilterCloudResult = SeedlingDiscoverUtils.deduplicateSeedlings(shelfCloudResult)
        if (viableFilterCloudResult.isNotEmpty()) {
            // Deduplicated cloud entries replace any cached lists stored under the same serviceId.
            validCloudCacheResultOnShelf.putAll(viableFilterCloudResult)
        }

        LogUtils2.logInfo(
            TAG,
            "viableFilterCloudResult ids: ${viableFilterCloudResult.flatMap { it.value }.map { "${it.serviceId}:${it.versionCode}:${it.minHostVersion}:${it.platformVersion}" }},validCloudCacheResultOnShelf ids: ${validCloudCacheResultOnShelf.flatMap { it.value }.map { "${it.serviceId}:${it.versionCode}:${it.minHostVersion}:${it.platformVersion}" }},validLocalResultOnShelf ids: ${validLocalResultOnShelf.flatMap { it.value }.map { "${it.serviceId}:${it.versionCode}:${it.minHostVersion}:${it.platformVersion}" }}"
        )

        // The first two fields are always empty maps here. The last field holds the deduplicated
        // cache entries grouped by serviceId.
        return CloudResultBean(
            emptyMap(),
            emptyMap(),
            validLocalResultOnShelf,
            validCloudCacheResultOnShelf,
            dedupeCacheResult.groupBy { it.serviceId ?: "" }
        )
    }


    private suspend fun queryCloud(
        idInfos: ArrayList<QueryInfo>,
        actions: MutableList<String>
    ): Map<String, List<SeedlingCacheInfo>>? {
        val queryIds = idInfos.map { it.serviceId }
        // Returns an empty map, not null, so getResult deletes nothing and its filters get an
        // empty cloud answer.
        if (noDataIds.containsAll(queryIds)) {
            LogUtils2.logInfo(TAG, "queryCloud, all query id in noDataIds")
            return emptyMap()
        }

        LogUtils2.logInfo(TAG, "queryCloud: ${idInfos.map { it.serviceId }},group size $groupSize")

        // Each request carries only the serviceId; its first two arguments are null.
        val groupParams = idInfos
            .map { ServiceRequest(null, null, it.serviceId) }
            .chunked(groupSize)

        LogUtils2.logInfo(TAG, "queryCloud, groupParams size: ${groupParams.size}")

        // 分组请求云端，等待全部结果返回
        val cloudData = runBlocking(EmptyCoroutineContext, QueryCloudResultByIdQueryCloudCloudDataClosure(groupParams))
        // Because of type erasure, filterIsInstance checks only the ResultEntity class, not its
        // generic type.
        val resultList: List<ResultEntity<List<ServiceResponse>>> = cloudData.awaitAll().filterIsInstance<ResultEntity<List<ServiceResponse>>>()

        // Only groups with code 200 give successful data; null data is skipped and the rest is
        // flattened into one list.
        val tempRequestSucceedData = resultList.filter { it.code == 200 }.mapNotNull { it.data }.flatten()
        val tempRequestLimitData = mutableListOf<SeedlingCacheInfo>()
        val requestLimitIds = mutableListOf<String?>()
        // For each throttled group, cached entries from the last 7 days stand in for the cloud
        // answer. They are merged into the success data, or returned on their own when no group
        // succeeded.
        resultList.filter { it.code == 429 }.forEach { cloudResultIsException ->
            // 请求受限时，从缓存中取有效期内的数据
            val retryIds = cloudResultIsException.serviceIdRequests.map { QueryInfo("", "", it.servicePkgId) }
            tempRequestLimitData.addAll(getCloudCacheResultInTime(ArrayList(retryIds)))
            // Throttled ids are recorded so that they are never added to noDataIds.
            requestLimitIds.addAll(cloudResultIsException.serviceIdRequests.map { it.servicePkgId })
        }

        LogUtils2.logInfo(TAG, "queryCloud, requestLimitData: ${tempRequestLimitData.map { it.serviceId }}")

        val cloudExceptions =
                resultList.filter { it.code == -1 }

        // 提取云端接口访问异常的Action
        val cloudErrorServiceIds: List<String> = cloudExceptions
            .asSequence()
            .filter { it.serviceIdRequests.isNotEmpty() }
            .map { it.serviceIdRequests }
            .flatten()
            .filter { it.servicePkgId != null }
            .map { it.servicePkgId }
            .toList()
            .filterNotNull()
        LogUtils2.logInfo(TAG, "queryCloud, cloudErrorServiceIds: $cloudErrorServiceIds")
        // Ids from the code -1 groups are appended to the caller's actions list, which changes
        // that list in place.
        actions += cloudErrorServiceIds

        if (tempRequestSucceedData.isEmpty()) {
            LogUtils2.logInfo(TAG, "queryCloud, tempRequestSucceedData isEmpty")
            if (cloudExceptions.isEmpty()) {
                // 云端无异常时，记录没有数据的 id（请求受限的除外）
                val notInCloudList = queryIds.filterNotNull() - requestLimitIds.filterNotNull().toSet()
                // The size is checked before the add, so the set can go past 50; for example, 48
                // ids plus 5 new ones gives 53, and the next time ids are recorded the set is
                // cleared first.
                if (noDataIds.size >= 50) {
                    LogUtils2.logInfo(TAG, "noDataIds size >= 50,do clear")
                    noDataIds.clear()
                }
                noDataIds.addAll(notInCloudList)
                LogUtils2.logInfo(TAG, "queryCloud, noDataIds add $notInCloudList")
            }
            // With no successful data, the result is the throttled group's cached entries, or null
            // if there are none.
            return if (tempRequestLimitData.isEmpty()) null else tempRequestLimitData.groupBy { it.serviceId ?: "" }
        }

        if (AppContextHolder.getAppConfig().debug) {
            tempRequestSucceedData.forEach {
                LogUtils2.logInfo(TAG, "queryCloud, by id: $it")
            }
        }
        // Converts each response with toServiceInfo, then adds the throttled cache entries behind
        // them.
        val requestSucceedData: MutableList<SeedlingCacheInfo> = tempRequestSucceedData
            .map {
                it.toServiceInfo()
            }.toMutableList()

        requestSucceedData.addAll(tempRequestLimitData)

        val cloudResultEntry = requestSucceedData
            .groupBy { it.serviceId ?: "" }.toMutableMap()
        // 本次请求的每个 id 都需要有结果，云端未返回的 id 记为空结果
        idInfos.forEach {
            if (!cloudResultEntry.containsKey(it.serviceId)) {
                it.serviceId?.let { it1 ->
                    cloudResultEntry[it1] = emptyList()
                    if (cloudExceptions.isEmpty()) {
                        val notInCloudList = mutableListOf(it1)
                        if (noDataIds.size >= 50) {
                            LogUtils2.logInfo(TAG, "noDataIds size >= 50,do clear")
                            noDataIds.clear()
                        }
                        noDataIds.addAll(notInCloudList)
                        LogUtils2.logInfo(TAG, "queryCloud, noDataIds add $it1")
                    }

                }
            }
        }

        return cloudResultEntry
    }


}
