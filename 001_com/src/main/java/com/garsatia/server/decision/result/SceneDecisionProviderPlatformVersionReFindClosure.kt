package com.garsatia.server.decision.result

import com.garsatia.server.content.discover.discover.SeedlingDiscover
import com.garsatia.server.repository.db.service_govern_db.entity.SceneResultEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Asks the seedling discover to re-find the service of this scene result for the given
 * platform version and returns its result.
 */
internal class SceneDecisionProviderPlatformVersionReFindClosure(
    private val entity: SceneResultEntity,
    private val entryPlatformVersion: Long
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The service id of the scene result picks the seedling, and the platform version is
        // passed by name. The result is returned untyped, so callers must cast it.
        return SeedlingDiscover.getInstance()
            .findSeedling(entity.serviceId ?: "", versionCode = entryPlatformVersion)
    }
}
