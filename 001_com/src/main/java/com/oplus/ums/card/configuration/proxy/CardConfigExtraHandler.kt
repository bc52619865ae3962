/*
 * Holds one of two single-argument callbacks, chosen by caseIndex. Case 0 reacts to a card config
 * extra result by logging and calling notifyChange on the captured proxy with the
 * "card_config_extra" key. Any other index tests a captured string against a pair's second
 * element.
 */
package com.oplus.ums.card.configuration.proxy

import android.text.TextUtils
import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfigResult

class CardConfigExtraHandler(val captured: Any, val caseIndex: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                    val proxy = captured as CardConfigurationProviderProxy
                    // The cast throws ClassCastException if the argument is not a
                    // CardConfigResult.
                    val it = p1 as CardConfigResult
                    CardLogger.debug("CardConfigurationProxy", "onCardConfigExtra changed")
                    CardLogger.debug("CardConfigurationProxy", "notifyCardConfigExtraChange.")
                    proxy.notifyChange("card_config_extra")
                    Unit
            }
            else -> {
                    val resultString = captured as String
                    val pair = p1 as Pair<*, *>
                    // TextUtils.equals is true when both values are null or have the same
                    // characters. For example, "abc" against ("x", "abc") gives true, while "abc"
                    // against ("x", null) gives false.
                    TextUtils.equals(resultString, pair.second as CharSequence?)
            }
        }
    }
}
