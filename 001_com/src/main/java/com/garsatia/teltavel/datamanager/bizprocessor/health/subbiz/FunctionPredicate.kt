/*
 * Wraps a one-argument Kotlin function as a java.util.function.Predicate; test passes its argument
 * to the function and casts the result to Boolean.
 */
package com.garsatia.teltavel.datamanager.bizprocessor.health.subbiz

import com.oplus.ums.card.configuration.di.CardConfigDiLambda

import java.util.function.Predicate

// Adapts a Kotlin function to java.util.function.Predicate
internal class FunctionPredicate(function: CardConfigDiLambda) : Predicate<Any?> {
    @JvmField
    val function: Function1<Any?, Any?> = function

    override fun test(t: Any?): Boolean {
        return function.invoke(t) as Boolean
    }
}
