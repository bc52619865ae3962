package com.oplus.ums.card.configuration.repository.local.proxy

import fi.c_2

class ConsumerAdapter(
    val kind: Int,
    val handler: (Any?) -> Unit,
) : c_2 {

    /**
     * Both kinds forward the value unchanged to the handler.
     */
    override fun accept(p0: Any?) {
        when (kind) {
            0 -> {
                handler(p0)
            }
            else -> {
                handler(p0)
            }
        }
    }
}
