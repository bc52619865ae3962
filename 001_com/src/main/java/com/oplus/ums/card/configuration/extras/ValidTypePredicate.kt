/*
 * Wraps a ValidTypeFilter as a java.util.function.Predicate, so it can be passed to removeIf.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO
import java.util.function.Predicate

internal class ValidTypePredicate(private val filterFunction: ValidTypeFilter) : Predicate<CardConfigExtraVO> {
    override fun test(vo: CardConfigExtraVO): Boolean {
        return filterFunction(vo)
    }
}
