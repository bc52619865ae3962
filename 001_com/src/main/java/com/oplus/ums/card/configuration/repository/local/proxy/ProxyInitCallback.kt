package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger

/**
 * The first load of the content card source ([sourceId] is its priority), run on its dispatcher: the
 * cloud store's valid content cards, filtered by the proxy, are published to the proxy's subscribers.
 */
class ProxyInitCallback(private val proxy: ContentCardProviderProxy, private val sourceId: Int) : Runnable {
    override fun run() {
        val cards = proxy.filter(proxy.cloudConfigStore.filterCardConfigs(proxy).second)
        CardLogger.debugLazy("ContentCardProviderProxy") { "init($sourceId): ${cards.map { it.type }}" }
        proxy.resultSubject.onNext(cards)
    }
}
