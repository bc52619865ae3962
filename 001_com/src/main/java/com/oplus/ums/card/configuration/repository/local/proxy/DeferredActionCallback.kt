/*
 * Builds a log message lazily, only when invoked, and kind picks the text. Kind 0 gives the
 * payload count and the type of each RawCardConfigPO; any other kind prints the whole payload
 * after a fixed prefix.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

class DeferredActionCallback(
    val payload: List<Any?>,
    val kind: Int,
) : () -> Any? {

    override fun invoke(): Any? = when (kind) {
        0 -> {
            payload.size.let { size ->
                // The loop appends the type of each config to the collected list
                val types = ArrayList<Any?>(payload.size)
                for (config in payload) {
                    // Kind 0 needs every element to be a RawCardConfigPO, or building the message
                    // throws ClassCastException; two configs print size = 2 and a bracketed list
                    // of their two types.
                    types.add((config as RawCardConfigPO).type)
                }
                "handlePackageChange filter result: size = $size, type = " + types
            }
        }
        else -> {
            "doServiceScoreMapping after sortedServiceResultsByScore $payload"
        }
    }
}
