package com.oplus.garsatia.ums.cardservice.domain.card

import com.oplus.garsatia.ums.cardservice.domain.CardCreator
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.ums.card.configuration.data.Migration29To30Action
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Dispatches on kind: 0 matches a creator by card type, 1 adds a column. Its other R8-merged kinds
 * are not built: nothing creates them, and they reach forms that exist nowhere (kind 2 handled
 * the configuration manager's results in a `CardConfigResult2.Primary`/`Secondary` form, with a
 * data source and config subject that `CardConfigurationManager` doesn't hold; the other kind
 * seeded the operation widget repository's cache of `OriginSearchItem`s, which it doesn't hold).
 */
class CardConfigHandler(val owner: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                return matchesCardType(owner as CardIdentify, p1 as CardCreator)
            }

            else -> {
                migrate29To30(owner as SupportSQLiteDatabase, p1 as SupportSQLiteDatabase)
                return Unit
            }
        }
    }

    private fun matchesCardType(identify: CardIdentify, creator: CardCreator): Boolean {
        return creator.cardType == identify.cardType
    }

    private fun migrate29To30(database: SupportSQLiteDatabase, receiver: SupportSQLiteDatabase) {
        Migration29To30Action(database).invoke(receiver)
    }
}
