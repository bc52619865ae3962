/*
 * Builds a log message for one card only when invoked. Type 0 gives the delete-cache text, and
 * every other type gives the preload-not-supported text using the card's display name.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.cachemanager

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class CardIdentifyLogSupplier(private val cardIdentify: CardIdentify, private val type: Int) :
    () -> String {
    override fun invoke(): String = when (type) {
        0 -> "deleteCache: cardIdentify = $cardIdentify"
        else -> "${cardIdentify.toDisplayName()} observeCardCache: return not support preload"
    }
}
