/*
 * Wraps a RepositoryCallbackFunction as a Predicate by casting its result to Boolean, and both
 * index branches do the same thing.
 */
package com.garsatia.teltavel.main

import com.oplus.ums.card.configuration.widget.repository.RepositoryCallbackFunction
import java.util.function.Predicate

class SwitchPredicate(private val index: Int, private val function: RepositoryCallbackFunction): Predicate<Any?> {
    override fun test(state: Any?): Boolean {
        return when (index) {
            0 -> {
                // A null or non-Boolean result makes this cast throw.
                function.invoke(state) as Boolean
            }
            else -> {
                function.invoke(state) as Boolean
            }
        }
    }
}
