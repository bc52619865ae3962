/*
 * Reacts to a seeding change signal and ignores the Boolean. It returns an Observable that queries
 * the seeding card configs on the proxy's dispatcher, and only once something subscribes.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.impl.LocalSeedingUtil
import io.reactivex.Observable

class SeedingChangeCallback(
    val proxy: SeedingCardProviderProxy,
) : (Boolean) -> Any? {

    override fun invoke(p1: Boolean): Any? {
        CardLogger.debug("SeedingCardProviderProxy", "received seeding change")
        return Observable.fromCallable { LocalSeedingUtil.querySeedingCardConfig() }
            .subscribeOn(proxy.threadProvider.dispatcher)
    }
}
