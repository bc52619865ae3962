/*
 * Wraps one object that accept() invokes as a one-argument function and get() stringifies as an
 * Exception.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.statistics.util.Supplier
import reactive.ValueConsumer

class ExceptionStringConsumer(@JvmField val exception: Any) : ValueConsumer<Any?>, Supplier {
    override fun accept(obj: Any?) {
        (exception as (Any?) -> Unit).invoke(obj)
    }

    override fun get(): String = (exception as Exception).toString()
}
