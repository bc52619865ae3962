package garsatia.content

import garsatia.app.bean.CardConfigInfo

/** The host SDK's view of the card configurations of the card service. */
interface ContentManager {
    fun getCardConfig(cardType: Int): CardConfigInfo?

    fun getCardConfigsByServiceId(serviceId: String): List<CardConfigInfo>?
}
