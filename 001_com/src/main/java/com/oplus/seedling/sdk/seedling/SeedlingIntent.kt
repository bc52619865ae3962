package com.oplus.seedling.sdk.seedling

import com.oplus.seedling.sdk.CardBlurHandler
import garsatia.decision.ServiceInfo

/**
 * What a host asks the seedling plug-in to start a card with: the service, its size, its data and
 * extras, and the host's blur handler.
 */
class SeedlingIntent(
    val serviceId: String,
    val cardSize: Int,
    var cardSizeList: List<Int>,
    val initData: String?,
    val allowUIBackground: Boolean,
    val timestamp: Long,
    val isSubscribe: Boolean,
    extraData: Map<String, Any?>?,
    val isAbnormal: Boolean,
    val isEntranceTriggerCardClick: Boolean,
    val extraDataToEngine: Map<String, Any?>?,
    val extraDataToEngineList: List<Map<String, Any?>>?,
    val originServiceInfo: ServiceInfo?,
    val cardBlurHandler: CardBlurHandler?,
    val cardUniqueKey: String,
) {
    /** A card of one size that a data set starts, with extras to add to. */
    constructor(serviceId: String, size: Int, initData: String?, allowUIBackground: Boolean, timestamp: Long) : this(
        serviceId, size, listOf(size), initData, allowUIBackground, timestamp, false, mutableMapOf(), false, false,
        null, null, null, null, ""
    )

    /** The extras handed in, kept as the same map, which the host may add to. */
    @Suppress("UNCHECKED_CAST")
    var extraData: MutableMap<String, Any?>? = extraData as MutableMap<String, Any?>?

    override fun toString(): String =
        "SeedlingIntent(serviceId=$serviceId, cardSize=$cardSize, cardSizeList=$cardSizeList, isSubscribe=$isSubscribe, " +
            "timestamp=$timestamp, isAbnormal=$isAbnormal, cardUniqueKey=$cardUniqueKey)"
}
