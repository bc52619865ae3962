/*
 * Wraps three unrelated callbacks behind one Function1. The kind, fixed at construction, picks the
 * branch. Kind 0 logs and records a card's action, then passes it to the card's data channel. Kind
 * 1 runs the 28-to-29 migration. Any other kind tests whether a seedling cache entry's service id
 * equals the owner string. Each branch casts the owner and the argument to the types it expects,
 * so a mismatched pair throws ClassCastException.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import app.seedling.SeedlingCacheInfo
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.Migration28To29Action
import androidx.sqlite.db.SupportSQLiteDatabase

class CardActionHandler(val owner: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                runCardAction(owner as Card, p1 as CardAction2)
                return Unit
            }

            1 -> {
                migrate28To29(owner as SupportSQLiteDatabase, p1 as SupportSQLiteDatabase)
                return Unit
            }

            else -> {
                return matchesServiceId(owner as String, p1 as SeedlingCacheInfo)
            }
        }
    }

    private fun runCardAction(
        card: Card,
        action: CardAction2
    ): Unit {
        DebugLog.info(
            "Card",
            "${card.identify.toDisplayName()} requestAction: end tryRunAction = $action"
        )
        CardStatistics.recordCardStep(card.identify, card.lifecycle, 4)
        // The action's fields reach updateUi in the order third, forth, first, second, not in the
        // order of their names.
        card.dataChannel.updateUi(card.identify, action.third, action.forth, action.first, action.second)
    }

    private fun migrate28To29(database: SupportSQLiteDatabase, receiver: SupportSQLiteDatabase) {
        Migration28To29Action(database).invoke(receiver)
    }

    private fun matchesServiceId(serviceId: String, info: SeedlingCacheInfo): Boolean {
        return info.serviceId == serviceId
    }

}
