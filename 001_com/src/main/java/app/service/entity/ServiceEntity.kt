/*
 * Carries one service's configuration, url, action and card data, but its identity is only
 * serviceId plus versionCode. Instances that differ in any other field, or in cards, are equal and
 * hash alike.
 */
package app.service.entity

import java.util.Objects

/**
 * 服务信息实体
 */
class ServiceEntity(//服务ID
        @JvmField val serviceId: String,
        @JvmField val name: String?,
        @JvmField val url: String,
        @JvmField val versionCode: Int,
        @JvmField val configJson: String?,
        @JvmField val cardConfigJson: String?,
        @JvmField val packageName: String?,
        @JvmField var updateTime: Long,
        @JvmField val action: String,
        @JvmField val domain: String?,
        @JvmField val platformVersion: Int,
        @JvmField val supportEntry: Int,
        @JvmField val seedlingType: String?,
        @JvmField val useTemplate: String?,
        @JvmField var cardConfig: String?,
) {
    /**
     * Set after construction and left out of equals, hashCode and toString, so attaching cards
     * never changes identity.
     */
    var cards: List<CardInfo2>? = null
    /**
     * Objects.hash computes 31 * (31 + serviceId hash) + versionCode. For versionCode 3 that gives
     * 961 + 31 * serviceId hash + 3.
     */
    override fun hashCode(): Int = Objects.hash(serviceId, versionCode)
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so null or any other type returns false.
        if (other == null || ServiceEntity::class.java != other.javaClass) return false
        val that = other as ServiceEntity
        return serviceId == that.serviceId && versionCode == that.versionCode
    }

    override fun toString(): String =
        "ServiceEntity(serviceId=$serviceId, name=$name, url=$url, versionCode=$versionCode, " +
                "configJson=$configJson, cardConfigJson=$cardConfigJson, packageName=$packageName, " +
                "updateTime=$updateTime, action=$action, domain=$domain, platformVersion=$platformVersion, " +
                "supportEntry=$supportEntry, seedlingType=$seedlingType, useTemplate=$useTemplate, " +
                "cardConfig=$cardConfig)"
}
