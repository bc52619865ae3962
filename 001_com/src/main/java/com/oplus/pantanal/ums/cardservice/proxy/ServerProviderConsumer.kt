/*
 * A Consumer over a ProviderCallback: kind 0 passes each value with the callback to
 * dispatchToCallback, and any other kind invokes the callback directly.
 */
package com.oplus.pantanal.ums.cardservice.proxy

import com.oplus.pantanal.ums.cardservice.di.ProviderCallback
import rxfunctions.ValueConsumer

/*
 * Type Consumer for proxy.
 */
class ServerProviderConsumer(
    @JvmField val kind: Int,
    handler: ProviderCallback
) : ValueConsumer<Any?> {
    @JvmField
    val handler: (Any?) -> Any? = handler

    override fun accept(p0: Any?) {
        when (kind) {
            0 -> CardServiceServerProviderProxy.dispatchToCallback(p0, handler)
            else -> handler.invoke(p0)
        }
    }
}
