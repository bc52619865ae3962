/*
 * Chooses which services fill a card and in what order, then turns that choice into card configs.
 * composeCommon tries, in order, a first service that supports only size 2, a pair of size-1
 * services, then one size-2 service. The pair may be swapped by adjustComposeDataPosition.
 * fillCardAndAdjustOrder resolves each position to a CardConfigInfo sorted by position. Other
 * helpers score sizes, deduplicate and sort child cards, and decide filtering from the shared
 * filterWhiteList and cardTypeGroups constants.
 */
package ixrolin

import com.oplus.groupcard.plugin.utils.GCPLog
import logging.LogHelper.Companion.logDebug
import logging.LogHelper.Companion.logError
import logging.LogHelper.Companion.logInfo
import logging.LogHelper.Companion.logWarn
import garsatia.app.bean.CardConfigInfo
import garsatia.appplugin.groupcard.serviceKey
import garsatia.content.ContentManager
import garsatia.decision.ServiceInfo
import app.groupcard.broadcast.FeatureSwitch
import app.groupcard.broadcast.DefaultServiceHelper

object IxroLinHelper {

    private const val TAG = "IxroLinHelper"

    /**
     * 不进行过滤的服务卡片serviceId白名单
     */
    private val filterWhiteList = listOf(
        "536871060",
        "268435464",
        "53687106002",
        "536871223",
        "53687122302",
        "536871154",
        "53687115402",
        "536878480",
        "53687848002",
        "536878110",
        "536878508",
        "53687850802"
    )

    /**
     * 卡片类型分组：同一分组内的卡片类型视为同类
     */
    private val cardTypeGroups = listOf(
        listOf(666660021, 666660022, 666660019, 666660020, 666660023, 666660024, 7),
        listOf(222220076, 222220077, 51, 57, 58),
        listOf(222220084, 222220085, 100),
        listOf(222220088, 222220089, 222220035, 222220034, 2, 666660111, 666660110),
        listOf(666660012, 666660013, 11637)
    )

    /**
     * @param services 1~N个服务卡片
     */
    fun ContentManager?.composeCommon(
        services: List<ServiceInfo>,
        firstServiceDockType: Int? = null,
        adjustDataNeeded: Boolean = true
    ): AppendingTransformServices {
        // 先取列表中第一个服务卡片
        val appendingTransformServices = mutableMapOf<Int, Pair<Int, ServiceInfo>>()
        // services must be non-empty: first() throws on an empty list, and that call is not inside
        // runCatching.
        val firstService = services.first()
        // This service is returned at position 0 with size 2 without checking canComposeSize, so
        // its config may still resolve to null later.
        if (firstService.supportCardSizes.contains(2) && !firstService.supportCardSizes.contains(1)) {
            GCPLog.logInfo(
                TAG,
                "composeCommon, " +
                        "firstService support 2*4 not support 2*2, " +
                        "return firstService:${firstService.serviceInfoToString()}"
            )
            appendingTransformServices[0] = 2 to firstService
            return AppendingTransformServices(appendingTransformServices)
        }
        // Two size-1 cards are preferred over one size-2 card. Example: [A supports 1 and 2, B
        // supports 1] gives {0: (1, A), 1: (1, B)}.
        if (pickSizeOnePair(services, appendingTransformServices)) {
            return if (adjustDataNeeded) adjustComposeDataPosition(firstServiceDockType, appendingTransformServices) else AppendingTransformServices(appendingTransformServices)
        }
        // Reached only when no size-1 pair exists; pickSizeOnePair writes nothing on failure, so
        // the map is still empty here.
        if (pickSizeTwoService(services, appendingTransformServices)) {
            return AppendingTransformServices(appendingTransformServices)
        }
        // No service fits either layout; hasServices() returns false on this result.
        return AppendingTransformServices()
    }

    /**
     * 根据第一个服务的intentPosition调整拼装位置：为1时交换前两个位置
     */
    fun adjustComposeDataPosition(firstServiceDockType: Int?, appendingTransformServices: Map<Int, Pair<Int, ServiceInfo>>): AppendingTransformServices {
        // A single size-2 entry, or an empty map, is passed through unchanged.
        if (appendingTransformServices.size < 2) {
            GCPLog.logWarn(TAG, "adjustComposeDataPosition, appendingTransformServices.size < 2")
            return AppendingTransformServices(appendingTransformServices)
        }
        runCatching {
            // firstServiceDockType is only checked for null; its value does not affect the result.
            if (firstServiceDockType != null && FeatureSwitch.isIntentPositionEnabled()) {
                val firstDockService = appendingTransformServices[0]
                val secondDockService = appendingTransformServices[1]
                val firstDockServiceInfo = firstDockService?.second
                val secondDockServiceInfo = secondDockService?.second
                val firstServiceIntentPosition = firstDockServiceInfo?.intentPosition
                // intentPosition 0 keeps the order and 1 swaps it. Null or any other value falls
                // through to the unchanged result at the end.
                if (firstServiceIntentPosition == 0) {
                    return AppendingTransformServices(appendingTransformServices)
                } else if (firstServiceIntentPosition == 1) {
                    if (secondDockServiceInfo != null && firstDockServiceInfo != null) {
                        // 交换两个位置
                        return AppendingTransformServices(linkedMapOf<Int, Pair<Int, ServiceInfo>>().apply {
                            // Both swapped entries are written with size 1, which matches what
                            // pickSizeOnePair stores.
                            this[0] = 1 to secondDockServiceInfo
                            this[1] = 1 to firstDockServiceInfo
                        })
                    } else {
                        return AppendingTransformServices(appendingTransformServices)
                    }
                }
            }
        }.exceptionOrNull()?.let {
            // On an exception the original order is kept.
            GCPLog.logError(TAG, "composeCommon error:$it")
        }
        return AppendingTransformServices(appendingTransformServices)
    }

    /**
     * Orders by the score in the pair, ascending. sortedWith is stable, so equal scores keep their
     * input order.
     */
    private class SecondComparator : Comparator<Pair<ChildCardInfo, Int>> {
        override fun compare(o1: Pair<ChildCardInfo, Int>, o2: Pair<ChildCardInfo, Int>): Int {
            return o1.second.compareTo(o2.second)
        }
    }

    /**
     * Orders by position key so the card list follows positions 0, 1 and not map iteration order.
     */
    private class FirstComparator : Comparator<Pair<Int, CardConfigInfo?>> {
        override fun compare(o1: Pair<Int, CardConfigInfo?>, o2: Pair<Int, CardConfigInfo?>): Int {
            return o1.first.compareTo(o2.first)
        }
    }

    fun ContentManager?.collectCardConfigs(
        list: List<ServiceInfo>,
        possibleSize: List<Int>
    ): List<CardConfigInfo> {
        // Walks services in order and, for each one, the sizes in possibleSize order. One service
        // can add several configs. Example: A supports 1 and 2 with possibleSize [1, 2] adds A's
        // size-1 then size-2 config. Unsupported sizes and null lookups add nothing.
        return mutableListOf<CardConfigInfo>().apply {
            list.forEach { serviceInfo ->
                possibleSize.forEach { size ->
                    if (serviceInfo.isSupportSize(size)) {
                        serviceInfo.transformToCardConfigInfo(this@collectCardConfigs, size)?.let { cardWrapData ->
                            add(cardWrapData)
                        }
                    }
                }
            }
        }
    }

    fun ContentManager?.fillCardAndAdjustOrder(
        appendingTransformServices: AppendingTransformServices,
        onCardIsNull: ((Boolean, String) -> Unit)?,
    ): List<CardConfigInfo> {
        val toCardConfig = mutableListOf<Pair<Int, CardConfigInfo?>>()
        GCPLog.logDebug(TAG, "fillCardAndAdjustOrderIfNeed appendingTransformServices: $appendingTransformServices")
        appendingTransformServices.appendingTransformServices.forEach { entry ->
            val transformToCardConfigInfo =
                entry.value.second.transformToCardConfigInfo(this, entry.value.first)
            if (transformToCardConfigInfo == null) {
                // A null result is reported with its serviceId but kept as a placeholder until
                // mapNotNull drops it, so the list can be shorter than the map.
                onCardIsNull?.invoke(true, entry.value.second.serviceId)
            }
            toCardConfig.add(entry.key to transformToCardConfigInfo)
        }
        // Example: a swapped map {0: B, 1: A} yields [B's config, A's config].
        return toCardConfig.sortedWith(FirstComparator()).mapNotNull { it.second }
    }

    fun sizeToScore(config: CardConfigInfo): Int {
        // These scores set the order in sortBySize: unknown sizes (0), then size 2 (1), size 1 (2)
        // and size 5 (3).
        return when (config.size) {
            1 -> 2 //尺寸1的分值
            2 -> 1 //尺寸2的分值
            5 -> 3 //尺寸5的分值
            else -> 0
        }
    }

    /**
     * 校验组合数据中每张小卡尺寸总和分值是否满足4分
     *
     * 总分值规则：
     * 尺寸1 = 2分
     * 尺寸2 = 4分
     * 尺寸5 = 1分
     */
    fun totalSizeScore(list: List<CardConfigInfo>): Boolean {
        // Passes only at exactly 4. Examples: two size-1 (2+2), one size-2 (4), one size-1 plus
        // two size-5 (2+1+1), or four size-5. An empty list scores 0 and fails.
        var score = 0
        list.forEach {
            score += when (it.size) {
                1 -> 2
                2 -> 4
                5 -> 1
                else -> 0
            }
        }
        return score == 4
    }

    /**
     * 将子卡按照sizeToScore分值从小到大排列
     * sizeToScore 每种子卡尺寸对应的分值：尺寸1为2分，尺寸2为1分，尺寸5为3分
     */
    fun sortBySize(list: List<ChildCardInfo>): List<ChildCardInfo> {
        if (list.isEmpty()) {
            return list
        }
        return list.map {
            // Example: children of sizes [1, 5, 2] score [2, 3, 1] and come out as sizes [2, 1,
            // 5].
            Pair(it, sizeToScore(it.cardConfigInfo))
        }.sortedWith(SecondComparator()).map {
            it.first
        }
    }

    /**
     * 基于服务卡片key去重（保留第一个），并移除bottomServiceList中的服务
     */
    fun removeDuplicateAndBottom(list: List<ChildCardInfo>, bottomServiceList: List<ServiceInfo>): List<ChildCardInfo> {
        if (list.isEmpty()) {
            return list
        }
        // The linked map keeps first-seen order. The first child with a key wins, and children
        // whose key is null or empty are dropped entirely.
        val distinctMap = linkedMapOf<String, ChildCardInfo>()
        list.forEach { childCardInfo ->
            val key = childCardInfo.serviceInfo?.serviceKey()
            if (!key.isNullOrEmpty() && !distinctMap.containsKey(key)) {
                distinctMap[key] = childCardInfo
            }
        }
        return distinctMap.map { it.value }.filter {
            // Bottom services are matched by ServiceInfo equality, not by key.
            !bottomServiceList.contains(it.serviceInfo)
        }
    }

    /**
     * 检查是否需要过滤卡片
     */
    fun ContentManager?.shouldFilter(serviceInfo: ServiceInfo, filterList: List<CardConfigInfo>): Boolean {
        val isUserSelectedService = with(DefaultServiceHelper) { serviceInfo.isUserSelectedService() }
        // Whitelisted serviceIds and services the user selected are never filtered.
        if (filterWhiteList.contains(serviceInfo.serviceId) || isUserSelectedService) {
            GCPLog.logInfo(TAG, "shouldFilter return false,because ${serviceInfo.serviceId} is in filterWhiteList:${filterWhiteList} or isUserSelectedService:${isUserSelectedService}")
            return false
        }
        // Otherwise the service is filtered if its serviceId is already among the configs, or if
        // any of its card types shares a group with a config's type.
        return containsServiceId(serviceInfo.serviceId, filterList) || filterByCardType(serviceInfo, filterList)
    }

    /**
     * 检查是否需要根据卡片类型进行过滤
     */
    private fun ContentManager?.filterByCardType(serviceInfo: ServiceInfo, cardWrapDataList: List<CardConfigInfo>): Boolean {
        // Card types come first from the service's decision configs when the switch is on, else
        // from the manager's configs for the serviceId.
        var serviceInfoCardTypeSet: List<Int>? = null
        kotlin.runCatching {
            if (FeatureSwitch.isDecisionCardConfigEnabled()) {
                serviceInfoCardTypeSet = serviceInfo.sizeToDecisionCardConfig.map { it.value?.type }.filterNotNull()
            }
        }.exceptionOrNull()?.let {
            GCPLog.logError(TAG, "shouldFilterByCardType error, msg = ${it.message}")
        }
        // The manager fallback also applies when the switch is off, no decision config has a type,
        // or reading them threw.
        if (serviceInfoCardTypeSet.isNullOrEmpty()) {
            serviceInfoCardTypeSet = this?.getCardConfigsByServiceId(serviceInfo.serviceId)?.map { it.type }
        }
        // Only the first group containing each type is checked. Example: a service of type 51 is
        // filtered when the list holds type 57. A type in no group never filters, even when the
        // same type is present.
        serviceInfoCardTypeSet?.forEach { type ->
            // 找到包含当前 cardType 的列表，如果不存在则跳过当前 cardType
            cardTypeGroups.find { list ->
                list.contains(type)
            }?.run {
                // 遍历当前分组中的所有 cardType
                forEach { cardTypeInGroup ->
                    // 检查当前分组的 cardType 是否存在于 cardWrapDataList 中
                    if (cardWrapDataList.map { it.type }.contains(cardTypeInGroup)) {
                        GCPLog.logInfo(TAG, "shouldFilterByCardType filtered: cardType: $type, serviceId: ${serviceInfo.serviceId}")
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * 检查列表中是否包含具有指定服务ID的卡片
     */
    private fun containsServiceId(serviceId: String?, filterList: List<CardConfigInfo>): Boolean {
        // Exact string match against each config's serviceId.
        return filterList.map { it.serviceId }.contains(serviceId)
    }

    private fun ContentManager?.pickSizeTwoService(
        services: List<ServiceInfo>,
        appendingTransformServices: MutableMap<Int, Pair<Int, ServiceInfo>>,
    ): Boolean {
        // Takes the first service in list order that both supports size 2 and resolves a size-2
        // config.
        val serviceInfo = services.firstOrNull { serviceInfo ->
            canComposeSize(serviceInfo, 2)
        }
        return if (serviceInfo != null) {
            appendingTransformServices[0] = 2 to serviceInfo
            true
        } else {
            false
        }
    }

    private fun ContentManager?.pickSizeOnePair(
        services: List<ServiceInfo>,
        appendingTransformServices: MutableMap<Int, Pair<Int, ServiceInfo>>,
    ): Boolean {
        // The second service is searched only after the first match, so order in services decides
        // the pair. Example: [A size 2 only, B size 1, C sizes 1 and 2] gives B then C.
        val firstServiceInfo = services.firstOrNull { serviceInfo ->
            canComposeSize(serviceInfo, 1)
        }
        var secondServiceInfo: ServiceInfo? = null
        if (firstServiceInfo != null) {
            secondServiceInfo = services.subList(services.indexOf(firstServiceInfo) + 1, services.size).firstOrNull { serviceInfo ->
                canComposeSize(serviceInfo, 1)
            }
            // The map is written only when both services are found. With a single size-1 candidate
            // it stays empty and the caller falls back to size 2.
            return if (secondServiceInfo != null) {
                appendingTransformServices[0] = 1 to firstServiceInfo
                appendingTransformServices[1] = 1 to secondServiceInfo
                true
            } else {
                false
            }
        }
        return false
    }
}
