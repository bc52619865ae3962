/*
 * Wraps one function so it can act as an RxJava Consumer, which runs it and ignores the result, or
 * as a Function, which returns its result as an ObservableSource.
 */
package com.oplus.ums.card.configuration.repository.local.impl

import io.reactivex.functions.Consumer as ValueConsumer
import io.reactivex.functions.Function as ValueMapper
import io.reactivex.ObservableSource as ValueSource

/**
 * Adapts a Kotlin function to the consumer and mapper interfaces.
 */
class Function1Adapter(
    val kind: Int,
    private val block: (Any?) -> Any?
) : ValueConsumer<Any?>, ValueMapper<Any?, ValueSource<*>> {

    override fun accept(value: Any?) {
        block(value)
    }

    /**
     * If the function returns anything other than an ObservableSource, this cast throws
     * ClassCastException inside the Rx chain.
     */
    override fun apply(value: Any): ValueSource<*> = block(value) as ValueSource<*>
}
