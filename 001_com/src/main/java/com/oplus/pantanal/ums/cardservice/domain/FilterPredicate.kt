/*
 * Adapts a CardActionMapper to a Java Predicate. Both kinds cast its result to Boolean, so only
 * mapper kinds that return Boolean fit.
 */
package com.oplus.pantanal.ums.cardservice.domain

import java.util.function.Predicate

class FilterPredicate(
    private val kind: Int,
    private val function: CardActionMapper,
) : Predicate<Any?> {

    override fun test(value: Any?): Boolean {
        when (kind) {
            0 -> {
                return function(value) as Boolean
            }

            else -> {
                return function(value) as Boolean
            }
        }
    }

}
