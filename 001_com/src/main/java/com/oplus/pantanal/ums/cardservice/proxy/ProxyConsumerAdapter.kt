/*
 * A Consumer whose kind picks the route: kind 0 hands each value and the handler to
 * forwardValueToSubscriber, and other kinds invoke the handler directly.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import io.reactivex.functions.Consumer as ValueConsumer

/**
 * Adapter for consumer operations
 */
class ProxyConsumerAdapter(@JvmField val kind: Int, @JvmField val handler: (Any?) -> Any?) : ValueConsumer<Any?> {
    override fun accept(value: Any?) {
        when (kind) {
            0 -> CardServiceServerProviderProxy.forwardValueToSubscriber(value, handler)
            else -> handler.invoke(value)
        }
    }
}
