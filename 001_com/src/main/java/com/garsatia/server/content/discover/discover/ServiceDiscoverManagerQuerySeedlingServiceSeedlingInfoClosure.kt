/*
 * Suspend function object that ignores its scope and returns manager.lazyValue.value.findSeedlings
 * for the stored queries, passing true.
 */
package com.garsatia.server.content.discover.discover

import app.seedling.SeedlingCacheInfo
import kotlinx.coroutines.CoroutineScope

internal class ServiceDiscoverManagerQuerySeedlingServiceSeedlingInfoClosure(
    private val manager: ServiceDiscoverManager,
    private val queries: List<QueryInfo>
) : suspend (CoroutineScope) -> List<SeedlingCacheInfo> {

    override suspend fun invoke(scope: CoroutineScope): List<SeedlingCacheInfo> {
        return manager.lazyValue.value.findSeedlings(queries, true)
    }
}
