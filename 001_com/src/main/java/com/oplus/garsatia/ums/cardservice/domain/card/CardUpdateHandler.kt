/*
 * Completes a card's UI update. It logs the card's identity, the UI data's hash and the lifecycle,
 * then records a statistics event tagged with the widget code it was built with. Only after that
 * does it emit the UI data on the card's uiDataSubject, so the event is recorded before
 * subscribers see the new data.
 */
package com.oplus.garsatia.ums.cardservice.domain.card

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class CardUpdateHandler(val card: Card, val widgetCode: String) : Function1<UIData, Unit> {
    override fun invoke(uiData: UIData): Unit {
        DebugLog.verbose(
            "Card",
            "${card.identify.toDisplayName()} tryUpdate: end tryUpdate, uiData = ${uiData.hashCode()}, lifecycleStatue = ${card.lifecycle}"
        )
        CardStatistics.recordEvent(1001, null, widgetCode)
        card.uiDataSubject.onNext(uiData)
    }
}
