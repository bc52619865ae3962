/*
 * Handles a failed card-service observation. It logs the error message, releases the card from the
 * policy's card manager, removes the card's event record and the pending statistics messages for
 * the widget code, and then reports card event 4.
 */
package com.oplus.pantanal.ums.cardservice.valueobject.policy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.statistics.CardStatistics
import com.oplus.garsatia.ums.cardservice.valueobject.policy.CardEventRecord
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName

class ObserveErrorHandler(
    @JvmField val cardIdentify: CardIdentify,
    @JvmField val policy: UiDataChannelPolicy,
    @JvmField val widgetCode: String
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        DebugLog.error("UiDataChannelPolicy", cardIdentify.toDisplayName() + " observeCardService: error = " + t.message)
        // Every cleanup step runs unconditionally, and the throwable is only logged by its
        // message, never rethrown.
        policy.cardManager.releaseCard(cardIdentify)
        CardEventRecord.removeRecord(cardIdentify)
        CardStatistics.removeHandlerMessage(widgetCode)
        CardStatistics.reportCardEvent(policy.context, cardIdentify, 4)
    }
}
