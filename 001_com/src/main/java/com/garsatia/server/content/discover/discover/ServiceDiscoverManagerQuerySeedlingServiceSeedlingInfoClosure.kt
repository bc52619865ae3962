package com.garsatia.server.content.discover.discover

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps a seedling query as a suspend lambda; it always passes true and forces
 * seedlingDiscoverLazy on first call.
 */
internal class ServiceDiscoverManagerQuerySeedlingServiceSeedlingInfoClosure(
    private val manager: ServiceDiscoverManager,
    private val queries: List<QueryInfo>
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return manager.seedlingDiscoverLazy.value.querySeedlingInfo(queries, true)
    }
}
