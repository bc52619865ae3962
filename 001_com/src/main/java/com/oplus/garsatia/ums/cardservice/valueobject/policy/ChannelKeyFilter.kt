package com.oplus.garsatia.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.valueobject.cachemanager.ValuePredicate
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.policy.UiDataChannelPolicy

/**
 * The callback that the channel policy gives the card facade (CardFacade.addChannelKeyFilter): once
 * a card is created, an unobserve of it that came before the card is carried out
 * (ValuePredicate's kind 1).
 */
class ChannelKeyFilter(private val policy: UiDataChannelPolicy, private val kind: Int) : (CardIdentify) -> Unit {
    override fun invoke(identify: CardIdentify) {
        ValuePredicate(policy, 1).invoke(identify)
    }
}
