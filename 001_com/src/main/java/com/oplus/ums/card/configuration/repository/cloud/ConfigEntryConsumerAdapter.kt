/*
 * Wraps a DispatchMapper as an RxJava Consumer, passing every value to it whatever the kind and
 * dropping what it returns.
 */
package com.oplus.ums.card.configuration.repository.cloud

import com.oplus.ums.card.configuration.data.DispatchMapper
import io.reactivex.functions.Consumer as ValueConsumer

class ConfigEntryConsumerAdapter(val kind: Int, val function: DispatchMapper) : ValueConsumer<Any?> {
    override fun accept(t: Any?) {
        when (kind) {
            0 -> function.invoke(t, )
            else -> function.invoke(t, )
        }
    }
}
