/*
 * Open base class for parsed cards, holding a CardType code and a timestamp; KEY_CARD_TYPE is the
 * JSON key that deserializers read.
 */
package com.oplus.shortcuts.news.subs

import androidx.annotation.Keep

@Keep
open class CommonCard(
    @CardType val cardType: Int = 0,
    val timestamp: Long = 0
) {

    override fun toString(): String {
        return "CommonCard(cardType=$cardType, timestamp=$timestamp)"
    }

    companion object {
        const val KEY_CARD_TYPE: String = "cardType"
    }

}
