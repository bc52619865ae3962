/*
 * Wraps a Kotlin function as an RxJava Consumer: every value goes to the function, for any kind,
 * and its result is dropped.
 */
package com.oplus.ums.card.configuration.repository.cloud

import io.reactivex.functions.Consumer as ValueConsumer

class ConfigConsumerAdapter(val kind: Int, val function: (Any?) -> Any?) : ValueConsumer<Any?> {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> function.invoke(t, )
            else -> function.invoke(t, )
        }
    }
}
