/*
 * DAO contract for locally stored RPK card configs; the default replaceMappings swaps whole groups
 * by deleting every row for the map's card codes and then inserting all configs from its values.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig

interface LocalRpkCardDao {

    fun insertCards(cards: List<RpkLocalCardConfig>)

    fun deleteCards(cards: List<RpkLocalCardConfig>)

    fun queryCards(): List<RpkLocalCardConfig>

    fun deleteByCodes(cardCodes: List<String>): Int

    fun queryIds(): List<Int>

    fun replaceMappings(data: Map<String, List<RpkLocalCardConfig>>) {
        data.keys.toList().let {
            CardLogger.debugLazy("LocalRpkCardDao") { "replaceMappings delete cards $it " }
            // Deleting first clears the old rows for each code, so a key mapped to an empty list
            // removes that code's cards.
            deleteByCodes(it)
        }
        ArrayList(data.values.flatten()).let {
            CardLogger.debugLazy("LocalRpkCardDao") { "replaceMappings insert cards $it" }
            insertCards(it)
        }
    }
}
