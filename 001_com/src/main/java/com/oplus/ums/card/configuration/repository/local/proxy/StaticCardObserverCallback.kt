/*
 * Routes a CardChangeEvent to the StaticCardProviderProxy after lazy logging. A removed package
 * triggers onPackageChanged. Any other change refreshes that package's cache with the flag true.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import androidx.window.layout.RegistryTaskSupplier
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.observer.CardChangeEvent

class StaticCardObserverCallback(
    val proxy: StaticCardProviderProxy,
) : (CardChangeEvent) -> Unit {

    override fun invoke(p1: CardChangeEvent) {
        CardLogger.debugLazy("StaticCardProviderProxy", RegistryTaskSupplier(p1, 3))
        when (p1.removed) {
            true -> proxy.onPackageChanged(p1.packageName)
            false -> proxy.updateCache(p1.packageName, true)
        }
    }
}
