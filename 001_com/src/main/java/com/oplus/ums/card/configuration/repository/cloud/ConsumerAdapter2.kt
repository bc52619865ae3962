/*
 * RxJava Consumer that passes each accepted value to action; kind 0 and every other kind take the
 * same path.
 */
package com.oplus.ums.card.configuration.repository.cloud

import io.reactivex.functions.Consumer as ValueConsumer

class ConsumerAdapter2(val kind: Int, val action: (Any?) -> Any?) : ValueConsumer<Any?> {
    override fun accept(cardServiceInfo: Any?) {
        when (kind) {

            0 -> { action(cardServiceInfo) }

            else -> { action(cardServiceInfo) }

        }
    }
}
