package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.CoroutineScope

/**
 * Sends the held request once the switch is turned on.
 */
internal class RestApiServiceHandleHoldingRequestWhenSwitchOnClosure(
    private val service: RestApiService,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Requests everything afresh with a null previous response, tagged with origin code 14.
        service.requestAllData(14, null)
    }
}
