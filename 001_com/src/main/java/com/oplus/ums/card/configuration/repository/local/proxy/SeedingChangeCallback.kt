package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger

class SeedingChangeCallback(
    val proxy: SeedingCardProviderProxy,
) : (Boolean) -> Any? {

    /**
     * The Boolean argument is ignored; every change notice starts a fresh reload on the proxy's
     * dispatcher.
     */
    override fun invoke(p1: Boolean): Any? {
        CardLogger.debug("SeedingCardProviderProxy", "received seeding change")
        return io.reactivex.internal.operators.observable.i_2(SeedingChangeSource())
            .f(proxy.threadProvider.getDispatcher())
    }
}
