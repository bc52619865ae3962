/*
 * Deletes a batch of display records. A non-empty list is logged at debug level and then removed
 * through the repository's database-recovery wrapper, while an empty list does nothing.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import kotlinx.coroutines.CoroutineScope

internal class CardServiceDisplayDataRepositoryRemoveCardDisplayInfoClosure2(
    private val list: List<CardDisplayInfo>,
    private val repository: CardServiceDisplayDataRepository
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Skipping empty lists avoids both a log entry and a database call with nothing to delete.
        if (list.isNotEmpty()) {
            DebugLog.debug("CardServiceDisplayDataRepository", CardDisplayRemoveLog(list))
            repository.executeWithDbRecovery(CardDisplayListDelete(repository, list))
        }
    }
}
