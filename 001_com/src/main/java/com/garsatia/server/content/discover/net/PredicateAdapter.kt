/*
 * Adapts a Kotlin function to java.util.function.Predicate: kind 0 takes the function's result as
 * the answer, and other kinds hand value and function to PTAttributes.matches.
 */
package com.garsatia.server.content.discover.net

import com.garsatia.server.content.scan.entity.PTAttributes
import java.util.function.Predicate

class PredicateAdapter(
    val kind: Int,
    val function: (Any?) -> Any?
) : Predicate<Any?> {

    override fun test(value: Any?): Boolean {
        when (kind) {
            // The function must return a Boolean, or this cast throws.
            0 -> return function.invoke(value) as Boolean
            else -> return PTAttributes.matches(value, function)
        }
    }
}
