package garsatia.decision

/**
 * One recommended service as the host's decision SDK hands it to its cards: the service, the card
 * sizes it may show in, its data and the decision's reasons and configs.
 */
data class ServiceInfo(
    val serviceId: String,
    val serviceType: Int = 0,
    val supportCardSizes: List<Int> = emptyList(),
    val score: Float = 0f,
    val supportEntrance: Int = 0,
    val initData: String? = null,
    val timeStamp: Long = 0L,
    val versionCode: Int = 0,
    val isParamsSendToSeedling: Boolean = false,
    val cannotFenroLia: Boolean = false,
    var forceRebuild: Boolean = false,
    val serviceCategory: Int = 0,
    val channelType: Int = 0,
    val intentCategory: Int = 0,
    val isGuaranteedCard: Boolean = false,
    val seedlingType: Int = 0,
    val subdomain: String? = null,
    val extras: MutableMap<String, Any?>? = null,
    val intentId: Long? = null,
    val policy: String? = null,
    val instanceId: String? = null,
    val seedlingCardOptions: Any? = null,
    val hostPackage: String? = null,
    val sizeToCardType: Map<Int, Int>? = null,
    val cloudRemindSwitch: Int = 0,
    val sizeToCardConfig: Map<Int, String> = emptyMap(),
    val sizeToDecisionCardConfig: Map<Int, DecisionCardConfig?> = emptyMap(),
    val groupPriority: Int = 0,
    val isSupportMultiInstance: Boolean = false,
    val serviceInstanceId: String? = null,
    val needToWaitCardData: Boolean = false,
    val sceneId: Long = 0L,
    var serviceLevel: String? = null,
    val isSceneFocus: Boolean = false,
    var intentPosition: Int? = null,
    val updateTime: Long = 0L,
    val switchType: Int = 0,
    val brandCode: String? = null,
) {
    fun isSupportSize(size: Int): Boolean = supportCardSizes.contains(size)
}
