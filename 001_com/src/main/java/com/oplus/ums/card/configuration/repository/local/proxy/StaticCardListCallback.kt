/*
 * Forwards a loaded card list to the proxy's updateEntities and returns that call's result
 * unchanged.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

class StaticCardListCallback(
    val proxy: StaticCardProviderProxy,
) : (List<Any?>) -> Any? {

    override fun invoke(p1: List<Any?>): Any? {
        return proxy.updateEntities(p1)
    }
}
