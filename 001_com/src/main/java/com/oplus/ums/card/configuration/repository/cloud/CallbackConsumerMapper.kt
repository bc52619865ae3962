/*
 * Adapts a CloudStoreCallback to RxJava: accept runs it for every kind and drops its result, and
 * apply returns that result.
 */
package com.oplus.ums.card.configuration.repository.cloud

import io.reactivex.functions.Consumer as ValueConsumer
import io.reactivex.functions.Function as ValueMapper
import io.reactivex.ObservableSource as CardObservableSource

class CallbackConsumerMapper(val kind: Int, val function: CloudStoreCallback) : ValueConsumer<Any?>, ValueMapper<Any?, Any?> {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> function.invoke(t, )
            else -> function.invoke(t, )
        }
    }

    override fun apply(t: Any): Any? {
        // A result that is not an ObservableSource, such as Unit, throws ClassCastException here.
        return function.invoke(t, ) as CardObservableSource<*>
    }
}
