/*
 * Acts as an RxJava consumer that forwards values to a captured function. As a Supplier, it
 * returns a captured exception's text.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer as ValueConsumer

class ExceptionConsumerSupplier(val captured: Any, val caseIndex: Int) : ValueConsumer<Any?>, Supplier {
    override fun accept(`object`: Any?) {
        // All four index values run the same forwarding call, so caseIndex does not change what
        // accept does.
        when (caseIndex) {
            0 -> {
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
            1 -> {
                val receiver = captured as (Any?) -> Any?
                receiver.invoke(`object`)
            }
            2 -> {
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
        // get needs the captured value to be an Exception, so an instance built around a function
        // throws ClassCastException here.
        val t = captured as Exception
        // String templating calls the exception's toString, which gives its class name followed by
        // its message when one is set.
        return "$t"
    }
}
