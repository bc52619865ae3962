/*
 * Forwards bytes to the callback the policy has registered for this card, if there is one, and
 * then sets the shared hasCallback flag. GuardedCallbackDispatcher checks that flag and drops
 * further bytes.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import java.util.concurrent.atomic.AtomicBoolean

internal class UiDataCallback(
    private val identify: CardIdentify,
    private val policy: UiDataChannelPolicy,
    private val hasCallback: AtomicBoolean
) : (ByteArray) -> Unit {
    override fun invoke(byteArray: ByteArray) {
        policy.callbacks[identify]?.invoke(byteArray)
        // The flag is set even when no callback is registered for this card.
        hasCallback.set(true)
    }
}
