/*
 * Runs one of two callbacks chosen by caseIndex. Case 0 writes a captured result list into a
 * Bundle as JSON. Any other index handles a locale change for the seeding card proxy: it checks
 * whether the cached configs are preset and, only then, reassembles card configs from the proxy's
 * caches.
 */
package com.oplus.ums.card.configuration.proxy

import android.os.Bundle
import com.oplus.pantanal.ums.cardservice.statistics.CardTrackLazyFactory
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.card.middle.utils.JsonUtils
import java.util.Locale

class ProxyResultCallback(val captured: Any, val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                    val result = captured as List<*>
                    val bundle = p1 as Bundle
                    // The whole list becomes one string under "data", replacing any value already
                    // stored under that key.
                    bundle.putString("data", JsonUtils.toJson3(result))
                    Unit
            }
            else -> {
                    val proxy = captured as SeedingCardProviderProxy
                    val locale = p1 as Locale
                    // a data source of 1 on the first cached config marks preset configs
                    val isBinFilePreset = proxy.serviceSearchCache.isNotEmpty() && proxy.serviceSearchCache.first().dataSource == 1
                    CardLogger.infoChunked("SeedingCardProviderProxy", "subscribeLocaleChange, isPreset:$isBinFilePreset", false)
                    // When the configs are not preset, the locale change is only logged and
                    // nothing is reassembled.
                    if (isBinFilePreset) {
                        CardLogger.debugLazy("SeedingCardProviderProxy", CardTrackLazyFactory(2))
                        // Reassembly uses the entity cache and service search cache the proxy
                        // already holds, passing true as the third argument.
                        proxy.assembleCardConfigs(proxy.entityCache, proxy.serviceSearchCache, true)
                    }
                    Unit
            }
        }
    }
}
