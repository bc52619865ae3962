/*
 * Forwards each byte array that a card's service sends into that card's UI stream. The subject is
 * looked up in the channel's map on every call rather than held, so data that arrives while the
 * card has no subject is logged and dropped.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.datachannel

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import garsatia.decision.DecisionCardConfig

/** Hands the data that a card's service sends for the card on to the card's UI stream. */
internal class CardObserver(
    private val cardIdentify: CardIdentify,
    private val config: DecisionCardConfig,
    private val channel: CardDataChannelImpl,
) : (ByteArray) -> Unit {
    override fun invoke(data: ByteArray) {
        val subject = channel.subjectMap[cardIdentify]
        DebugLog.d("CardDataChannelImpl", "${cardIdentify.toDisplayName()} observe: data size=${data.size}, service=${config.serviceId}, subject=${subject != null}")
        subject?.onNext(UIData(data, false))
    }
}
