/*
 * Lazily formats one of three log strings from payload by kind: the count and RawCardConfigPO
 * types for 0, the entity list for 1, and the info list with a fixed suffix otherwise.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class ValidDataCallback(
    val payload: List<Any?>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            payload.size.let { size ->
                // The loop appends the type of each config to the collected list
                val types = ArrayList<Any?>(payload.size)
                for (config in payload) {
                    // Kind 0 needs every entry to be a RawCardConfigPO; two configs print size = 2
                    // followed by their two types.
                    types.add((config as RawCardConfigPO).type)
                }
                "sendDataCompat size = $size type = " + types
            }
        }
        1 -> {
            "parseToEntity, entityList $payload"
        }
        else -> {
            "info list:" + payload + "|-----|update subdomain enable to 1"
        }
    }
}
