/*
 * Handles the assembled cloud config list for a SeedingCardProviderProxy. It logs the list lazily
 * and fills the cloud cache only while notifiedCards is empty. It then notifies listeners with
 * cloudCache and notifiedCards and records monitor event 13.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.common.track.CardConfigMonitor
import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.CardLazyValueSupplier

class SeedingAssembleCallback(
    val proxy: SeedingCardProviderProxy,
) : (List<Any?>?) -> Unit {

    override fun invoke(p1: List<Any?>?) {
        CardLogger.debugLazy("SeedingCardProviderProxy", SeedingCardsLogMessage(p1, 0))
        if (proxy.notifiedCards.isEmpty()) {
            // The !! throws on a null list, but only on this path; when notifiedCards is not
            // empty, p1 is not dereferenced here.
            proxy.updateCloudCardConfigsCache(p1!!, false)
        }

        CardLogger.debugLazy("SeedingCardProviderProxy", CardLazyValueSupplier(2))
        // Runs whether or not the cache was filled above.
        proxy.notifyDataChange(
            proxy.cloudCache,
            proxy.notifiedCards, true
        )
        CardConfigMonitor.track(13, "")
    }
}
