/*
 * Adapts a ConfigFilterLambda to a java.util.function.Predicate for removeIf, returning the
 * lambda's result cast to Boolean for every kind.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.configuration.data.ConfigFilterLambda
import java.util.function.Predicate

class FunctionPredicate(
    private val kind: Int,
    private val predicate: ConfigFilterLambda,
) : Predicate<Any> {
    override fun test(arg0: Any): Boolean = when (kind) {
        0 -> predicate.invoke(arg0) as Boolean
        else -> predicate.invoke(arg0) as Boolean
    }
}
