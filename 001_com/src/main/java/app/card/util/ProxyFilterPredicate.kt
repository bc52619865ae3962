/*
 * Adapts a ProxyEventHandler to a Predicate: test invokes it and casts the result, throwing if it
 * is not a Boolean.
 */
package app.card.util

import com.oplus.ums.card.configuration.proxy.ProxyEventHandler

class ProxyFilterPredicate(val handler: ProxyEventHandler) : java.util.function.Predicate<Any?> {
    override fun test(t: Any?): Boolean {
        return handler.invoke(t) as Boolean
    }
}
