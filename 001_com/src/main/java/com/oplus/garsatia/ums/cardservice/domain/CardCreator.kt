/*
 * Builds Card objects for one card type through Koin, so that all cards from one creator share a
 * single CardUiProvider while the channel is looked up again on each call; creators compare equal
 * by cardType and config.
 */
package com.oplus.garsatia.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.domain.card.Card
import com.oplus.garsatia.ums.cardservice.domain.card.CardDataChannel
import garsatia.decision.DecisionCardConfig
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class CardCreator(val cardType: Int, var config: DecisionCardConfig?) : KoinComponent {
    /**
     * Resolved lazily on first use with this creator as its parameter, then reused for every card
     * this creator builds.
     */
    private val store by inject<CardUiProvider> { parametersOf(this) }

    fun createCard(cardIdentify: CardIdentify, data: ByteArray?): Card {
        // Each card gets its own data channel instance.
        val dataChannel by inject<CardDataChannel> { parametersOf(this) }
        return Card(cardIdentify, store, dataChannel, config, data)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CardCreator
        if (cardType != other.cardType) return false
        if (config != other.config) return false
        return true
    }

    /**
     * Matches equals, e.g. cardType 2 with null config gives 62; reassigning config changes the
     * hash.
     */
    override fun hashCode(): Int = cardType * 31 + (config?.hashCode() ?: 0)

    override fun toString(): String = "CardCreator(cardType=$cardType)"
}
