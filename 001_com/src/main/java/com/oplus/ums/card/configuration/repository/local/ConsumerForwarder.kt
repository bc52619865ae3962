/*
 * Wraps a UiModeErrorHandler as an RxJava Consumer. Each received item is handed to the delegate,
 * and every kind value makes the same call.
 */
package com.oplus.ums.card.configuration.repository.local

import io.reactivex.functions.Consumer as ValueConsumer

class ConsumerForwarder(private val kind: Int, private val delegate: UiModeErrorHandler) : ValueConsumer<Any?> {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                delegate(t)
            }

            1 -> {
                delegate(t)
            }

            else -> {
                delegate(t)
            }
        }
    }
}
