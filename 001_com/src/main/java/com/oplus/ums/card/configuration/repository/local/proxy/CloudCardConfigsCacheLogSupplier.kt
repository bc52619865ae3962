/*
 * Captures a list and a flag, and builds the cache-update log text only when invoked.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

/** Print list size, following */
class CloudCardConfigsCacheLogSupplier(
    val newCloudAppCardConfigs: List<*>,
    val localChange: Boolean) : () -> Any {
    override fun invoke(): Any {
        return "updateCloudCardConfigsCache, size:${newCloudAppCardConfigs.size}, localChange:$localChange"
    }
}
