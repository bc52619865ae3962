/*
 * Suspend callback that asks the service to reload all data, passing 4 and no previous response.
 */
package com.oplus.ums.card.configuration.data

import kotlinx.coroutines.CoroutineScope

internal class RestApiServiceOnTestBaseUrlChangedClosure2(
    private val service: RestApiService
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.requestAllData(4, null)
    }
}
