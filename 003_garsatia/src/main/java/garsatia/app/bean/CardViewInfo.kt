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
    var initData: String = "",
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

    /**
     * The host's options for how the card loads: its UI data to start with and the extras for the
     * card's engine, the card's launch interceptor and blur handler, whether the engine reads the
     * card's package (upk) path, and how long (in seconds) a loaded card waits for its data.
     */
    var allowUIBackground: Boolean = false
    var timestamp: Long = 0L
    var extraData: MutableMap<String, Any?>? = null
    var isAbnormal: Boolean = false
    var isEntranceTriggerCardClick: Boolean = false
    var extraDataToEngine: Map<String, Any?>? = null
    var extraDataToEngineList: List<Map<String, Any?>>? = null
    var cardUiData: String? = null
    var enableQueryUpkPathForEngine: Boolean = false
    var cardLaunchInterceptor: garsatia.app.CardLaunchInterceptor? = null
    var cardBlurHandler: com.oplus.seedling.sdk.CardBlurHandler? = null
    var waitCardDataTimeOut: Int = 0
    var loadCardTimeOut: Long = -1L
    var isLocalCard: Boolean = false
    var allowReceiveUIDataBackground: Boolean = false
    /** A quick-app card's uri, and whether its host changes the card's visibility itself. */
    var instantUri: String = ""
    var changeVisibilityManually: Boolean = false

    /** A trace context that the host handed over among the card's extras under [key]. */
    fun getUTraceCodeContext(key: String): Any? = extraData?.get(key)
}
