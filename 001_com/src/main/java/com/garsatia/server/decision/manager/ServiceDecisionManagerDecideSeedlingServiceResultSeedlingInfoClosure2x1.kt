/*
 * Suspending function object that ignores its scope and asks SeedlingDiscover for the seedling
 * matching the event's serviceId, subDomain and action. A null serviceId is passed as an empty
 * string.
 */
package com.garsatia.server.decision.manager

import com.garsatia.server.content.discover.discover.SeedlingDiscover
import app.seedling.SeedlingCacheInfo
import kotlinx.coroutines.CoroutineScope

internal class ServiceDecisionManagerDecideSeedlingServiceResultSeedlingInfoClosure2x1(
    private val decisionEvent: DecisionEvent
) : suspend (CoroutineScope) -> SeedlingCacheInfo? {

    override suspend fun invoke(scope: CoroutineScope): SeedlingCacheInfo? {
        return SeedlingDiscover.getInstance().findSeedling(
            decisionEvent.serviceId ?: "",
            decisionEvent.subDomain,
            decisionEvent.action
        )
    }
}
