package com.oplus.garsatia.ums.cardservice.domain.card

import app.seedling.SeedlingCacheInfo
import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.garsatia.ums.cardservice.valueobject.datachannel.CardAction2
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.ums.card.configuration.data.Migration28To29Action
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Dispatches on kind: 0 for a Card, 1 for a database schema update, any other value matches a
 * cache entry by serviceId.
 */
class CardActionHandler(val owner: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                invoke0(owner as Card, p1 as CardAction2)
                return Unit
            }

            1 -> {
                invoke1(owner as SupportSQLiteDatabase, p1 as SupportSQLiteDatabase)
                return Unit
            }

            else -> {
                return invoke2(owner as String, p1 as SeedlingCacheInfo)
            }
        }
    }

    private fun invoke0(
        owner: Card,
        p1: CardAction2
    ): Unit {
        DebugLog.info(
            "Card",
            "${owner.identify.toDisplayName()} requestAction: end tryRunAction = $p1"
        )
        CardStatistics.recordCardStep(owner.identify, owner.lifecycle, 4)
        // Argument order differs from the action's field order: third and forth come before first
        // and second.
        owner.dataChannel.updateUi(owner.identify, p1.third, p1.forth, p1.first, p1.second)
    }

    private fun invoke1(database: SupportSQLiteDatabase, receiver: SupportSQLiteDatabase) {
        Migration28To29Action(database).invoke(receiver)
    }

    private fun invoke2(owner: String, p1: SeedlingCacheInfo): Boolean {
        return p1.serviceId == owner
    }

}
