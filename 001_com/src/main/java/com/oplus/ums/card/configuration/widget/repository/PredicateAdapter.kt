/*
 * Wraps a ConfigFilterLambda as a Predicate for removeIf, casting its result to Boolean.
 */
package com.oplus.ums.card.configuration.widget.repository

import com.oplus.ums.card.configuration.data.ConfigFilterLambda
import java.util.function.Predicate

class PredicateAdapter(
    private val predicate: ConfigFilterLambda,
) : Predicate<Any> {
    override fun test(arg0: Any): Boolean = predicate.invoke(arg0) as Boolean
}
