package com.oplus.statistics.agent

import com.oplus.statistics.util.Supplier
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.local.impl.LazyLogMessage
import com.oplus.ums.card.configuration.repository.local.proxy.SeedingCardProviderProxy
import stream.EmitterSink
import stream.EmitterSource
import org.json.JSONException

class CloudCardEmitter(val proxy: Any) : Supplier, EmitterSource {

    override fun subscribe(emitter: EmitterSink) {
        val cardProxy = proxy as SeedingCardProviderProxy
        // A non-empty search cache wins and is emitted alone; the cloud store is not read at all.
        if (cardProxy.serviceSearchCache.isNotEmpty()) {
            CardLogger.debugLazy("SeedingCardProviderProxy", LazyLogMessage(cardProxy, 2))
            emitter.onNext(cardProxy.serviceSearchCache)
            emitter.onComplete()
            return
        }
        // A code of 0 marks the cloud cards as usable; any other code emits nothing.
        val (cloudCode, cloudServiceCards) = cardProxy.cloudStore.value.filterCardConfigs(cardProxy)
        if (cloudCode == 0) {
            emitter.onNext(cloudServiceCards)
        } else {
            CardLogger.infoChunked(
                "SeedingCardProviderProxy",
                "getCloudConfigCacheOrPreset cloud cache is invalid, skip!",
                false
            )
        }
        // Complete is signalled on both branches, so subscribers end even when no value was sent.
        emitter.onComplete()
    }

    override fun get(): Any {
        return (proxy as JSONException).toString()
    }

}
