/*
 * Starts one async request per group in the given scope and returns the deferred results in group
 * order, without awaiting them.
 */
package com.garsatia.server.content.discover.net

import com.garsatia.server.connect.ploy.http.ServiceRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

internal class QueryCloudResultByIdQueryCloudCloudDataClosure(
    private val groupParams: List<List<ServiceRequest>>
) : suspend (CoroutineScope) -> List<Deferred<Any?>> {

    /**
     * An empty group list yields an empty list; each call passes true as the second argument to
     * findSeedlingService.
     */
    override suspend fun invoke(scope: CoroutineScope): List<Deferred<Any?>> {
        // One concurrent request per group of service requests
        return groupParams.map { req ->
            scope.async { QueryCloudResultById.connectManager.findSeedlingService(req, true) }
        }
    }
}
