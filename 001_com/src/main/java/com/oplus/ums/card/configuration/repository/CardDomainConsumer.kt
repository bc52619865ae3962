/*
 * Adapts a CardConfigHandler into an RxJava Consumer by casting it to a one-argument function
 * once, at construction, and passing every received value to that function.
 */
package com.oplus.ums.card.configuration.repository

import com.oplus.garsatia.ums.cardservice.domain.card.CardConfigHandler
import io.reactivex.functions.Consumer

class CardDomainConsumer(@JvmField val kind: Int, handler: CardConfigHandler) : Consumer<Any> {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    val handler: (Any?) -> Any? = handler as (Any?) -> Any?

    override fun accept(value: Any) {
        when (kind) {
            0 -> handler(value)
            else -> handler(value)
        }
    }
}
