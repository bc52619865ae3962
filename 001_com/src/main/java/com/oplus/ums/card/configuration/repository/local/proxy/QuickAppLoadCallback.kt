/*
 * Replaces the proxy's allCards with a newly loaded list of local configs. It then returns the
 * result of calling f on a new ObservableCreate built around the proxy, with the ioScheduler
 * dispatcher.
 */
package com.oplus.ums.card.configuration.repository.local.proxy

import com.oplus.ums.card.common.log.CardLogger
import io.reactivex.internal.operators.observable.ObservableCreate

class QuickAppLoadCallback(
    val proxy: QuickAppCardProviderProxy,
) : (List<Any?>) -> Any? {

    override fun invoke(appLocalCardConfigs: List<Any?>): Any? {
        CardLogger.debugLazy("QuickAppCardProviderProxy", RpkTypeCallback(appLocalCardConfigs, 0))
        // Clearing and then calling addAll keeps the same list instance, so code holding allCards
        // sees the new contents.
        proxy.allCards.clear()
        proxy.allCards.addAll(appLocalCardConfigs)
        val observable: di.i_2<*> = ObservableCreate(androidx.media3.exoplayer.i0_2(proxy))
        return observable.f(proxy.ioScheduler.getDispatcher())
    }
}
