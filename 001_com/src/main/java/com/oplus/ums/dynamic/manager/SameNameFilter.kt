/*
 * Predicate over card entities that is true only when a card's seedlingCardId equals the given
 * name.
 */
package com.oplus.ums.dynamic.manager

import com.oplus.ums.dynamic.manager.data.UServiceCardEntity

class SameNameFilter(private val targetName: String) :
    (UServiceCardEntity) -> Boolean {
    override fun invoke(card: UServiceCardEntity): Boolean {
        return card.seedlingCardId == targetName
    }
}
