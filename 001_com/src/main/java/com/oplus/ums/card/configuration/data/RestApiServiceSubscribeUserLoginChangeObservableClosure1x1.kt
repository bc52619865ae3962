package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.CoroutineScope

/**
 * Requests all data again once the user login state has changed.
 */
class RestApiServiceSubscribeUserLoginChangeObservableClosure1x1(private val service: RestApiService) :
    suspend (CoroutineScope) -> Unit {

    /**
     * The argument 3 is passed through unchanged to requestAllData; the scope is not used.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        service.requestAllData(3, null)
    }
}
