/*
 * Emits at most one list of raw card configs, then completes. A non-empty service search cache is
 * sent as is; otherwise the cloud store filters configs for the proxy, and only code 0 lets that
 * result through, while other codes are logged and nothing is emitted.
 */
package com.oplus.statistics.agent

import com.oplus.statistics.util.Supplier
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO
import io.reactivex.ObservableEmitter as EmitterSink
import io.reactivex.ObservableOnSubscribe
import org.json.JSONException

/** The seeding cards' cloud configs, or the service search's cards; its log supplier's text exists nowhere and is written. */
class CloudCardEmitter(val proxy: Any) : Supplier, ObservableOnSubscribe<List<RawCardConfigPO>> {

    override fun subscribe(emitter: EmitterSink<List<RawCardConfigPO>>) {
        val cardProxy = proxy as SeedingCardProviderProxy
        // Returning early here keeps onNext and onComplete from running a second time.
        if (cardProxy.serviceSearchCache.isNotEmpty()) {
            CardLogger.debugLazy("SeedingCardProviderProxy") { "serviceSearchCache=${cardProxy.serviceSearchCache.map { it.type }}" }
            emitter.onNext(cardProxy.serviceSearchCache)
            emitter.onComplete()
            return
        }
        val (cloudCode, cloudServiceCards) = cardProxy.cloudStore.filterCardConfigs(cardProxy)
        if (cloudCode == 0) {
            emitter.onNext(cloudServiceCards)
        } else {
            CardLogger.infoChunked(
                "SeedingCardProviderProxy",
                "getCloudConfigCacheOrPreset cloud cache is invalid, skip!",
                false
            )
        }
        // Both cloud branches reach completion, so subscribers finish even when no list was sent.
        emitter.onComplete()
    }

    override fun get(): Any {
        return (proxy as JSONException).toString()
    }

}
