/*
 * An RxJava Consumer that forwards each accepted value to the handler, and both kind branches make
 * the same call.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import io.reactivex.functions.Consumer

internal class ConsumerRelay(
    private val kind: Int,
    private val handler: (Any?) -> Unit
) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> handler(value)
            else -> handler(value)
        }
    }
}
