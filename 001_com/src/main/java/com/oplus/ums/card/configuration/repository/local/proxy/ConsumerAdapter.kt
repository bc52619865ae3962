/*
 * Adapts a Kotlin function to an RxJava Consumer: every accepted value, null included, goes
 * straight to handler whatever kind holds.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import io.reactivex.functions.Consumer

class ConsumerAdapter(
    val kind: Int,
    val handler: (Any?) -> Unit,
) : Consumer<Any?> {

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
