/*
 * Room insertion adapter that writes CardSwitchingMapping rows and replaces any row that conflicts
 * on a key, storing the priority list as JSON text from the DAO's converter.
 */
package com.oplus.ums.card.configuration.data

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.oplus.ums.card.configuration.data.entity.CardSwitchingMapping

class CardSwitchingMappingInsertAdapter(
    private val dao: CardSwitchingMappingDaoImpl,
    database: CardConfigDatabase
) :
    EntityInsertionAdapter<CardSwitchingMapping>(database) {
    public override fun createQuery(): String =
        "INSERT OR REPLACE INTO `card_switching_mapping` (`sourceCardCode`,`strategyPriorityList`) VALUES (?,?)"

    public override fun bind(statement: SupportSQLiteStatement, entity: CardSwitchingMapping) {
        statement.bindString(1, entity.sourceCardCode)
        // Placeholder indexes start at 1 and follow the column order in createQuery.
        statement.bindString(2, dao.converter.strategyListToJson(entity.strategyPriorityList))
    }
}
