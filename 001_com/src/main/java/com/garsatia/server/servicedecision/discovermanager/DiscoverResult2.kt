/*
 * Pairs an intent with the services found for it. equals and hashCode use both fields, so two
 * results holding equal intents and equal lists compare equal. toString labels the pair
 * "DiscoverResult".
 */
package com.garsatia.server.servicedecision.discovermanager

import app.seedling.SeedlingCacheInfo

class DiscoverResult2<T>(
    val intent: T,
    // 存在首选推荐设置时，该值大小只会是1
    val serviceList: List<SeedlingCacheInfo>
) {
    override fun hashCode(): Int {
        // A null intent contributes 0, and each later field is folded in with the factor 31.
        var result = intent?.hashCode() ?: 0
        result = 31 * result + serviceList.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiscoverResult2<*>) return false

        if (intent != other.intent) return false
        if (serviceList != other.serviceList) return false

        return true
    }

    override fun toString(): String {
        return "DiscoverResult(intent=$intent, serviceList=$serviceList)"
    }
}
