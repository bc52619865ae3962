/*
 * Acts either as an RxJava Consumer that passes each value to the function held in arg, or as a
 * Supplier returning an Exception's toString(). Which role works depends on arg: calling the other
 * one throws ClassCastException.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer

/**
 * Consumer forwarding to a wrapped function, or supplier of a wrapped exception's text.
 */
class ConsumerSupplierFunction(private val arg: Any, private val type: Int) : Consumer<Any?>, Supplier {

    @Suppress("UNCHECKED_CAST")
    override fun accept(value: Any?) {
        // All three branches run the same code, so type has no effect on accept.
        when (type) {
            0 -> {
                val function = arg as (Any?) -> Any?
                function.invoke(value)
                return
            }
            1 -> {
                val function = arg as (Any?) -> Any?
                function.invoke(value)
                return
            }
            else -> {
                val function = arg as (Any?) -> Any?
                function.invoke(value)
                return
            }
        }
    }

    override fun get(): Any {
        return (arg as Exception).toString()
    }
}
