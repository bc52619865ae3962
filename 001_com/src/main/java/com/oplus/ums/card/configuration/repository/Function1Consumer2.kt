/*
 * Adapts a one-argument Kotlin function to an RxJava Consumer; every caseIndex branch forwards the
 * value to handler unchanged.
 */
package com.oplus.ums.card.configuration.repository

import io.reactivex.functions.Consumer as ValueConsumer

class Function1Consumer2(val caseIndex: Int, val handler: Function1<Any?, Unit>) : ValueConsumer<Any?> {
    override fun accept(value: Any?) {
        when (caseIndex) {
            0 -> handler.invoke(value)
            1 -> handler.invoke(value)
            else -> handler.invoke(value)
        }
    }
}
