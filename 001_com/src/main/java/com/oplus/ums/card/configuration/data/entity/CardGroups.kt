/*
 * Flattens card groups, in list order, into raw card configs, each tagged with its group's
 * one-based order.
 */
package com.oplus.ums.card.configuration.data.entity

import com.oplus.ums.card.common.variable.FeatureOption
import com.oplus.ums.card.configuration.data.po.RawCardConfigPO

fun NewCardGroupVO.flatGroupCards(groupIndex: Int?): Sequence<RawCardConfigPO> {
    return cards.asSequence()
        .map {
            GroupCardMapper(this, groupIndex, 0)
                .invoke(it) as RawCardConfigPO
        }
        .filterNot {
            // Category 5 cards are dropped unless app widget permission is held.
            it.category == 5 && !FeatureOption.hasAppWidgetPermission()
        }
}

fun List<NewCardGroupVO>.flattenGroups(): ArrayList<RawCardConfigPO> {
    return flatMapIndexedTo(ArrayList()) { index, group -> group.flatGroupCards(index + 1) }
}
