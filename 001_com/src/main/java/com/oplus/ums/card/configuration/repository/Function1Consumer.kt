/*
 * Exposes a one-argument function as an RxJava Consumer and passes each value to the handler,
 * whatever the kind.
 */
package com.oplus.ums.card.configuration.repository

import io.reactivex.functions.Consumer

class Function1Consumer(@JvmField val kind: Int, @JvmField val handler: (Any?) -> Any?) : Consumer<Any> {
    override fun accept(value: Any) {
        when (kind) {
            0 -> handler(value)
            1 -> handler(value)
            else -> handler(value)
        }
    }
}
