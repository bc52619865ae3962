package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy

/**
 * Runs once the data of a card that is not shown is cached: marks the card, so that the cache is
 * handed to its host when the host shows it again (UiDataChannelPolicy.requestCardCache).
 */
class CardCacheMarkTask(
    private val policy: UiDataChannelPolicy,
    private val identify: CardIdentify,
) : () -> Unit {
    override fun invoke() {
        policy.cachedCards.add(identify)
    }
}
