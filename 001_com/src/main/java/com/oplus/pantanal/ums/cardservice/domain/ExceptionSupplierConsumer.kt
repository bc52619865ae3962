/*
 * The stored value is used two ways. As a consumer, every type passes each item to the stored
 * function. As a Supplier, get returns the stored exception's toString.
 */
package com.oplus.pantanal.ums.cardservice.domain

import io.reactivex.functions.Consumer as ValueConsumer
import com.oplus.statistics.util.Supplier

class ExceptionSupplierConsumer(
    val value: Any,
    val type: Int,
) : ValueConsumer<Any>, Supplier {
    override fun accept(value: Any) {
        when (type) {
            0 -> {
                val function = this.value as (Any) -> Unit;
                function.invoke(value)
            }
            else -> {
                (this.value as (Any) -> Unit).invoke(value)
            }
        }
    }

    override fun get(): String {
        return (value as Exception).toString()
    }

}
