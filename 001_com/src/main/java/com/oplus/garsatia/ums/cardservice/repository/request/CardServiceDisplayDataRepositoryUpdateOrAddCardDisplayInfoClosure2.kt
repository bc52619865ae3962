/*
 * Writes a batch of display records through the repository. A non-empty list is logged at debug
 * level and then passed as an update operation to the database-recovery wrapper, while an empty
 * list is ignored.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import com.oplus.garsatia.ums.cardservice.repository.request.data.CardDisplayInfo
import kotlinx.coroutines.CoroutineScope

internal class CardServiceDisplayDataRepositoryUpdateOrAddCardDisplayInfoClosure2(
    private val list: List<CardDisplayInfo>,
    private val repository: CardServiceDisplayDataRepository
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (list.isNotEmpty()) {
            DebugLog.debug("CardServiceDisplayDataRepository", CardDisplayUpdateLog(list))
            repository.executeWithDbRecovery(CardDisplayListUpdate(repository, list))
        }
    }
}
