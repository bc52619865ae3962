/*
 * Adapts a CardServiceRequestFunction to an RxJava Consumer. accept hands each value to the
 * function and drops its result, and both type branches behave the same way.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import io.reactivex.functions.Consumer

/**
 * Consumer that forwards each accepted value to the wrapped function.
 */
class ConsumerFunctionAdapter(private val type: Int, function: CardServiceRequestFunction) : Consumer<Any?> {

    private val function: (Any?) -> Any? = function

    override fun accept(value: Any?) {
        when (type) {
            0 -> {
                function.invoke(value)
                return
            }
            else -> {
                function.invoke(value)
                return
            }
        }
    }
}
