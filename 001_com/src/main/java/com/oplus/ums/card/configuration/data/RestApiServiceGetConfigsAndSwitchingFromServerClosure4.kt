/*
 * Suspend function object that, when invoked, passes the merged response captured at construction
 * to the service's retry scheduler and does nothing else.
 */
package com.oplus.ums.card.configuration.data

import com.oplus.ums.card.configuration.data.entity.MergeResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Schedules a retry for the given merged response.
 */
internal class RestApiServiceGetConfigsAndSwitchingFromServerClosure4(
    private val service: RestApiService,
    private val response: MergeResponse,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Here the response is never null.
        service.scheduleRetryOnRequestFailure(response)
    }
}
