/*
 * Closure that returns the cached cards of one source through the repository's dao, wrapped in
 * executeWithDbRecovery. A null result after failed recovery is turned into an empty list, so
 * callers never receive null.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import kotlinx.coroutines.CoroutineScope

internal class CardServiceDisplayDataRepositoryGetAllCardsBySourceClosure2(
    private val repository: CardServiceDisplayDataRepository,
    private val source: Int,
) : suspend (CoroutineScope) -> List<CardDisplayInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<CardDisplayInfo> {
        return repository.executeWithDbRecovery { repository.dao.getAllCardsBySource(source) } ?: emptyList()
    }
}
