package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.CoroutineScope

/**
 * Schedules a retry without a previous response.
 */
internal class RestApiServiceGetConfigsFromServerClosure2(
    private val service: RestApiService,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Asks the service to schedule a retry with no previous response, passing null.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        service.scheduleRetryOnRequestFailure(null)
    }
}
