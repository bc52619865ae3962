/*
 * Runs one queued UI update for cards that share a service. When exactly one card is registered,
 * it serializes the shared data for that card's type and calls the card's callback directly.
 * Otherwise it passes the shared data and all callbacks to the injected CardFacade to dispatch.
 */
package com.oplus.garsatia.ums.cardservice.valueobject.strategy

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.domain.CardFacade
import com.oplus.pantanal.ums.cardservice.valueobject.CardIdentify
import com.oplus.pantanal.ums.cardservice.valueobject.UIData
import com.oplus.pantanal.ums.cardservice.valueobject.toDisplayName
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

data class BatchUpdateTask(
    val batchClientName: String,
    val serviceId: String,
    val data: UIDataProtoWrapper,
    val updateCallbacks: MutableMap<CardIdentify, (UIData) -> Unit> = mutableMapOf()
) : StrategyTask, KoinComponent {

    private val batchUpdateService by inject<CardFacade>()

    override fun execute() {
        if (updateCallbacks.keys.size == 1) {
            val cardIdentify = updateCallbacks.keys.first()
            // If serialization returns null, the single callback is skipped and nothing is
            // delivered.
            val latestData = data.serializeWithCardId(cardIdentify.cardType) ?: return
            DebugLog.i("BatchUpdateTask", "${cardIdentify.toDisplayName()} singleCallback.invoke")
            updateCallbacks[cardIdentify]?.invoke(UIData(latestData, false))
        } else {
            // This branch is also taken when no callbacks are registered.
            batchUpdateService.dispatchUiData(batchClientName, serviceId, data, updateCallbacks)
        }
    }
}
