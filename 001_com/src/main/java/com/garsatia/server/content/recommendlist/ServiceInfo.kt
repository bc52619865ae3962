package com.garsatia.server.content.recommendlist

/**
 * One recommended service as the content SDK reads it from the service provider: the service,
 * the card sizes it supports, its score for an entrance and when it was read; the rest is filled
 * in after construction.
 */
class ServiceInfo(
    val serviceId: String,
    val serviceType: Int,
    val supportCardSizes: List<Int>,
    val score: Float,
    val supportEntrance: Int,
    val initData: String?,
    val timeStamp: Long
) {
    var versionCode: Int = 0
    var intentCategory: Int = 0
    var serviceCategory: Int = 0

    /**
     * 1 when the card's params are sent on to the seedling engine.
     */
    var paramsSendToSeedling: Int = 0
    var cannotFenroLia: Boolean = false
    var forceRebuild: Boolean = false
    var seedlingType: Int = 0
    var subdomain: String? = null

    /**
     * The UPK's template mode (1 or 2), -1 when unknown.
     */
    var useTemplate: Int = -1

    override fun toString(): String =
        "ServiceInfo(serviceId=$serviceId, serviceType=$serviceType, supportCardSizes=$supportCardSizes, " +
            "score=$score, supportEntrance=$supportEntrance, timeStamp=$timeStamp, versionCode=$versionCode)"
}
