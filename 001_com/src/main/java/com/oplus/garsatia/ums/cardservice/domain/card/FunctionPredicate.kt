/*
 * Lets a CardConfigHandler serve as a java.util.function.Predicate by casting its result to
 * Boolean, so a kind that returns Unit throws.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import java.util.function.Predicate

class FunctionPredicate(function: CardConfigHandler) : Predicate<Any?> {
    val function: Function1<Any?, Any?> = function

    override fun test(t: Any?): Boolean {
        return function.invoke(t) as Boolean
    }
}
