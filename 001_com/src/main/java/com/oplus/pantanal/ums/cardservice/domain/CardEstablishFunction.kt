/*
 * Turns a trigger into the stream of UI data for one card. An existing card record is reused
 * through its subject. Failing that, the card is established from the supplied decision config.
 * With neither, it waits on the service's valid signal until a config exists for the card, then
 * establishes it. Each call records a statistics event, and the waiting path records a second one.
 */
package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import garsatia.decision.DecisionCardConfig
import com.oplus.garsatia.ums.cardservice.domain.CardServiceImpl
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.garsatia.ums.cardservice.valueobject.model.toDecisionCardConfig
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import io.reactivex.Observable

internal class CardEstablishFunction(
    private val cardService: CardServiceImpl,
    private val cardIdentify: CardIdentify,
    private val configData: ByteArray?,
    private val decisionConfig: DecisionCardConfig?,
) : (Any?) -> Observable<UIData> {
    override fun invoke(value: Any?): Observable<UIData> {
        val value = value as Boolean
        CardStatistics.recordEvent(111, null, cardIdentify.toIdentityKey())
        val card = cardService.getCardRecordManager().findCard(cardIdentify)
        DebugLog.info("CardServiceImpl", "${cardIdentify.toDisplayName()} establishCardObservable, card = $card")
        return if (card != null) card.uiDataSubject
            else if (decisionConfig != null) cardService.realEstablishCard(decisionConfig, cardIdentify, configData)
            else {
                CardStatistics.recordEvent(112, null, cardIdentify.toIdentityKey())
                DebugLog.warn("CardServiceImpl", "${cardIdentify.toDisplayName()} establishCardObservable, no card and no card config, wait for the card config")

                // Signals move onto the service's scheduler here, so the config lookup and the
                // establishing both run on that scheduler.
                val observeOn = cardService.validSubject.observeOn(cardService.scheduler)
                // A valid signal counts once the card's type has a card config.
                val filtered = observeOn.filter { valid -> valid && cardService.cardConfigOf(cardIdentify) != null }
                // switchMap drops the stream of an earlier establish attempt when a newer valid
                // signal passes the filter, so only the latest attempt's UI data is emitted. The
                // config is looked up again here after the filter saw it as non-null.
                filtered.switchMap { _ -> cardService.realEstablishCard(cardService.cardConfigOf(cardIdentify), cardIdentify, configData) }
            }
    }
}
