/*
 * Forwards bytes to the callback the policy has registered for this card, but only while the
 * shared hasCallback flag is still false. Once UiDataCallback sets that flag, later bytes are
 * dropped here.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import java.util.concurrent.atomic.AtomicBoolean

class GuardedCallbackDispatcher(
    private val identify: CardIdentify,
    private val policy: UiDataChannelPolicy,
    private val hasCallback: AtomicBoolean
) : (ByteArray) -> Unit {
    override fun invoke(byteArray: ByteArray) {
        if (!hasCallback.get()) {
            policy.callbacks[identify]?.invoke(byteArray)
        }
    }
}
