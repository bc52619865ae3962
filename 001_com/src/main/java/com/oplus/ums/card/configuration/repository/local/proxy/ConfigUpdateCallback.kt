/*
 * Takes the desired cards, seeds the proxy's card list only while it is empty, then refreshes the
 * proxy from copies of its configs and cards.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger

class ConfigUpdateCallback(private val proxy: StaticCardProviderProxy) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val list = p1 as List<CardMetaType>?
        CardLogger.debugLazy("StaticCardProviderProxy") {
            "callback desire cards: ${
                list?.map {
                    it.componentName2 to it.cardType
                }
            }"
        }
        // Later calls leave existing cards untouched, and a null list throws here when cards is
        // empty.
        if (proxy.cards.isEmpty()) {
            proxy.cards.addAll(list!!)
        }
        CardLogger.debugLazy("StaticCardProviderProxy") {
            "readMixedConfigs"
        }
        proxy.refresh(proxy.configs.toList(), proxy.cards.toList(), true)
    }
}
