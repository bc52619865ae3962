package garsatia.app.bean

import garsatia.decision.ServiceInfo

/**
 * What the host knows of one card it shows: where, which card type and id, the sizes it may take,
 * its data and the decision's service behind it.
 */
data class CardViewInfo(
    val entrance: Entrance,
    val type: Int,
    val cardId: Int,
    val hostId: Int,
    val cardCategory: CardCategory,
    val size: Int,
    var sizeList: List<Int> = listOf(size),
    val isSupportForeseePredict: Boolean = false,
    val initData: String = "",
    val ffrtScheme: String = "",
    val serviceId: String = "",
    val isRecommend: Boolean = false,
    var serviceInfo: ServiceInfo? = null,
    val serviceInstanceId: String? = null,
    val isSupportMultiInstance: Boolean = false,
    val isDragging: Boolean = false,
    val width: Int = 0,
    val height: Int = 0,
) {
    /** The size as the data channel names it. */
    var sizeCode: Int = size

    /** Whether the card's data comes over the super channel from its own app, and that app's component. */
    var supportSuperChannel: Boolean = false
    var componentName: String? = null
    var packageName: String? = null
}
