/*
 * Resolves seedling records for a list of service ids by combining local repository rows with a
 * cloud query. findSeedlingByServiceIds turns repository rows into SeedlingCacheInfo marked as
 * discovered and groups them by service id. It runs the groups through filterResult to keep one
 * preferred record per id. It then builds the cloud request from the requested ids, skipping some
 * when preview mode is on. It hands the request and the filtered local groups to
 * QueryCloudResultById and merges the valid local and cloud results. filterResult uses
 * isApexPackage, which asks the package manager, to order duplicates.
 */
package com.garsatia.server.content.discover.discover

import android.content.pm.PackageManager
import app.seedling.SeedlingCacheInfo
import cloud.CloudEntityManager
import com.oplus.ums.common.logger.LogUtils2
import com.garsatia.server.common.utils.PreviewUtils
import com.garsatia.server.common.utils.SystemFeatureHelper
import com.garsatia.server.content.discover.net.QueryCloudResultById
import com.garsatia.server.repository.support.ServiceCacheManager
import config.ServiceConfig
import context.AppContextHolder

object SeedlingDiscoverById {

    @JvmField
    val seedlingRepository: ServiceCacheManager = CloudEntityManager.getSeedlingRepository()

    /**
     * 通用的serviceId获取小神的流程
     * 1. 先从数据库获取本地数据 (不过滤境内海外)
     * 2. 服务端获取数据
     * 3. 数据合并
     */
    @JvmStatic
    suspend fun findSeedlingByServiceIds(
        serviceIds: List<String>,
        blackList: MutableList<String> = ArrayList(),
        isForced: Boolean = false
    ): MutableList<SeedlingCacheInfo> {
        val allLocalData: List<SeedlingCacheInfo> = seedlingRepository.getSeedlingsByServiceIds(serviceIds)
            .map {
                LogUtils2.debug("SeedlingDiscoverById") { "allLocalData = ${it.serviceEntity.supportEntry}" }
                val entity = it.serviceEntity
                // 每张卡片的尺寸后追加逗号
                val cardSizes = StringBuilder()
                it.cards.forEach { card ->
                    cardSizes.append(card.size)
                    cardSizes.append(",")
                }
                // Card-derived fields come from the first card only. Cards of sizes 2 and 4 give
                // the size field "2,4". With no cards the sizes, package and component are empty
                // and minHostVersion is 0. A first card whose minHostVersion is null yields
                // Long.MAX_VALUE.
                SeedlingCacheInfo(
                    entity.serviceId,
                    entity.versionCode.toLong(),
                    entity.url,
                    entity.name,
                    entity.domain,
                    entity.action,
                    entity.supportEntry,
                    cardSizes.removeSuffix(",").toString(),
                    100,
                    entity.platformVersion.toLong(),
                    if (it.cards.isNotEmpty()) it.cards[0].packageName else "",
                    if (it.cards.isNotEmpty()) it.cards[0].componentName else "",
                    (if (it.cards.isNotEmpty()) it.cards[0].minHostVersion else 0L) ?: Long.MAX_VALUE,
                    singleAction = "",
                    seedlingType = entity.seedlingType,
                    useTemplate = entity.useTemplate
                )
            }
            .onEach {
                // 来自本地数据转换后，设置为发现成功的状态
                it.state = 0
            }

        // Rows with a null serviceId are grouped under the empty string.
        val groupMap = allLocalData.groupBy { it.serviceId.orEmpty() }
        // filterResult gets mutable copies of the lists, so groupMap keeps every local row.
        // localServiceIds lists all local ids, while localValidServiceIds lists only the
        // survivors; both feed only the log line.
        val groupMapProcessed = filterResult(LinkedHashMap(groupMap.mapValues { it.value.toMutableList() }))
        val localServiceInfos: MutableList<SeedlingCacheInfo> = mutableListOf()
        groupMap.forEach {
            localServiceInfos.addAll(it.value)
        }
        val localServiceIds = localServiceInfos.map { it.serviceId }
        val localValidServiceInfos: MutableList<SeedlingCacheInfo> = mutableListOf()
        groupMapProcessed.forEach {
            localValidServiceInfos.addAll(it.value)
        }
        val localValidServiceIds = localValidServiceInfos.map { it.serviceId }
        LogUtils2.info("SeedlingDiscoverById", "findSeedlingByServiceIds ids: $serviceIds," +
                "local ids: $localServiceIds," +
                "valid ids: $localValidServiceIds")
        val allServiceId: MutableList<QueryInfo> = mutableListOf()
        serviceIds.forEach {
            // When preview access is not "off", an id is left out of the cloud request if the
            // id-keyed cache already holds an entry for it or it equals the preview whiteList. Its
            // filtered local rows are still passed on below as local results.
            if (PreviewUtils.getInstance().accessMode != "off" &&
                (CloudEntityManager.seedlingCacheInfoByIdDao.getServiceCachesByIds(listOf(it)).isNotEmpty() ||
                it == PreviewUtils.getInstance().whiteList)) {
                return@forEach
            }
            val serviceId = QueryInfo(action = "", domain = null, serviceId = it)
            allServiceId.add(serviceId)
        }
        ServiceListLogger.logServiceList(
            "findSeedlingByServiceIds requests: ", ArrayList(allServiceId),
            "SeedlingDiscoverById")
        // Only the filtered local groups go in as local results, with blackList and isForced
        // passed through unchanged.
        val cloudResult = QueryCloudResultById
            .getResult(ArrayList(allServiceId), LinkedHashMap<String, List<SeedlingCacheInfo>>(groupMapProcessed), blackList, isForced)
        LogUtils2.debug("SeedlingDiscoverById") { "getResult: $cloudResult" }
        // A null cloudResult passes null for both inputs to mergeResults.
        val allServices: MutableList<SeedlingCacheInfo> = SeedlingDiscover.getInstance()
            .mergeResults(cloudResult?.validFinalLocalResult, cloudResult?.validFinalCloudResult).toMutableList()
        LogUtils2.info(
            "SeedlingDiscoverById",
            "findSeedlingByServiceIds mix data result size: ${allServices.size}," +
                    "ids: ${allServices.map { it.serviceId }}",
        )
        if (ServiceConfig.isDebug && allServices.isEmpty()) {
            LogUtils2.warn("SeedlingDiscoverById", "findSeedlingByServiceIds results is NULL !!")
        }
        return allServices
    }

    /**
     * 针对结果中数据对相同服务的过滤策略：
     * key: ServiceId, value: Seedling数据
     * 1. 针对不同域，如oversea、common。
     * 2. 确认生效域，移除不生效域的数据。
     * 3. 按照版本号大小最大排序，取最大版本的生效域数据
     */
    fun filterResult(groupMap: LinkedHashMap<String, MutableList<SeedlingCacheInfo>>?):
        LinkedHashMap<String, MutableList<SeedlingCacheInfo>> {
        // Keys whose lists end up empty are not copied, so the returned map can have fewer keys
        // than the input; the input's iteration order is kept.
        val filteredMap = LinkedHashMap<String, MutableList<SeedlingCacheInfo>>()

        groupMap!!.forEach { (key, dataList) ->
            var validData = if (SystemFeatureHelper.isNoFluid) {
                SeedlingDiscover.filterByPlatformVersion(dataList)
            } else {
                dataList
            }

            // 如果存在common数据，只取common数据 (后续需要确定生效域)
            validData = validData.filter { it.weight == 0 }.ifEmpty { validData }

            val finalData = mutableListOf<SeedlingCacheInfo>()
            // Grouping again by serviceId only changes anything when one key holds several ids, as
            // when null and empty ids both land under the empty key.
            validData
                .groupBy { it.serviceId }
                .forEach groupData@{ (_, sameServiceDataList) ->
                    if (sameServiceDataList.count() > 1) {
                        // Duplicates are ranked by higher type, then higher minHostVersion, then
                        // non-APEX hosts ahead of APEX hosts, then higher versionCode within the
                        // same kind; only the top entry is kept. With equal type and
                        // minHostVersion, a non-APEX host at versionCode 5 beats an APEX host at
                        // versionCode 7.
                        val resultData = sameServiceDataList.sortedWith(
                            compareByDescending<SeedlingCacheInfo> { it.type }
                                .thenByDescending { it.minHostVersion }
                                .thenComparing { t1, t2 ->
                                    when {
                                        isApexPackage(t1.hostName) && isApexPackage(t2.hostName) ->
                                            t2.versionCode.compareTo(t1.versionCode)
                                        // 最新的APEX比较难处理，先放到最后处理
                                        isApexPackage(t1.hostName) -> 1 // t1 排在 t2 后面，时间更晚
                                        isApexPackage(t2.hostName) -> -1 // t1 排在 t2 前面，时间更早
                                        // 其他正常比较版本号大小
                                        else -> t2.versionCode.compareTo(t1.versionCode)
                                    }
                                }
                        ).toMutableList().first()
                        finalData.add(resultData)
                    } else {
                        finalData.addAll(sameServiceDataList)
                    }
                }
            if (finalData.isNotEmpty()) {
                filteredMap[key] = finalData
            }
        }

        LogUtils2.info("SeedlingDiscoverById", "filterResult:  ${filteredMap.keys}")
        return filteredMap
    }

    /** Whether the card's host is installed as an APEX module rather than an app. */
    private fun isApexPackage(hostName: String?): Boolean = !hostName.isNullOrEmpty() && runCatching {
        // getPackageInfo throws for a host that is not installed; runCatching turns that, and any
        // other failure, into false. Every comparison makes its own package manager call.
        AppContextHolder.getContext().packageManager.getPackageInfo(hostName, PackageManager.MATCH_APEX).isApex
    }.getOrDefault(false)
}
