package com.oplus.garsatia.ums.cardservice.valueobject.policy

import fi.c_2

/**
 * Both kinds pass the value to the handler unchanged.
 */
internal class ConsumerForwarder(
    private val kind: Int,
    private val handler: (Any?) -> Unit
) : c_2<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> handler(value)
            else -> handler(value)
        }
    }
}
