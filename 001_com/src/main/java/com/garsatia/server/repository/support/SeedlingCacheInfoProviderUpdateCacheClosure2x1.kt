/*
 * A suspend function object that, when invoked, writes the discovery intents through the
 * provider's intent DAO and then the per-action cache lists through its seedling cache DAO.
 */
package com.garsatia.server.repository.support

import app.seedling.ActionInfo
import app.seedling.DiscoveryIntent
import app.seedling.SeedlingCacheInfo

class SeedlingCacheInfoProviderUpdateCacheClosure2x1(
    private val provider: SeedlingCacheInfoProvider,
    private val intent: List<DiscoveryIntent>,
    private val data: Map<ActionInfo, List<SeedlingCacheInfo>>
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // Intents are written first; if this call throws, the cache update below never runs.
        provider.intentCacheDao.updateIntents(intent)
        provider.seedlingCacheDao.updateCache(data)
    }
}
