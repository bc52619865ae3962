/*
 * Logs the card configs carried by a CardConfigResult2 at debug level, or logs at info level that
 * the data is invalid when the result is in neither the active nor the inactive state.
 */
package com.oplus.ums.card.configuration.repository.local

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.CardConfig
import com.oplus.ums.card.configuration.CardConfigChecks
import com.oplus.ums.card.configuration.CardConfigResult2
import kotlinx.coroutines.CoroutineScope

internal class CardConfigRepositoryPrintNotifyCardConfigsInfoClosure(
    private val cardConfigResult: CardConfigResult2<List<CardConfig>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val resultList: List<CardConfig>? = when {
            // The casts rely on isActiveState implying SuccessResult and isInactiveState implying
            // CachedResult; a mismatch throws ClassCastException.
            CardConfigChecks.isActiveState(cardConfigResult) -> (cardConfigResult as CardConfigResult2.SuccessResult).data
            CardConfigChecks.isInactiveState(cardConfigResult) -> (cardConfigResult as CardConfigResult2.CachedResult).data
            else -> null
        }
        if (resultList != null) {
            CardLogger.debugLazy("CardConfigRepository", DataChangeLogFunction(resultList, cardConfigResult))
            // An empty list still logs the summary entry but adds no per-config entries.
            resultList.forEach { cardConfig ->
                CardLogger.debugLazy("CardConfigRepository", CardConfigChangeMessage(cardConfig))
            }
        } else {
            CardLogger.infoChunk("CardConfigRepository", "notifyDataChange: data is invalid", false)
        }
    }
}
