/*
 * Adapts a CardConfigExtraHandler to a Predicate: test invokes it and casts the result, throwing
 * if it is not a Boolean.
 */
package app.card.util

import com.oplus.ums.card.configuration.proxy.CardConfigExtraHandler

class CardConfigPredicate(val function: CardConfigExtraHandler) : java.util.function.Predicate<Any?> {

    override fun test(t: Any?): Boolean {
        return function.invoke(t) as Boolean
    }
}
