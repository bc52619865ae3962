/*
 * Coroutine body launched by updatePackagesPermissionConfig. It replaces the repository's
 * whitelist map with a fresh read, so a null read clears it and isInWhiteName loads it again. Any
 * Throwable is logged, not rethrown.
 */
package com.oplus.garsatia.ums.cardservice.repository.request

import com.oplus.garsatia.ums.cardservice.common.commonlegacy.utils.log.DebugLog
import kotlinx.coroutines.CoroutineScope

internal class CardReqConfigRepositoryUpdatePackagesPermissionConfigClosure(
    private val repository: CardReqConfigRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            repository.packagesPermissionConfig = repository.getPackagesPermissionConfig()
        } catch (e: Throwable) {
            DebugLog.error("CardReqConfigRepository", "getPackagesPermissionConfig $e")
        }
    }
}
