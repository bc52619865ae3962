/*
 * Closure that deletes the cached cards of one source through the repository's dao, wrapped in
 * executeWithDbRecovery so a failure triggers one rebuild and retry.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import kotlinx.coroutines.CoroutineScope

internal class CardServiceDisplayDataRepositoryDeleteCardDisplayBySourceClosure2(
    private val repository: CardServiceDisplayDataRepository,
    private val source: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        repository.executeWithDbRecovery { repository.dao.deleteCardDisplayInfoBySource(source) }
    }
}
