package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Requests all data again a short while after the locale changed.
 */
internal class RestApiServiceOnLocaleChangeClosure1x1x1(
    private val service: RestApiService,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Waits five seconds before refetching; cancelling the scope during this wait skips the
        // request.
        delay(5000L)
        service.requestAllData(16, null)
    }
}
