/*
 * Adapts one payload to RxJava's Consumer and Function, where it is cast to a one-argument
 * function and called, and to Supplier, where it is read as an event id.
 */
package com.oplus.garsatia.ums.cardservice.repository

import com.oplus.statistics.util.Supplier
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class Function1Adapter(
    private val payload: Any?,
    private val kind: Int,
) : Function<Any?, Any?>, Consumer<Any?>, Supplier {
    override fun accept(param0: Any?) {
        val function = payload as Function1<Any?, Any?>
        when (kind) {
            1 -> function(param0)
            2 -> function(param0)
            else -> function(param0)
        }
    }

    override fun apply(param0: Any): Any? {
        val function = payload as Function1<Any?, Any?>
        // A result that is neither a List nor null throws ClassCastException.
        return function(param0) as List<*>?
    }

    override fun get(): Any? {
        val eventId = payload as String
        return "onEventStart eventID:$eventId"
    }
}
