/*
 * Lazily formats one of three log messages from payload, picked by kind: the count and serviceIds
 * of SeedlingLocalCardConfig entries for 0, the full list for 1, and only the size otherwise.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.entity.SeedlingLocalCardConfig

class RefreshRequestCallback(
    val payload: List<Any?>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Kind 0 casts every element, so a non-SeedlingLocalCardConfig entry throws when the
            // message is built.
            payload.size.let { size ->
                "subscribeLocalCardConfigs: local app size = $size, serviceId = " + payload.map { (it as SeedlingLocalCardConfig).serviceId }
            }
        }
        1 -> {
            "saveCache, list: $payload"
        }
        else -> {
            "allDownloadPaths size: " + payload.size
        }
    }
}
