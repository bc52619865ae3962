/*
 * Builds a log line for a card-service notify from the card's display name, the uiData batch flag,
 * the uiData list size and the card's config. All values are read when invoke() runs, and a null
 * card prints "null" for its config.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.domain.card.Card
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class ObserveNotifyLogMessage(
    @JvmField val cardIdentify: CardIdentify,
    @JvmField val uiData: UIData,
    @JvmField val card: Card?
) : () -> String {
    override fun invoke(): String {
        return cardIdentify.toDisplayName() + " observeCardService: notify, batchSuccess=" + uiData.batchSuccess + ", observeCardService: received data, size=" + uiData.uiData.size + ", cardConfig=" + card?.config.toString()
    }
}
