/*
 * Adapts a Kotlin Function1 into an RxJava Consumer. Every kind branch passes the item straight to
 * the delegate and discards its result.
 */
package com.oplus.ums.card.configuration.repository.local

import io.reactivex.functions.Consumer as ValueConsumer

class ConsumerAdapter2(
    private val kind: Int,
    private val delegate: Function1<Any?, Any?>,
) : ValueConsumer<Any?> {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> {
                delegate(t)
            }

            else -> {
                delegate(t)
            }
        }
    }
}
