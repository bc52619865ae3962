package com.oplus.pantanal.ums.cardservice.domain

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import garsatia.decision.DecisionCardConfig
import com.oplus.pantanal.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import com.oplus.pantanal.ums.cardservice.valueobject.toIdentityKey
import di.CardObservable
import io.reactivex.internal.operators.observable.m_2

/**
 * Picks the source of a card's UI data stream: the existing record, a fresh establish from
 * decisionConfig, or a wait on validSubject.
 */
internal class CardEstablishFunction(
    private val cardService: CardServiceImpl,
    private val cardIdentify: CardIdentify,
    private val configData: ByteArray?,
    private val decisionConfig: DecisionCardConfig?,
) : (Any?) -> CardObservable {
    override fun invoke(value: Any?): CardObservable {
        // The Boolean is cast only to check its type; its value does not affect the choice.
        val value = value as Boolean
        CardStatistics.report(111, null, cardIdentify.toIdentityKey())
        val card = cardService.cardRecordManager.getCard(cardIdentify)
        DebugLog.info("CardServiceImpl", "${cardIdentify.toDisplayName()} establishCardObservable, card = $card")
        // An existing card always wins, so decisionConfig is ignored once the card is recorded.
        return if (card != null) card.uiDataSubject
            else if (decisionConfig != null) cardService.realEstablishCard(decisionConfig, cardIdentify, configData)
            else {
                // Statistic 112 marks the fallback path where neither a card nor a config is
                // present.
                CardStatistics.report(112, null, cardIdentify.toIdentityKey())
                DebugLog.warn("CardServiceImpl", CardMessageSupplier(cardIdentify, 0))

                // Waits for later validSubject emissions on the service scheduler; switchMap drops
                // an earlier establish attempt whenever a new valid signal arrives.
                val observeOn = cardService.validSubject.observeOn(cardService.scheduler)
                val validCardCheck = ValidCardCheck(cardService, cardIdentify)
                val filtered: CardObservable = m_2(observeOn, FilterFunction(0, validCardCheck))
                val establishCardMapper = EstablishCardMapper(cardService, cardIdentify, configData)
                filtered.switchMap(SwitchMapFunction(0, establishCardMapper))
            }
    }
}
