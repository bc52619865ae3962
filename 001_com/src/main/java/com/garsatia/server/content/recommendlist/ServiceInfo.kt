package com.garsatia.server.content.recommendlist

/**
 * One recommended service as the content SDK reads it from the service provider: the service,
 * the card sizes it supports, its score for an entrance and when it was read; the rest is filled
 * in after construction.
 */
data class ServiceInfo(
    val serviceId: String,
    val serviceType: Int,
    val supportCardSizes: List<Int>,
    val score: Float,
    val supportEntrance: Int,
    val initData: String?,
    var timeStamp: Long,
    val extras: Map<String, Any?>? = null
) : Cloneable {
    var versionCode: Int = 0
    var intentCategory: Int = 0
    var serviceCategory: Int = 0

    /**
     * 1 when the card's params are sent on to the seedling engine.
     */
    var paramsSendToSeedling: Int = 0
    val isParamsSendToSeedling: Boolean
        get() = paramsSendToSeedling == 1
    var cannotFenroLia: Boolean = false
    var forceRebuild: Boolean = false
    var seedlingType: Int = 0
    var subdomain: String? = null

    /**
     * The UPK's template mode (1 or 2), -1 when unknown.
     */
    var useTemplate: Int = -1

    /**
     * The instance of a service that may stand more than once; cleared where an entrance takes one
     * instance per service.
     */
    var serviceInstanceId: String = ""
    var isSupportMultiInstance: Boolean = false
    var instanceId: Long? = null

    /**
     * When the provider stored the result, and the trace context that its row carries.
     */
    var updateTime: Long = 0
    var utraceContext: String? = null
    var policy: String? = null

    /**
     * The scene a scene decision result belongs to, 0 for an intent decision result.
     */
    var sceneId: Long = 0
    var cardSleeveType: Int = 0
    var sceneCreateTime: Long = 0
    var sceneUpdateTime: Long = 0
    var sceneWeight: Int = 0
    var sceneStatus: Int = 0
    var sceneScore: Float = 0f
    var sceneShouldFocus: Boolean = false
    var isSceneFocus: Boolean = false
    var focusTime: Long = 0
    var expectSceneCnt: Int = 0
    var combinationStrategy: Int = 0
    var homeFlag: Boolean = false
    var sceneLevel: Int = 0
    var forceGuaranteed: Boolean = false
    var brandCode: String? = null

    /**
     * Each card size's card configuration (JSON), as a preset card lists them.
     */
    var sizeToCardConfig: Map<Int, String> = mutableMapOf()
    var seedlingCardOptions: String? = null
    var needToWaitCardData: Boolean = false
    var cloudRemindSwitch: Int = 0

    /**
     * True when the service's entrance mask holds every bit of [entranceType]; a mask of 0 serves
     * every entrance, as the provider's selection reads it.
     */
    fun isSupportEntrance(entranceType: Int): Boolean =
        supportEntrance == 0 || (supportEntrance and entranceType) == entranceType

    // What the decision client hands on to the card host with each service.
    var channelType: Int = 0
    var hostPackage: String? = null
    var serviceLevel: String? = null
    var intentPosition: Int? = null
    var isGuaranteedCard: Boolean = false
    var intentId: Long? = null
    var sizeToCardType: Map<Int, Int>? = null
    var groupPriority: Int = 0
    var switchType: Int = 0

    /**
     * A shallow copy that keeps every field, the ones set after construction too, which copy()
     * would reset.
     */
    public override fun clone(): ServiceInfo = super.clone() as ServiceInfo

    override fun toString(): String =
        "ServiceInfo(serviceId=$serviceId, serviceType=$serviceType, supportCardSizes=$supportCardSizes, " +
            "score=$score, supportEntrance=$supportEntrance, timeStamp=$timeStamp, versionCode=$versionCode)"
}
