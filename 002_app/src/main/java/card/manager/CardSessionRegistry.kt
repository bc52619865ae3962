package card.manager

import app.track2.CardActiveTrackEvent
import app.track2.GarsatiaTrackUtil
import com.oplus.seedling.datachannelserver.CardInfo

/** Finds the tracking event of a card from its info; a card is known by type, id and host. */
object CardSessionRegistry {
    fun getWidgetCode(cardInfo: CardInfo): String =
        CardActiveTrackEvent.makeKey(cardInfo.cardType, cardInfo.cardId, cardInfo.hostId)

    fun findCardSession(cardInfo: CardInfo): CardActiveTrackEvent? =
        GarsatiaTrackUtil.getInstance().findCardLoadEventByCode(getWidgetCode(cardInfo))

    fun getTrackEvent(cardInfo: CardInfo): CardActiveTrackEvent? = findCardSession(cardInfo)

    fun getDomainStatsEvent(cardInfo: CardInfo): CardActiveTrackEvent? = findCardSession(cardInfo)

    fun getCardName(cardInfo: CardInfo): String = "[${cardInfo.serviceId},${getWidgetCode(cardInfo)}]"
}
