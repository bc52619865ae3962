package com.garsatia.server.decision.result

import cloud.CloudEntityManager
import com.garsatia.server.repository.db.service_govern_db.dao.SafeSceneResultDao
import com.garsatia.server.repository.db.service_govern_db.entity.ResultEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Drops cached decision results whose service id is absent from both the post-filter
 * results and the scene result table.
 */
internal class DecisionStoreHelperIsValidClosure2(
    private val resultsAfterFilter: List<ResultEntity>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This set starts from the filtered results, so a service kept by the filter survives even
        // without a scene row.
        val serviceSet = resultsAfterFilter.map { it.serviceId }.toMutableSet()
        CloudEntityManager.init()
        val queryAll = SafeSceneResultDao().getAll()
        // A null query result adds nothing, and filtering then uses only the post-filter ids.
        if (queryAll != null) {
            serviceSet.addAll(queryAll.map { it.serviceId }.toMutableSet())
        }
        val allDecisionResult = DecisionProvider.allDecisionResult
        // This removes from the shared provider list in place, so other holders of that list see
        // the shrink.
        allDecisionResult.removeIf { it.serviceId !in serviceSet }
    }
}
