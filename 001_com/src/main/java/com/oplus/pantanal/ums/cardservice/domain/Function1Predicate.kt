/*
 * Adapts a CardEventHandler to a Predicate; only handler kind 0 returns the Boolean this cast
 * needs.
 */
package com.oplus.pantanal.ums.cardservice.domain

import java.util.function.Predicate

internal class Function1Predicate(
    private val function: CardEventHandler,
) : Predicate<Any?> {
    override fun test(value: Any?): Boolean {
        return function(value) as Boolean
    }
}
