/*
 * Small helpers for config handling: a fallback invalid-cause function that returns -1 for any
 * config, a logger for a throwable's message, and a builder for an intent-config log line.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.common.log.CardLogger

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager

internal fun defaultInvalidCause(config: RawCardConfigPO): Int = -1

internal fun checkLocalResourcePermission(e: Throwable) {
    CardLogger.error("SeedingCardProviderProxy", "checkLocalResourcePermission: e = " + e.message)
}

internal fun discoveryIntentConfigDefaultLog(config: DiscoveryCacheManager.DiscoveryIntentConfig): String {
    return "init DiscoveryIntentConfig default: $config"
}
