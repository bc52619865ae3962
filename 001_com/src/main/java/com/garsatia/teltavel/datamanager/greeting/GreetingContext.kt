/*
 * Wraps a single card type in a data class with value equality and copy.
 */
package com.garsatia.teltavel.datamanager.greeting

data class GreetingContext(
    val cardType: CardType
)
