/*
 * Suspend function object that looks up seedlings for the given service ids through
 * SeedlingDiscoverUtils and passes the same errorIds list object along; the coroutine scope is not
 * used.
 */
package com.garsatia.server.content.servicecore.provider

import com.garsatia.server.content.discover.discover.SeedlingDiscoverUtils
import kotlinx.coroutines.CoroutineScope

internal class ExternalProviderQueryCardSubscribeServiceResultClosure1x1(
    private val selectionArgs: Array<String>,
    private val errorIds: ArrayList<String>
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return SeedlingDiscoverUtils.findSeedlingByServiceIds(
            serviceIds = selectionArgs.toList(),
            errorIds = errorIds
        )
    }
}
