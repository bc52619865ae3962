/*
 * Wraps one function as both an RxJava mapper and a consumer. Apply casts the function's result to
 * CardConfigResult and throws when it is another type; accept, for every type, calls the function
 * and discards the result.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.ums.card.configuration.CardConfigResult
import io.reactivex.functions.Consumer as ValueConsumer
import io.reactivex.functions.Function as ValueMapper

class FunctionConsumerAdapter(
    val type: Int,
    val function: (Any) -> Any?
) : ValueMapper<Any, CardConfigResult>, ValueConsumer<Any> {

    override fun apply(value: Any): CardConfigResult {
        return function.invoke(value) as CardConfigResult
    }

    override fun accept(value: Any) {
        when (type) {
            1 -> {
                function.invoke(value)
            }
            else -> {
                function.invoke(value)
            }
        }
    }

}
