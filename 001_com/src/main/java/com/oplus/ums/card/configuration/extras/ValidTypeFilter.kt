/*
 * Function object that reports whether an extra's type is one of the given valid types.
 */
package com.oplus.ums.card.configuration.extras

import com.oplus.ums.card.configuration.data.vo.CardConfigExtraVO

internal class ValidTypeFilter(private val validTypes: List<Int>) : (CardConfigExtraVO) -> Boolean {
    override fun invoke(vo: CardConfigExtraVO): Boolean {
        return validTypes.contains(vo.type)
    }
}
