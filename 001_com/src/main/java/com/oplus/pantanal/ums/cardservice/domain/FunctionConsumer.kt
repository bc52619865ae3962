/*
 * Adapts a Kotlin function to an RxJava Consumer, passing each value to it; every kind takes the
 * same path.
 */
package com.oplus.pantanal.ums.cardservice.domain

import io.reactivex.functions.Consumer as ValueConsumer

class FunctionConsumer(
    private val kind: Int,
    private val function: (Any?) -> Unit,
) : ValueConsumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> function(value)

            1 -> function(value)

            else -> function(value)
        }
    }
}
