/*
 * Acts as an RxJava consumer that passes each value to a captured single-argument function. It
 * also acts as a Supplier that renders a captured exception as text.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer as ValueConsumer

class ConsumerExceptionSupplier(val captured: Any, val caseIndex: Int) : ValueConsumer<Any?>, Supplier {
    override fun accept(`object`: Any?) {
        when (caseIndex) {
            0 -> {
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
            else -> {
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
        }
    }

    override fun get(): Any? {
        // get expects an Exception, while accept expects a function. Calling the method that does
        // not match the captured value throws ClassCastException.
        val e = captured as Exception
        return "$e"
    }
}
