/*
 * Removes stale source-1 display records. It loads every record of source 1 on the cache
 * dispatcher and collects each one whose card type matches no configured card type. It then hands
 * that batch to the repository for removal.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.CardDispatchers
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import com.oplus.ums.card.configuration.CardConfigResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class CardServiceDisplayDataRepositoryObserveCardChangesClosure1x1(
    private val repository: CardServiceDisplayDataRepository,
    private val validCards: CardConfigResult
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val deleteList = ArrayList<CardDisplayInfo>()
        // Types are compared as strings, so config type 12 matches a record whose cardType is
        // "12". If the config data is null, every record is queued for deletion.
        withContext(
            CardDispatchers.getCacheDispatcher(),
            CardServiceDisplayDataRepositoryGetAllCardsBySourceClosure2(repository, 1)
        ).forEach {
            // 不在有效卡片配置中的卡片
            validCards.data?.find { config ->
                config.type.toString() == it.cardType
            } ?: deleteList.add(it)
        }
        if (deleteList.isNotEmpty()) {
            repository.removeCardDisplayInfo(deleteList)
        }
    }
}
