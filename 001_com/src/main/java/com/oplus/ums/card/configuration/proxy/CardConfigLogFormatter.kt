/*
 * Builds a log string from one configuration object. caseIndex decides which type the argument
 * must be and which prefix the message gets.
 */
package com.oplus.ums.card.configuration.proxy

import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.data.entity.RpkLocalCardConfig

class CardConfigLogFormatter(val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                    val data = p1 as CardConfig
                    "getCardConfigWithEntrance: $data"
            }
            else -> {
                    // Every index other than 0 lands here, so 1 and 7 behave alike.
                    val config = p1 as RpkLocalCardConfig
                    "filter local card: $config"
            }
        }
    }
}
