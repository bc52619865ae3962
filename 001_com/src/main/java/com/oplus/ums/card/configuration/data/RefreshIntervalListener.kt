/*
 * Reacts to changed server config keys by copying two cardStore settings into the given
 * RestApiService. A changed refresh time replaces the service's scheduled executors so that the
 * new interval takes effect. A changed network request interval only updates its field.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.middle.serverconfig.ConfigChangeListener

class RefreshIntervalListener(private val service: RestApiService) : ConfigChangeListener {
    override fun onConfigsChanged(keys: List<String>) {
        val apiService = service
        // 检查是否包含关键 key
        val isCardStoreRefreshTime = keys.any { it.contains("cardStore.refreshTime") }
        if (isCardStoreRefreshTime) {
            val cardStoreRefreshTime = apiService.serverConfig.getInt(
                90000,
                "cardStore",
                "cardStore.refreshTime",
            )
            CardLogger.log(
                "RestApiService",
                "requestInterval: $cardStoreRefreshTime, cardStoreRefreshTime: ${apiService.refreshInterval}"
            )
            // Non-positive values, and values equal to the current interval, are ignored, so
            // executors restart only on a real change. For example, a read of 90000 while
            // refreshInterval is already 90000 does nothing.
            if (cardStoreRefreshTime > 0 && cardStoreRefreshTime != apiService.refreshInterval) {
                apiService.refreshInterval = if (cardStoreRefreshTime > 0) {
                    cardStoreRefreshTime
                } else {
                    90000
                }
                // The existing executors are torn down before new ones are created from the
                // updated refreshInterval.
                apiService.unInitScheduledExecutors()
                apiService.initScheduledExecutors()
            }
        }

        val isRequestInterval = keys.any { it.contains("networkStateChange.requestInterval") }
        if (isRequestInterval) {
            val requestInterval = apiService.serverConfig.getInt(
                1800,
                "cardStore",
                "networkStateChange.requestInterval",
            )
            // Zero or negative values fall back to 1800. Unlike the refresh time, this value is
            // stored even when it is unchanged, and nothing is restarted.
            apiService.networkRequestInterval = if (requestInterval > 0) {
                requestInterval
            } else {
                1800
            }
        }
    }
}
