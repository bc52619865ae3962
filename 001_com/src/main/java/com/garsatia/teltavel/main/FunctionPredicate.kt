/*
 * Adapts a ChannelKeyFilter to a java.util.function.Predicate by passing each test argument
 * straight to its invoke and returning that result.
 */
package com.garsatia.teltavel.main

import com.oplus.garsatia.ums.cardservice.valueobject.policy.ChannelKeyFilter
import java.util.function.Predicate

class FunctionPredicate(private val function: ChannelKeyFilter): Predicate<Any?> {

    override fun test(state: Any?): Boolean {
        return function.invoke(state)
    }

}
