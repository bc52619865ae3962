/*
 * Holds one composition result: a map from position index to a (size, ServiceInfo) pair. Equality
 * and hash depend only on that map. The text form prints each ServiceInfo through
 * serviceInfoToString.
 */
package ixrolin

import garsatia.decision.ServiceInfo

/**
 * 拼装结果的数据模型
 * appendingTransformServices key:位置下标【0，1】 value: Pair两位数组，其中Pair.first 代表尺寸，Pair.second表示拼装的serviceInfo
 */
class AppendingTransformServices(
    val appendingTransformServices: Map<Int, Pair<Int, ServiceInfo>> = mapOf()
) {
    /**
     * An empty map means no composition fit, as returned by composeCommon when no service
     * qualifies.
     */
    fun hasServices(): Boolean {
        return appendingTransformServices.isNotEmpty()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppendingTransformServices) return false

        if (appendingTransformServices != other.appendingTransformServices) return false

        return true
    }

    override fun hashCode(): Int {
        return appendingTransformServices.hashCode()
    }

    override fun toString(): String {
        // Each entry prints as (key, (size, text)) so the log output follows the feature switch in
        // serviceInfoToString.
        return appendingTransformServices.map { it.key to Pair(it.value.first, it.value.second.serviceInfoToString()) }.toString()
    }

}
