/*
 * Adapts a CardRepoErrorConsumer to an RxJava Consumer so it can go where a Consumer is expected;
 * each accepted value, null included, is handed to that block.
 */
package com.oplus.ums.card.configuration.repository

import io.reactivex.functions.Consumer as ValueConsumer

/**
 * Forwards each accepted value to [block].
 */
class CardRepoConsumerAdapter(val kind: Int, block: CardRepoErrorConsumer) : ValueConsumer<Any?> {
    val block: (Any?) -> Any? = block

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                block.invoke(value)
            }
            else -> {
                block.invoke(value)
            }
        }
    }
}
