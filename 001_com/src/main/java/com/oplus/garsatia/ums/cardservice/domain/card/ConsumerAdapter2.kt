/*
 * Adapts one target to two interfaces: accept invokes it as a Function1, and get returns its
 * Exception string. A target of the wrong type throws ClassCastException.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import com.oplus.statistics.util.Supplier
import reactive.ValueConsumer

class ConsumerAdapter2(val target: Any) : ValueConsumer<Any?>, Supplier {
    override fun accept(t: Any?) {
        (target as Function1<Any?, Any?>).invoke(t)
    }

    override fun get(): String {
        return (this.target as Exception).toString()
    }
}
