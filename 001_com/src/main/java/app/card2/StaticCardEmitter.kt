/*
 * Emits static card configurations once per subscription. Cards already held by the provider are
 * emitted directly. Otherwise the cloud cache is loaded and emitted only when valid. The stream
 * completes in every case.
 */
package app.card2

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.repository.cloud.CloudCardConfigStore
import com.oplus.ums.card.configuration.repository.local.proxy.StaticCardProviderProxy
import functions.ValueConsumer
import mediautil.ListenerRegistry
import reactive.ItemEmitter
import reactive.SubscribeAction

// Holds one captured value; each implemented callback reads it as its own type.
class StaticCardEmitter(val staticCardProvider: Any) : ListenerRegistry.Event<Any>,
    androidx.media3.exoplayer.source.l_2.a_2<Any>, ValueConsumer<Any>, SubscribeAction<Any> {

    override fun accept(value: Any) {
        (staticCardProvider as Function1<Any, Unit>).invoke(value)
    }

    override fun invoke(listener: Any) {
        listener as PlaybackListener
    }

    override fun subscribe(emitter: ItemEmitter<Any>) {
        val provider = staticCardProvider as StaticCardProviderProxy
        // A non-empty in-memory list skips the cloud store entirely.
        if (provider.cardConfigs.isNotEmpty()) {
            CardLogger.logDeferred("StaticCardProviderProxy", androidx.window.embedding.r0_2(provider, 3))
            emitter.onNext(provider.cardConfigs)
        } else {
            val checkValidCloudCacheList = (provider.cloudStore.value as CloudCardConfigStore).loadValidCache(provider)
            // Only a first value of 0 lets the cached list through; any other value logs and emits
            // nothing.
            if (checkValidCloudCacheList.first == 0) {
                emitter.onNext(checkValidCloudCacheList.second)
            } else {
                CardLogger.logMessage(
                    "StaticCardProviderProxy",
                    "observableForCloudCardConfigs, cloud cache is invalid, skip!",
                    false
                )
            }
        }
        // Completes even when nothing was emitted, so a subscriber sees an empty stream rather
        // than waiting.
        emitter.onComplete()
    }
}
