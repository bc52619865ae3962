/*
 * Suspend function object that logs, then picks a request based on
 * ServiceClient.isCardSwitchingSupported(): the combined configs-and-switching request, which also
 * receives the previous merged response, or a configs-only request.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.common.log.CardLogger
import com.oplus.ums.card.configuration.data.entity.MergeResponse
import com.oplus.ums.card.middle.request.ServiceClient
import kotlinx.coroutines.CoroutineScope

/**
 * Requests configs together with card switching when supported, otherwise configs only.
 */
internal class RestApiServiceGetAllDataFromServerImplClosure1x1x1(
    private val service: RestApiService,
    private val from: Int,
    private val lastResponse: MergeResponse?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        CardLogger.debug("RestApiService", "getAllDataFromServerImpl: execute")
        // Support is checked each time invoke runs, not when the object is built.
        if (ServiceClient.isCardSwitchingSupported()) {
            service.getConfigsAndSwitchingFromServer(from, lastResponse)
        } else {
            // lastResponse, which may be null, is only forwarded in the switching branch.
            service.getConfigsFromServer(from)
        }
    }
}
