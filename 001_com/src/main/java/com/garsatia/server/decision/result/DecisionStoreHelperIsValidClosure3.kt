package com.garsatia.server.decision.result

import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import kotlinx.coroutines.CoroutineScope

/**
 * Drops cached decision results that no longer have a matching scene result; clears them all
 * when the scene result table is empty.
 */
internal class DecisionStoreHelperIsValidClosure3 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        CloudEntityManager.init()
        val sceneResultEntities = SafeSceneResultDao().getAll()
        // A null and an empty table are treated the same, and either one empties the whole cache.
        if (sceneResultEntities != null && !sceneResultEntities.isEmpty()) {
            val serviceSet = sceneResultEntities.map { it.serviceId }.toMutableSet()
            val allDecisionResult = DecisionProvider.allDecisionResult
            // Only entries whose service id matches a scene row are kept; order of the survivors
            // is unchanged.
            allDecisionResult.removeIf { it.serviceId !in serviceSet }
        } else {
            DecisionProvider.allDecisionResult.clear()
        }
    }
}
