package com.oplus.ums.card.configuration.extras

import androidx.window.embedding.g_2
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import com.garsatia.server.content.discover.utils.DiscoveryCacheManager

/**
 * Always -1, which is nonzero, so every such extra is stored as invalid.
 */
internal fun defaultInvalidCause(config: RawCardConfigPO): Int = -1

internal fun checkLocalResourcePermission(e: Throwable) {
    g_2.b("checkLocalResourcePermission: e = ", e.message, "SeedingCardProviderProxy")
}

internal fun discoveryIntentConfigDefaultLog(config: DiscoveryCacheManager.DiscoveryIntentConfig): String {
    return "init DiscoveryIntentConfig default: $config"
}
