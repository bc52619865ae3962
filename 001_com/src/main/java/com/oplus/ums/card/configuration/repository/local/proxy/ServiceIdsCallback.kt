/*
 * Lazily formats one of three log messages from payload by kind: the count and types of
 * AppLocalCardConfig entries for 0, the filtered list for 1, and the needReAuthPkg list otherwise.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.entity.AppLocalCardConfig

class ServiceIdsCallback(
    val payload: List<Any?>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            // Kind 0 casts every element, so an entry of another type throws when the message is
            // built.
            payload.size.let { size ->
                "subscribeAppLocalCardConfigs: local app size = $size, type = " + payload.map { (it as AppLocalCardConfig).type }
            }
        }
        1 -> {
            "getServiceIdsAfterCheckPlatformVersion filterSuccessList = $payload"
        }
        else -> {
            "needReAuthPkg :$payload"
        }
    }
}
